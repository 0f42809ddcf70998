package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

	private static String kinds(java.util.Vector tanks) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < tanks.size(); i++) {
			b.append(((Tank) tanks.elementAt(i)).kind).append(' ');
		}
		return b.toString().trim();
	}

	/**
	 * 进入游戏 goes through loading to the story, whose right soft key skips to stage 1, loaded
	 * from its map with each monster, trap and pickup once.
	 */
	@Test
	public void newGameLoadsStageOneWithItsEntities() {
		GameCanvas canvas = Phone.startToMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitScreen(4, 3);
		Phone.waitScreen(12, 30);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(14, 3);
		assertEquals(1, GameCanvas.level);
		assertEquals(48, TileMap.mapWidth);
		assertEquals("10 11", kinds(canvas.monsters));
		assertEquals("20 21 22 23", kinds(canvas.npcs));
		assertEquals("30 33 34 31 32", kinds(canvas.pickups));
		assertEquals(50, canvas.player.posX);
	}
}

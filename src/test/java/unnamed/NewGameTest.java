package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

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
		assertEquals("10 11", Phone.kinds(canvas.monsters));
		assertEquals("20 21 22 23", Phone.kinds(canvas.traps));
		assertEquals("30 33 34 31 32", Phone.kinds(canvas.pickups));
		assertEquals(50, canvas.player.posX);
	}
}

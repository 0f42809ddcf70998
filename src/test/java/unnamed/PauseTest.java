package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	/**
	 * The right soft key pauses play; 继续游戏 resumes the same scene, 游戏帮助 opens at page 3 and
	 * back returns to the pause menu, 回主菜单 asks to confirm and goes to the main menu.
	 */
	@Test
	public void pauseMenuResumesHelpsAndLeaves() {
		GameCanvas canvas = Phone.startNewGame();
		TileMap map = canvas.currentMap;
		Object monster = canvas.monsters.elementAt(0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(13, 3);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(14, 3);
		assertSame(map, canvas.currentMap);
		assertSame(monster, canvas.monsters.elementAt(0));

		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(13, 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(16, 3);
		assertEquals(3, canvas.helpPage);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(13, 3);

		Phone.press(Phone.UP);
		assertEquals("回主菜单", canvas.pauseMenuItems[canvas.pauseMenuIndex]);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.showingMainConfirm);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(6, 3);
		assertEquals(false, canvas.gameActive);
	}
}

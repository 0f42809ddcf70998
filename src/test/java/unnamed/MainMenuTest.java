package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

	/**
	 * Left and right turn the main menu round its four entries; 游戏帮助 opens help, whose list
	 * opens its pages, back returns to the list, and 回主菜单 returns to the main menu.
	 */
	@Test
	public void menuTurnsAndHelpOpensItsPages() {
		GameCanvas canvas = Phone.startToMainMenu();
		String[] seen = new String[5];
		for (int i = 0; i < 5; i++) {
			seen[i] = canvas.mainMenuItems[canvas.mainMenuIndex];
			Phone.press(Phone.RIGHT);
		}
		assertEquals("进入游戏 更多游戏 游戏帮助 退出游戏 进入游戏", seen[0] + " " + seen[1] + " " + seen[2] + " " + seen[3] + " " + seen[4]);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals("游戏帮助", canvas.mainMenuItems[canvas.mainMenuIndex]);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(16, 3);
		assertEquals(0, canvas.helpPage);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(2, canvas.helpPage);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, canvas.helpPage);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals("回主菜单", canvas.helpMenuItems[canvas.helpIndex]);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(6, 3);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	/**
	 * The MIDlet starts on the logo animation, then loading, then the main menu.
	 */
	@Test
	public void startShowsLogoLoadingThenMainMenu() {
		Phone.start();
		Phone.waitScreen(2, 5);
		Phone.waitScreen(4, 400);
		Phone.waitScreen(6, 40);
		assertEquals("进入游戏", Phone.canvas.mainMenuItems[Phone.canvas.mainMenuIndex]);
	}
}

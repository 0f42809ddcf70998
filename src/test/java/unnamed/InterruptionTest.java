package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterruptionTest {

	/**
	 * When the phone hides the game during play, play turns into the pause menu; showing it again
	 * keeps the pause menu and the frames running.
	 */
	@Test
	public void hidingTheGameInPlayOpensThePauseMenu() {
		GameCanvas canvas = Phone.startNewGame();
		canvas.hideNotify();
		Phone.waitScreen(13, 3);
		canvas.showNotify();
		Phone.frames(5);
		assertEquals(13, GameCanvas.currentScreen);
		assertEquals("43", Animator.eventLog.substring(Animator.eventLog.length() - 2));
	}
}

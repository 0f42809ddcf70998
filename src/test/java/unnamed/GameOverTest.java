package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

	/**
	 * Walking into the gap again and again, from whichever side the player comes back on, uses up
	 * the four lives: the game is over, and after 80 frames the main menu returns.
	 */
	@Test
	public void noLivesLeftEndsTheGame() {
		GameCanvas canvas = Phone.startNewGame();
		int lives = Tank.lives;
		int key = Phone.RIGHT;
		canvas.keyPressed(key);
		for (int i = 0; i < 600 && !canvas.gameOver; i++) {
			Phone.frames(1);
			if (Tank.lives != lives) {
				lives = Tank.lives;
				canvas.keyReleased(key);
				Phone.frames(1);
				key = canvas.player.posX > 336 ? Phone.LEFT : Phone.RIGHT;
				canvas.keyPressed(key);
			}
		}
		canvas.keyReleased(key);
		assertTrue(canvas.gameOver);
		assertEquals(0, Tank.lives);
		Phone.frames(70);
		assertEquals(14, GameCanvas.currentScreen);
		Phone.waitScreen(6, 15);
		assertTrue(!canvas.gameActive);
	}
}

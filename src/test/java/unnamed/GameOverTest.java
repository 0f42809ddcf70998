package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

	/**
	 * Walking into the gap again and again, from whichever side the player comes back on, uses up
	 * three lives and a trap takes the last: the game is over, and after 80 frames the main menu
	 * returns. A new game from there starts with a player who walks.
	 */
	@Test
	public void noLivesLeftEndsTheGame() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		int lives = Tank.lives;
		int key = Phone.RIGHT;
		canvas.keyPressed(key);
		for (int i = 0; i < 600 && Tank.lives > 1; i++) {
			Phone.frames(1);
			if (Tank.lives != lives) {
				lives = Tank.lives;
				canvas.keyReleased(key);
				Phone.frames(1);
				key = player.posX > 336 ? Phone.LEFT : Phone.RIGHT;
				canvas.keyPressed(key);
			}
		}
		canvas.keyReleased(key);
		Phone.frames(60);
		Tank trap = (Tank) canvas.traps.elementAt(0);
		player.posX = trap.posX - 30;
		player.health = 1;
		canvas.keyPressed(Phone.RIGHT);
		for (int i = 0; i < 20 && !canvas.gameOver; i++) {
			Phone.frames(1);
		}
		canvas.keyReleased(Phone.RIGHT);
		assertTrue(canvas.gameOver);
		assertEquals(0, Tank.lives);
		Phone.frames(70);
		assertEquals(14, GameCanvas.currentScreen);
		Phone.waitScreen(6, 15);
		assertTrue(!canvas.gameActive);

		Phone.newGame();
		Phone.frames(10);
		Phone.hold(Phone.RIGHT, 5);
		assertEquals(70, player.posX);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrapTest {

	/**
	 * Walking into a trap costs the player one point of health and blinks it for 50 frames; a hit
	 * with the health used up costs one life, refills the health and plays row 5 once.
	 */
	@Test
	public void aTrapCostsHealthThenALife() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		Tank trap = (Tank) canvas.traps.elementAt(0);
		Phone.frames(8);
		player.posX = trap.posX - 30;
		Phone.walkTo(trap.posX, 20);
		assertEquals(9, player.health);
		Phone.frames(40);
		assertEquals("no hit while it blinks", 9, player.health);
		player.health = 1;
		for (int i = 0; i < 30 && Tank.lives == 4; i++) {
			Phone.frames(1);
		}
		assertEquals(3, Tank.lives);
		assertEquals(player.maxHealth, player.health);
		// Off the trap, the row plays to its end and costs no second life.
		player.posX = trap.posX - 40;
		Phone.frames(10);
		assertEquals(0, player.state);
		assertEquals(3, Tank.lives);
	}
}

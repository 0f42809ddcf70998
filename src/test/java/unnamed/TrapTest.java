package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrapTest {

	/**
	 * Walking into a trap costs the player health and blinks it for 50 frames; a hit with the
	 * health used up costs a life and refills the health.
	 */
	@Test
	public void aTrapCostsHealthThenALife() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		Tank trap = (Tank) canvas.npcs.elementAt(0);
		Phone.frames(8);
		player.posX = trap.posX - 30;
		Phone.walkTo(trap.posX, 20);
		assertEquals(8, player.ammo);
		Phone.frames(40);
		assertEquals("no hit while it blinks", 8, player.ammo);
		player.ammo = 2;
		for (int i = 0; i < 30 && Tank.lives == 4; i++) {
			Phone.frames(1);
		}
		assertTrue(Tank.lives < 4);
		assertEquals(player.ammoMax, player.ammo);
	}
}

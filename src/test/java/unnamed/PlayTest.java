package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	/**
	 * Stage 1 by keys: the player stands on the ground, walks with the arrows and 4/6 while the
	 * camera follows, jumps to the side onto the platform, jumps twice in the air, and a fall into
	 * the gap costs a life and puts the player back on the ground.
	 */
	@Test
	public void walkJumpOntoThePlatformAndFallIntoTheGap() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		Phone.frames(10);
		assertEquals(191, player.posY);
		assertEquals(0, TileMap.cameraX);

		Phone.hold('6', 10);
		assertEquals(90, player.posX);
		Phone.hold('4', 5);
		assertEquals(70, player.posX);
		Phone.walkTo(196, 40);
		Phone.frames(2);
		assertEquals(player.posX - ScreenConfig.CENTER_X, TileMap.cameraX);

		Phone.press('3');
		Phone.frames(20);
		assertEquals("on the platform", 159, player.posY);
		assertTrue(player.posX >= 208 && player.posX < 272);

		Phone.press(Phone.UP);
		Phone.frames(4);
		Phone.press(Phone.UP);
		int top = player.posY;
		for (int i = 0; i < 30; i++) {
			Phone.frames(1);
			top = Math.min(top, player.posY);
		}
		assertTrue("a second jump in the air rises higher: " + top, top < 159 - 36);
		assertEquals(159, player.posY);

		Phone.walkTo(320, 40);
		for (int i = 0; i < 60 && Tank.lives == 4; i++) {
			Phone.frames(1);
		}
		assertEquals(3, Tank.lives);
		Phone.frames(10);
		assertEquals(191, player.posY);
		assertEquals(6, TileMap.tileAt(player.posX, player.posY + 1));
		assertTrue(player.posX < 320);
	}
}

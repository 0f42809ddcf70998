package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickupTest {

	private static void walkOnto(int x, String text) {
		int pickups = Phone.canvas.pickups.size();
		Phone.walkTo(x, 20);
		assertEquals(pickups - 1, Phone.canvas.pickups.size());
		assertEquals(text, ((FloatingText) GameCanvas.floatingTexts.lastElement()).text);
	}

	/**
	 * Walking over stage 1's pickups: 30 sets the health to 2, 33 and 34 heal 2 and 5, 31 gives
	 * 50 experience and so a level, 32 a gem; each shows its floating text, which rises and
	 * expires.
	 */
	@Test
	public void eachPickupDoesWhatItSays() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		Phone.frames(8);
		walkOnto(96, "-HP -50");
		assertEquals(2, player.health);
		walkOnto(112, "+HP 50");
		assertEquals(4, player.health);
		walkOnto(128, "+HP 100");
		assertEquals(9, player.health);
		walkOnto(144, "+EXP 50");
		assertEquals(0, player.experience);
		assertEquals(1, player.experienceLevel);
		assertEquals(60, player.experienceNeeded);
		walkOnto(160, "+宝石 ");
		int gems = 0;
		for (int i = 0; i < 12; i++) {
			gems += player.gemCounts[i];
		}
		assertEquals(1, gems);
		assertEquals(0, canvas.pickups.size());
		Phone.frames(20);
		assertEquals(0, GameCanvas.floatingTexts.size());
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CraftTest {

	/**
	 * 进入商店 on the stage menu opens the craft screen: slot 0's recipe, then the gems: with none
	 * held a warning, a held gem that does not fit the slot is refused, one that fits is applied;
	 * back returns to the stage menu, and the shop opens again.
	 */
	@Test
	public void craftScreenAppliesOnlyAGemThatFits() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		Phone.walkToTheRightEdge();
		Phone.waitScreen(20, 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(19, 3);

		Phone.press(Phone.FIRE);
		assertTrue(canvas.recipeOpen);
		Phone.press(Phone.FIRE);
		assertEquals("recipe shown", 0, canvas.craftAction);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("gem selection", 1, canvas.fusionMode);

		Phone.press(Phone.FIRE);
		assertTrue("no gem held", canvas.noGemsWarning);
		Phone.press(Phone.FIRE);
		assertFalse(canvas.noGemsWarning);

		// A blue crystal (type 0) does not fit slot 0; an iron ore (type 1, level 0) does.
		player.gemCounts[0] = 1;
		player.gemCounts[6] = 1;
		Phone.press(Phone.FIRE);
		assertTrue(canvas.materialPicking);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertFalse("refused", canvas.confirmingCraft);
		Phone.press(Phone.SOFT_RIGHT);

		for (int i = 0; i < 6; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals("gem shown", 1, canvas.craftAction);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.confirmingCraft);
		int credits = Tank.credits;
		Phone.press(Phone.FIRE);
		assertEquals(0, player.gemCounts[6]);
		assertEquals(1, player.gemCounts[0]);
		assertEquals(1, Tank.stepIdx[0]);
		assertEquals(credits + 1, Tank.credits);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(20, 3);

		// 合成 chosen while the recipe is shown closes it: a gem past the four recipes opens its
		// menu with no detail view.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(19, 3);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(1, canvas.fusionMode);
		player.gemCounts[4] = 1;
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		assertTrue(canvas.materialPicking);
		assertEquals(-1, canvas.craftAction);
	}
}

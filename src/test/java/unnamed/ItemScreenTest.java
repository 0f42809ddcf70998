package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemScreenTest {

	/**
	 * The left soft key in play opens the item screen: 使用 on item 0 sets its flag and raises the
	 * score, 取消 clears it and lowers the score again, and back resumes the same scene.
	 */
	@Test
	public void itemScreenUsesAndCancelsThenResumesPlay() {
		GameCanvas canvas = Phone.startNewGame();
		TileMap map = canvas.currentMap;
		Object monster = canvas.monsters.elementAt(0);
		int score = Tank.score;
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitScreen(9, 3);

		Phone.press(Phone.FIRE);
		assertTrue(canvas.showingSubMenu);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Tank.itemsInUse[0]);
		assertEquals(score + 1, Tank.score);

		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		assertEquals("取消", canvas.itemActions[canvas.subMenuIndex]);
		Phone.press(Phone.FIRE);
		assertFalse(Tank.itemsInUse[0]);
		assertEquals(score, Tank.score);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(14, 3);
		assertSame(map, canvas.currentMap);
		assertSame(monster, canvas.monsters.elementAt(0));
	}
}

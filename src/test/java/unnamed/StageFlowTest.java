package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageFlowTest {

	/**
	 * The right edge of stage 1 leads to the stage menu, whose 进入下关 loads stage 2 with each
	 * entity once; the right edge of stage 2 leads to the win screen and then the main menu.
	 */
	@Test
	public void stagesLeadThroughTheStageMenuToTheWinScreen() {
		GameCanvas canvas = Phone.startNewGame();
		Phone.walkToTheRightEdge();
		Phone.waitScreen(20, 3);
		assertEquals("the camera stayed inside the map", TileMap.pixelWidth() - ScreenConfig.SCREEN_WIDTH, TileMap.cameraX);
		assertEquals(2, GameCanvas.level);

		Phone.press(Phone.FIRE);
		Phone.waitScreen(14, 3);
		assertEquals(40, TileMap.mapWidth);
		assertEquals("11 10", Phone.kinds(canvas.monsters));
		assertEquals("20", Phone.kinds(canvas.traps));
		assertEquals("33 31", Phone.kinds(canvas.pickups));
		assertEquals(50, canvas.player.posX);

		Phone.walkToTheRightEdge();
		Phone.waitScreen(18, 3);
		Phone.waitScreen(6, 90);
	}
}

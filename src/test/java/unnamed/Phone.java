package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless and with the test's own class loader, and plays it
 * by the phone's key codes, frame by frame. Each test class runs in a JVM of its own.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas canvas;

	static GameCanvas start() {
		Headless.main(new String[] { "--appclassloader", "system", "unnamed.GameMIDlet" });
		for (int i = 0; i < 200 && !(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameCanvas); i++) {
			sleep(10);
		}
		canvas = (GameCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		return canvas;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The kinds of the tanks, in order, such as "10 11".
	 */
	static String kinds(Vector tanks) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < tanks.size(); i++) {
			b.append(((Tank) tanks.elementAt(i)).kind).append(' ');
		}
		return b.toString().trim();
	}

	/**
	 * Waits up to a second for the phone to end the MIDlet; true once it has.
	 */
	static boolean ended() {
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; i++) {
			sleep(10);
		}
		return !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
	}

	/**
	 * Waits until n more frames have run.
	 */
	static void frames(int n) {
		int target = ScreenConfig.frameCount + n;
		for (int i = 0; ScreenConfig.frameCount < target; i++) {
			if (i > n * 100 + 500) {
				fail("the frame loop stopped");
			}
			sleep(2);
		}
	}

	/**
	 * Runs frames until the screen is shown and its first frame is over. That frame may start
	 * at once after the long frame that left the old screen, so one more frame is waited out.
	 */
	static void waitScreen(int screen, int maxFrames) {
		for (int i = 0; GameCanvas.currentScreen != screen || GameCanvas.initPending; i++) {
			assertTrue("screen " + screen + " not reached, on " + GameCanvas.currentScreen, i < maxFrames);
			frames(1);
		}
		frames(1);
	}

	/**
	 * Presses and releases a key; it is handled within the next two frames.
	 */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frames(2);
	}

	/**
	 * Holds a key for n frames, then lets a frame pass with no key held: a walk only turns after
	 * such a frame.
	 */
	static void hold(int keyCode, int n) {
		canvas.keyPressed(keyCode);
		frames(n);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/**
	 * Holds right (or left) until the player has passed x, at most maxFrames frames.
	 */
	static void walkTo(int x, int maxFrames) {
		int key = x > canvas.player.posX ? RIGHT : LEFT;
		canvas.keyPressed(key);
		for (int i = 0; (key == RIGHT ? canvas.player.posX < x : canvas.player.posX > x) && i < maxFrames; i++) {
			frames(1);
		}
		canvas.keyReleased(key);
		frames(1);
	}

	/**
	 * Puts the player on the ground 40 px short of the stage's right edge and walks to the edge.
	 */
	static void walkToTheRightEdge() {
		canvas.player.posX = TileMap.pixelWidth() - 40;
		canvas.player.posY = 191;
		frames(2);
		walkTo(TileMap.pixelWidth(), 20);
	}

	static GameCanvas startToMainMenu() {
		start();
		waitScreen(6, 400);
		return canvas;
	}

	/**
	 * Starts the game and begins a new one from the main menu.
	 */
	static GameCanvas startNewGame() {
		startToMainMenu();
		return newGame();
	}

	/**
	 * From the main menu on screen: new game, story skipped, stage 1 in play.
	 */
	static GameCanvas newGame() {
		press(FIRE);
		waitScreen(12, 40);
		press(SOFT_RIGHT);
		waitScreen(14, 5);
		return canvas;
	}
}

package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: shows the game canvas and starts its frame loop.
 */
public final class GameMIDlet extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() {
		// startApp runs again when the phone resumes the MIDlet; the game keeps running.
		if (canvas == null) {
			canvas = new GameCanvas(this, Display.getDisplay(this));
			canvas.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}

package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base of GameCanvas. A thread runs the frame loop: runFrame draws on an off-screen image, the
 * image is shown, and the rest of the fixed frame time is waited out. Every frame starts with an
 * open clip, so a clip set in one frame does not carry over to the next.
 */
public abstract class Animator extends Canvas implements Runnable {

	/**
	 * Graphics of the off-screen image that every frame draws on.
	 */
	public static Graphics graphics;
	public static String eventLog = "";
	private static final int FRAME_TIME = 60;

	private final MIDlet midlet;
	private final Display display;
	private final Image screen;
	private volatile boolean running;
	private long frameStart;
	/**
	 * Game key codes pressed and not yet handed to a frame, oldest first.
	 */
	private final Vector pressedKeys = new Vector();
	private int frameKey;
	/**
	 * One bit for each game key code that is held down.
	 */
	private volatile int heldKeys;

	public Animator(MIDlet midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
		setFullScreenMode(true);
		screen = Image.createImage(ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
		graphics = screen.getGraphics();
	}

	public abstract void runFrame() throws Exception;

	/**
	 * Shows the canvas and starts the frame loop.
	 */
	public final void start() {
		display.setCurrent(this);
		running = true;
		new Thread(this).start();
	}

	public final void run() {
		while (running) {
			frameStart = System.currentTimeMillis();
			// The key latched here is the one every pollKey of this frame returns.
			frameKey = 0;
			if (!pressedKeys.isEmpty()) {
				frameKey = ((Integer) pressedKeys.elementAt(0)).intValue();
				pressedKeys.removeElementAt(0);
			}
			graphics.setClip(0, 0, ScreenConfig.SCREEN_WIDTH, ScreenConfig.SCREEN_HEIGHT);
			try {
				runFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ScreenConfig.frameCount++;
			repaint();
			serviceRepaints();
			long rest = frameStart + FRAME_TIME - System.currentTimeMillis();
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Game key codes: 1 up, 2 down, 3 left, 4 right, 5 fire, 6-15 the digits 0-9, 16 star, 17
	 * pound, 18 left soft key, 19 right soft key; 0 for any other key.
	 */
	private static int gameKey(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			return keyCode - '0' + 6;
		}
		if (keyCode == '*') {
			return 16;
		}
		if (keyCode == '#') {
			return 17;
		}
		int[] codes = { ScreenConfig.keyUp, ScreenConfig.keyDown, ScreenConfig.keyLeft, ScreenConfig.keyRight,
			ScreenConfig.keyFire, ScreenConfig.keySoftLeft, ScreenConfig.keySoftRight };
		int[] keys = { 1, 2, 3, 4, 5, 18, 19 };
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == keyCode) {
				return keys[i];
			}
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		int key = gameKey(keyCode);
		if (key != 0) {
			pressedKeys.addElement(new Integer(key));
			heldKeys |= 1 << key;
		}
	}

	protected void keyReleased(int keyCode) {
		heldKeys &= ~(1 << gameKey(keyCode));
	}

	/**
	 * Returns the key latched for this frame, the same code on every call, or 0 for none.
	 */
	public final int pollKey() {
		return frameKey;
	}

	/**
	 * Returns 3 while left or 4 is held, 4 while right or 6 is held, and -1 otherwise.
	 */
	public final int pollDirection() {
		if ((heldKeys & (1 << 3 | 1 << 10)) != 0) {
			return 3;
		}
		if ((heldKeys & (1 << 4 | 1 << 12)) != 0) {
			return 4;
		}
		return -1;
	}

	public static void setColor(int colour) {
		graphics.setColor(colour);
	}

	public static void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public static void drawText(String s, int x, int y, int anchor) {
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * A null image draws nothing.
	 */
	public static void drawImage(Image img, int x, int y, int anchor) {
		if (img != null) {
			graphics.drawImage(img, x, y, anchor);
		}
	}

	/**
	 * Draws the text in colour over a one-pixel outline in outlineColour.
	 */
	public static void drawColoredText(String s, int x, int y, int outlineColour, int colour, int anchor) {
		drawOutline(graphics, s, x, y, outlineColour, colour, anchor);
	}

	/**
	 * Draws the text at its top left corner over a one-pixel outline, with a shadow 2 px down and
	 * right.
	 */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int colour, int outlineColour, int shadowColour) {
		g.setColor(shadowColour);
		g.drawString(s, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		drawOutline(g, s, x, y, outlineColour, colour, Graphics.TOP | Graphics.LEFT);
	}

	private static void drawOutline(Graphics g, String s, int x, int y, int outlineColour, int colour, int anchor) {
		g.setColor(outlineColour);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Loads /name.png from the jar. A missing image is printed and gives null.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			System.out.println("No image " + name);
			return null;
		}
	}

	/**
	 * Breaks the text at each newline and wherever the next character would pass the screen
	 * width.
	 */
	public static String[] wrapText(String text) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0
					&& ScreenConfig.smallFont.stringWidth(line.toString() + c) > ScreenConfig.SCREEN_WIDTH) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Sine of the angle in degrees, scaled to -255..255.
	 */
	public static int wave(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 255);
	}

	/**
	 * The fall value of a jump or fall tick: tick * 8. Tank shifts it right by 3 and adds its push.
	 */
	public static int fallValue(int tick) {
		return tick << 3;
	}

	/**
	 * Prints the message when failed is true.
	 */
	public static void check(boolean failed, String message) {
		if (failed) {
			System.out.println(message);
		}
	}

	/**
	 * Stops the frame loop and ends the MIDlet.
	 */
	public final void quitApp() {
		running = false;
		midlet.notifyDestroyed();
	}

	/**
	 * Asks the phone to open the URL.
	 */
	public final void openUrl(String url) throws ConnectionNotFoundException {
		midlet.platformRequest(url);
	}

	/**
	 * Restarts the frame clock, so the frame that was running when the game was hidden waits a
	 * full frame time from now.
	 */
	public final void resumeTimer() {
		frameStart = System.currentTimeMillis();
	}

	/**
	 * The game plays no sound, so there is nothing to resume.
	 */
	public final void resumeAudio() {
	}
}

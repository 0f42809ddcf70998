/*
 * Holds global settings in static fields that any class can read or change: the small system font
 * and its measured metrics, a fixed 240×320 screen with its centre point, drawing anchors, key
 * codes, and gameplay flags and counts.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScreenConfig {

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int FONT_HEIGHT = smallFont.getHeight();
	/**
	 * Width in pixels of the one-character sample string drawn in smallFont, so it depends on the
	 * device font.
	 */
	public static final int CHAR_WIDTH = smallFont.stringWidth("\u5bbd");
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	/**
	 * Shifting right by one halves the size, giving 120 and 160.
	 */
	public static final int CENTER_X = SCREEN_WIDTH >> 1;
	public static final int CENTER_Y = SCREEN_HEIGHT >> 1;
	/**
	 * Anchor masks for Graphics drawing calls: centred both ways, or top edge with horizontal
	 * centring.
	 */
	public static final int ANCHOR_CENTER = Graphics.HCENTER | Graphics.VCENTER;
	public static final int ANCHOR_TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
	/**
	 * Default key codes; they are not final, so they can be reassigned at run time.
	 */
	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyFire = -5;
	public static int keySoftLeft = -6;
	public static int keySoftRight = -7;
	public static boolean soundOn = true;
	public static int frameCount = 0;
	public static boolean vibrateOn = true;
	public static boolean debugMode = false;
	public static boolean paused = false;
	public static boolean gameOver = false;
	public static int maxHealth = 100;
	public static boolean musicOn = true;
	public static boolean showFps = false;
	public static boolean fullScreen = true;
	public static boolean trialMode = false;
	public static int levelTimeMs = 3000;
	public static boolean touchEnabled = true;
	public static boolean cheatEnabled = false;
	public static boolean demoMode = false;
	public static int tileSize = 12;
	public static int rowsPerScreen = 11;
	public static boolean hasSound = true;
	public static int difficulty = 2;
	public static boolean netMode = false;
	public static boolean showHud = true;
	public static boolean autoFire = true;
	public static boolean loopMusic = true;
	public static boolean useFastDraw = true;
	public static boolean lowMemory = false;
	public static boolean invincible = false;
	public static boolean aiEnabled = true;
	public static boolean bossMode = false;
	public static boolean replayMode = false;
	public static boolean hardMode = false;
	public static boolean editMode = false;
	public static int startLives = 3;
	public static int itemSpacing = 17;
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short text at a map position, such as the effect of a pickup. It rises 1 px each time it is
 * drawn and expires after 16 draws, about a second.
 */
public final class FloatingText {

	private final int colour;
	private final int x;
	private final int y;
	public final String text;
	private int age;

	public FloatingText(int colour, int x, int y, String text) {
		this.colour = colour;
		this.x = x;
		this.y = y;
		this.text = text;
	}

	/**
	 * Draws the text at its map position less the camera, outlined in the opposite colour so it
	 * shows on any background.
	 */
	public final void draw(Graphics g, int cameraX, int cameraY) {
		age++;
		Animator.drawOutlinedText(g, text, x - cameraX, y - cameraY - age, colour, ~colour, ~colour);
	}

	public final boolean isExpired() {
		return age >= 16;
	}
}

package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite: frames cut from one image, and rows of frame numbers that play as animations.
 *
 * A sprite file is plain text: the image path; the number of frames, then for each frame its
 * image rectangle (x, y, width, height), its draw offset from the anchor point (x, y), its hit box
 * and its attack box (x1, y1, x2, y2 from the anchor point, 0 0 0 0 for none); the number of rows,
 * then for each row the number of frames in it and the frame numbers.
 */
public final class Track {

	public Image image;
	/**
	 * Each frame holds 14 numbers: rectangle, draw offset, hit box, attack box.
	 */
	private int[][] frames;
	private int[][] rows;
	private String text;

	/**
	 * Reads a sprite file, and loads the image it names unless image is already set.
	 */
	public final void load(String path) {
		String imagePath;
		InputStream in = getClass().getResourceAsStream(path);
		try {
			StringBuffer word = new StringBuffer();
			int c;
			while ((c = in.read()) > ' ') {
				word.append((char) c);
			}
			imagePath = word.toString();
			frames = new int[readNumber(in)][14];
			for (int i = 0; i < frames.length; i++) {
				for (int j = 0; j < 14; j++) {
					frames[i][j] = readNumber(in);
				}
			}
			rows = new int[readNumber(in)][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new int[readNumber(in)];
				for (int j = 0; j < rows[i].length; j++) {
					rows[i][j] = readNumber(in);
				}
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException("Can't read " + path);
		}
		if (image == null) {
			image = Animator.loadImage(imagePath.substring(1, imagePath.length() - 4));
		}
	}

	/**
	 * Reads the next whole number, skipping the white space before it.
	 */
	static int readNumber(InputStream in) throws Exception {
		int c = in.read();
		while (c >= 0 && c <= ' ') {
			c = in.read();
		}
		int sign = 1;
		if (c == '-') {
			sign = -1;
			c = in.read();
		}
		if (c < '0' || c > '9') {
			throw new Exception("Not a number");
		}
		int value = 0;
		while (c >= '0' && c <= '9') {
			value = value * 10 + c - '0';
			c = in.read();
		}
		return sign * value;
	}

	public final int frameCount(int row) {
		return rows[row].length;
	}

	/**
	 * The frame shown at column col of the row.
	 */
	public final int frameFor(int row, int col) {
		return rows[row][col];
	}

	public final int[] hitBox(int frame, boolean flipH, boolean flipV) {
		return box(frame, 6, flipH, flipV);
	}

	public final int[] attackBox(int frame, boolean flipH, boolean flipV) {
		return box(frame, 10, flipH, flipV);
	}

	/**
	 * The box at index first of the frame, mirrored about the anchor point when flipped, with its
	 * smaller corner first.
	 */
	private int[] box(int frame, int first, boolean flipH, boolean flipV) {
		int[] f = frames[frame];
		int[] b = { f[first], f[first + 1], f[first + 2], f[first + 3] };
		if (flipH) {
			b[0] = -f[first + 2];
			b[2] = -f[first];
		}
		if (flipV) {
			b[1] = -f[first + 3];
			b[3] = -f[first + 1];
		}
		return b;
	}

	public final void draw(Graphics g, int x, int y, boolean flipH, boolean flipV, int row, int col) {
		draw(g, x, y, flipH, flipV, rows[row][col]);
	}

	/**
	 * Draws the frame with its anchor point at x, y, mirrored about it when flipped, and the text
	 * set by setText above it.
	 */
	public final void draw(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame) {
		int[] f = frames[frame];
		int left = flipH ? x - f[4] - f[2] : x + f[4];
		int top = flipV ? y - f[5] - f[3] : y + f[5];
		if (image != null) {
			int transform = Sprite.TRANS_NONE;
			if (flipH && flipV) {
				transform = Sprite.TRANS_ROT180;
			} else if (flipH) {
				transform = Sprite.TRANS_MIRROR;
			} else if (flipV) {
				transform = Sprite.TRANS_MIRROR_ROT180;
			}
			g.drawRegion(image, f[0], f[1], f[2], f[3], transform, left, top, Graphics.TOP | Graphics.LEFT);
		}
		if (text != null) {
			g.setColor(0xffffff);
			g.drawString(text, x, top, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * A text drawn above the sprite; null for none.
	 */
	public final void setText(String text) {
		this.text = text;
	}
}

package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage: two layers of 16 px tiles and a grid of codes. The map built last is the current
 * one, which the static members describe.
 *
 * A map file is plain text: the width and height in tiles, then three grids of that size, row by
 * row: layer 0 and layer 1 tile numbers (-1 for none; tile n is the nth 16 x 16 cell of the tile
 * image, row by row), then the codes (-1 empty, 2 platform, 6 solid, 10-11 monsters, 20-23 traps,
 * 30-34 pickups).
 */
public final class TileMap {

	public static int mapWidth;
	public static int mapHeight;
	public static int cameraX;
	public static int cameraY;
	/**
	 * Tank sets an entry when it walks that way: 2 left, 3 right.
	 */
	public static boolean[] blockedDirs = new boolean[4];
	private static byte[] codes;

	private final Image tiles;
	private final int[][] layers = new int[2][];

	/**
	 * A missing map file stops the game with an exception; a missing tile image is printed and
	 * the layers draw nothing.
	 */
	public TileMap(String mapFile, String tileImage) {
		try {
			InputStream in = getClass().getResourceAsStream(mapFile);
			int width = Track.readNumber(in);
			int height = Track.readNumber(in);
			for (int layer = 0; layer < 2; layer++) {
				layers[layer] = new int[width * height];
				for (int i = 0; i < width * height; i++) {
					layers[layer][i] = Track.readNumber(in);
				}
			}
			codes = new byte[width * height];
			for (int i = 0; i < width * height; i++) {
				codes[i] = (byte) Track.readNumber(in);
			}
			in.close();
			mapWidth = width;
			mapHeight = height;
		} catch (Exception e) {
			throw new RuntimeException("Can't read " + mapFile);
		}
		tiles = Animator.loadImage(tileImage.substring(1, tileImage.length() - 4));
	}

	public static byte[] getTiles() {
		return codes;
	}

	/**
	 * The code under the pixel, or -1 outside the map.
	 */
	public static int tileAt(int px, int py) {
		if (px < 0 || py < 0 || px >= pixelWidth() || py >= pixelHeight()) {
			return -1;
		}
		return codes[(px >> 4) + (py >> 4) * mapWidth];
	}

	public static int pixelWidth() {
		return mapWidth << 4;
	}

	public static int pixelHeight() {
		return mapHeight << 4;
	}

	public static int tileCols() {
		return mapWidth;
	}

	public static int tileRows() {
		return mapHeight;
	}

	public static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
	}

	/**
	 * Centres the camera on the tank, kept inside the map.
	 */
	public static void follow(Tank tank) {
		cameraX = Math.max(0, Math.min(tank.posX - ScreenConfig.CENTER_X, pixelWidth() - ScreenConfig.SCREEN_WIDTH));
		cameraY = Math.max(0, Math.min(tank.posY - ScreenConfig.CENTER_Y, pixelHeight() - ScreenConfig.SCREEN_HEIGHT));
	}

	/**
	 * Draws the visible tiles of layer 0 (behind the entities) or 1 (in front), the map's top left
	 * corner at x, y.
	 */
	public final void draw(Graphics g, int x, int y, int layer) {
		if (tiles == null) {
			return;
		}
		int columns = tiles.getWidth() >> 4;
		int firstCol = Math.max(0, -x >> 4);
		int lastCol = Math.min(mapWidth - 1, (ScreenConfig.SCREEN_WIDTH - x) >> 4);
		int firstRow = Math.max(0, -y >> 4);
		int lastRow = Math.min(mapHeight - 1, (ScreenConfig.SCREEN_HEIGHT - y) >> 4);
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				int tile = layers[layer][col + row * mapWidth];
				if (tile >= 0) {
					g.drawRegion(tiles, (tile % columns) << 4, (tile / columns) << 4, 16, 16, 0, x + (col << 4), y + (row << 4),
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}

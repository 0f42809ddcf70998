/*
 * Checks the movement and combat rules on tanks built and stepped by hand rather than through the
 * game loop. The map is loaded once for the whole class, so every test shares it, and each test
 * makes its own tanks on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules beneath play, on a small map of test data: ground of 6 in the bottom row, a wall (6)
 * at column 2 and a ceiling (6) at column 4 just above the walking height, and two platform tiles
 * (2) stacked at column 7.
 */
public class RulesTest {

	@BeforeClass
	public static void phone() {
		// Images and fonts need the phone; the game itself only plays its logo meanwhile.
		Phone.start();
		// The instance is not kept; the tests reach the loaded map only through TileMap itself.
		new TileMap("/rules.map", "/screen01.png");
	}

	/**
	 * The sprite is loaded before the row is chosen, and the position is set directly, with no
	 * stage involved.
	 */
	private static Tank tank(int kind, String sprite, int row, int x, int y) {
		Tank tank = new Tank(kind);
		tank.loadSprite(sprite);
		tank.setRow(row);
		tank.posX = x;
		tank.posY = y;
		return tank;
	}

	/**
	 * Updates the tank n times and returns the highest (smallest) y it reached.
	 */
	private static int update(Tank tank, int n) {
		// Starting from the current y means a tank that never rises returns its start, such as
		// 111.
		int top = tank.posY;
		for (int i = 0; i < n; i++) {
			tank.update();
			top = Math.min(top, tank.posY);
		}
		return top;
	}

	@Test
	public void solidTilesStopEveryMove() {
		Tank faller = tank(0, "/hero.Jsprite", 0, 8, 90);
		update(faller, 10);
		assertEquals("stops on the ground", 111, faller.posY);

		Tank walker = tank(0, "/hero.Jsprite", 0, 20, 111);
		for (int i = 0; i < 5; i++) {
			walker.moveRight();
			walker.update();
		}
		// 31 and 48 are the pixels just either side of the wall column, so the wall blocks from
		// both sides.
		assertEquals("stops left of the wall", 31, walker.posX);
		// Moving the walker past the wall and clearing walkHeld with one update lets the leftward
		// walk start anew.
		walker.posX = 60;
		walker.walkHeld = false;
		update(walker, 1);
		for (int i = 0; i < 5; i++) {
			walker.moveLeft();
			walker.update();
		}
		assertEquals("stops right of the wall", 48, walker.posX);

		Tank jumper = tank(0, "/hero.Jsprite", 0, 72, 111);
		jumper.jump();
		assertEquals("stops under the ceiling", 96, update(jumper, 20));
		assertEquals(111, jumper.posY);
	}

	@Test
	public void platformsStopOnlyAFallOntoTheirTop() {
		Tank jumper = tank(0, "/hero.Jsprite", 0, 120, 111);
		jumper.jump();
		// 111 - 36 = 75: rising passes through the platforms instead of stopping under them.
		assertEquals("rises 36 px into the platforms", 75, update(jumper, 30));
		assertEquals("falls back through them", 111, jumper.posY);

		jumper.jump();
		update(jumper, 8);
		jumper.jump();
		// 75 - 21 = 54; falling back, it stops on the top platform at 63.
		assertEquals("a second jump in the air rises 21 px more", 54, update(jumper, 30));
		assertEquals("lands on the top platform", 63, jumper.posY);
	}

	@Test
	public void attackBoxesAreMirroredWithTheFacingAndEmptyOnesNeverHit() {
		Track hero = new Track();
		hero.load("/hero.Jsprite");
		assertArrayEquals(new int[] { 4, -30, 34, -6 }, hero.attackBox(7, false, false));
		// Facing left negates and swaps the x edges: 4..34 becomes -34..-4.
		assertArrayEquals(new int[] { -34, -30, -4, -6 }, hero.attackBox(7, true, false));
		// The third flag mirrors y the same way: -30..-6 becomes 6..30.
		assertArrayEquals(new int[] { 4, 6, 34, 30 }, hero.attackBox(7, false, true));
		assertArrayEquals(new int[] { -6, 0, 6, 30 }, hero.hitBox(6, true, true));

		Tank player = tank(0, "/hero.Jsprite", 0, 0, 100);
		Tank monster = tank(10, "/Monster_Green.Jsprite", 3, -20, 100);
		monster.facingLeft = true;
		assertFalse("an attack facing away misses", player.hitBy(monster, player));
		monster.facingLeft = false;
		monster.setRow(1);
		assertFalse("a frame without an attack box never hits", player.hitBy(monster, player));
		assertEquals(10, player.health);
		monster.setRow(3);
		assertTrue(player.hitBy(monster, player));
		assertEquals(9, player.health);
	}

	@Test
	public void boxesThatOnlyShareAnEdgeDoNotTouch() {
		Tank player = tank(0, "/hero.Jsprite", 0, 0, 100);
		Tank monster = tank(10, "/Monster_Green.Jsprite", 0, 16, 100);
		assertFalse(player.checkHit(monster));
		// At 16 the boxes only share an edge; at 15 they overlap by one pixel.
		monster.posX = 15;
		assertTrue(player.checkHit(monster));
	}

	/**
	 * Comparing one joined string shows all four values when it fails.
	 */
	private static void assertArrayEquals(int[] expected, int[] actual) {
		assertEquals(expected[0] + " " + expected[1] + " " + expected[2] + " " + expected[3],
				actual[0] + " " + actual[1] + " " + actual[2] + " " + actual[3]);
	}
}

package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {

	/**
	 * The green monster wakes, chases and hits the player; the player's fire attacks hurt it until
	 * it dies and is removed.
	 */
	@Test
	public void theAttackHurtsThenKillsAMonster() {
		GameCanvas canvas = Phone.startNewGame();
		Tank player = canvas.player;
		Tank monster = (Tank) canvas.monsters.elementAt(0);
		Phone.frames(8);
		player.posX = monster.posX - 40;
		Phone.frames(2);
		int monsterHealth = monster.health;
		int health = player.health;
		boolean hurt = false;
		for (int i = 0; i < 100 && canvas.monsters.contains(monster); i++) {
			Phone.press(Phone.FIRE);
			hurt |= monster.health < monsterHealth && !monster.dead;
		}
		assertTrue("the monster was hurt before it died", hurt);
		assertTrue("the monster died", !canvas.monsters.contains(monster));
		assertTrue("the monster hit the player", player.health < health || Tank.lives < 4);
	}
}

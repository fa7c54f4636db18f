/*
 * Plays stage 0 through the running MIDlet: loading, walking and ladders, jumping and stomping,
 * item effects, damage down to Game Over, the pause overlay and the SMS purchase menu. Each test
 * starts a fresh game with Phone.newGame, usually clears the stage and places the player by hand.
 * It then holds keys or moves sprites onto the player and polls until the expected state appears.
 * The static payment flag of the sms Connection is reset after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/** Play on the map: the map holds floors on rows 3, 7 and 11, with ladders at columns 4 and 25. */
public class PlayTest {
	/**
	 * Rows are 25 pixels tall, so the floor on row 11 starts at y 275 and a player standing on it
	 * sits at 274; row 7 gives 174.
	 */
	static final int BOTTOM = 11 * 25 - 1, MIDDLE = 7 * 25 - 1;

	@After
	public void unpaid() {
		// paid is static and the MIDlet lives on between tests, so a paid purchase must not carry
		// into the next test.
		org.microemu.cldc.sms.Connection.paid = false;
	}

	@Test
	public void newGameShowsLoadingThenStageOne() throws Exception {
		Phone.select(0);
		// A nonzero state on the GameCanvasScreen marks the loading screen, which is seen before
		// play begins.
		Phone.waitFor("the loading screen", 3000, () -> Phone.view.scene instanceof GameCanvasScreen && Phone.game().state != 0);
		GameCanvasScreen g = Phone.inPlay();
		assertEquals(140, g.loadProgress);
		assertEquals(0, g.level);
		assertEquals(34, g.enemyCount);
		// The pickups are the 34 fruits plus the three items found on layer 3.
		assertEquals(34 + 3, g.pickups.length);
		assertEquals(4, g.enemies.length);
	}

	@Test
	public void walkClimbJumpAndStomp() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		Phone.clearStage();
		Hero p = g.player;
		Phone.place(100, BOTTOM);
		Phone.view.keyPressed(-4);
		// Key -4 walks right and 52 walks left; each is held until the player has moved 20 pixels.
		Phone.waitFor("walking right", 2000, () -> p.posX >= 120);
		Phone.view.keyReleased(-4);
		int x = p.posX;
		Phone.view.keyPressed(52);
		Phone.waitFor("walking left", 2000, () -> p.posX <= x - 20);
		Phone.view.keyReleased(52);

		// x 72 lines the player up with the ladder in column 4; holding 50 climbs to the middle
		// floor and 56 climbs back down, each ending in state 0.
		Phone.place(72, BOTTOM);
		Phone.view.keyPressed(50);
		Phone.waitFor("the floor above the ladder", 3000, () -> p.posY == MIDDLE && p.state == 0);
		Phone.view.keyReleased(50);
		Phone.view.keyPressed(56);
		Phone.waitFor("the floor below the ladder", 3000, () -> p.posY == BOTTOM && p.state == 0);
		Phone.view.keyReleased(56);

		// x 700 is column 35 at 20 pixels a column, away from both ladders.
		Phone.place(700, BOTTOM);
		// Tracks the highest point (smallest y) seen while polling; the jump must rise more than
		// 40 pixels and land back exactly on the floor.
		int[] top = { BOTTOM };
		Phone.press(53);
		Phone.waitFor("the jump to land", 3000, () -> {
			top[0] = Math.min(top[0], p.posY);
			return p.state == 0 && top[0] < BOTTOM;
		});
		assertTrue("rose " + (BOTTOM - top[0]), top[0] < BOTTOM - 40);
		assertEquals(BOTTOM, p.posY);

		Hero enemy = g.enemies[0];
		Phone.press(53);
		// State 3 with jumpTimer under 9 is taken as the falling half of the jump; an enemy put
		// under the player at that point is landed on and stunned.
		Phone.waitFor("the fall of the jump", 2000, () -> p.state == 3 && p.jumpTimer < 9);
		Phone.freeze(() -> {
			enemy.state = StateCodes.STATE_IDLE;
			enemy.posX = p.posX;
			enemy.posY = BOTTOM;
		});
		Phone.waitFor("the enemy stunned", 2000, () -> enemy.state == StateCodes.STATE_STUN);
	}

	static Obstacle[] items(GameCanvasScreen g) {
		// Sized three, because the layer-3 pickups are the stage's items, apart from the fruits.
		Obstacle[] items = new Obstacle[3];
		for (int i = 0, n = 0; i < g.pickups.length; i++)
			if (g.pickups[i].layer == 3)
				items[n++] = g.pickups[i];
		return items;
	}

	static void collect(Obstacle item, int kind) throws Exception {
		// The kind is set inside freeze, so no frame collects the item with its old kind.
		Phone.freeze(() -> item.kind = (byte) kind);
		Phone.onPlayer(item);
		Phone.waitFor("item " + kind + " collected", 1000, () -> !item.visible);
	}

	@Test
	public void itemsHealSpeedUpStunAndDisguise() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		Phone.clearStage();
		Phone.place(700, BOTTOM);
		Obstacle[] items = items(g);
		// Health starts at 40, so 35 leaves room for kind 12 to heal 5.
		Phone.freeze(() -> g.health = 35);
		collect(items[0], 12);
		assertEquals(40, g.health);
		// Kind 13 raises speed to 6; kind 14 stuns every enemy.
		collect(items[1], 13);
		assertEquals(6, g.player.speed);
		collect(items[2], 14);
		for (int i = 0; i < g.enemies.length; i++)
			assertEquals(StateCodes.STATE_STUN, g.enemies[i].state);

		// g is kept across the new game; the test relies on the new game running on the same
		// GameCanvasScreen.
		Phone.newGame();
		Phone.clearStage();
		Phone.place(700, BOTTOM);
		Hero p = g.player;
		collect(items(g)[0], 15);
		// Kind 15 disguises the player. Its frames come from one of the three enemy image sets,
		// its width from the first bounds row, and a timer above 500 runs the disguise.
		assertTrue(p.frames == g.enemyImagesA || p.frames == g.enemyImagesB || p.frames == g.enemyImagesC);
		assertEquals(p.bounds[0][0], p.width);
		assertTrue(p.disguiseTimer > 500);
		Phone.freeze(() -> p.disguiseTimer = 1);
		// Forcing the timer to 1 ends the disguise on the next frames: the player images and the
		// shared playerBounds array return, and the player slides.
		Phone.waitFor("the disguise to end", 1000, () -> p.frames == g.playerImages);
		assertSame(g.playerBounds, p.bounds);
		assertEquals(StateCodes.STATE_SLIDE, p.state);
	}

	@Test
	public void missilesAndEnemiesCostHealthUntilGameOver() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		Phone.clearStage();
		Phone.place(700, BOTTOM);
		Hero p = g.player;
		Sprite missile = (Sprite) g.missiles.elementAt(0);
		Phone.onPlayer(missile);
		Phone.waitFor("the missile hit", 1000, () -> g.health < 40);
		// A missile costs 5 from the starting 40.
		assertEquals(35, g.health);
		Hero enemy = g.enemies[0];
		Phone.freeze(() -> {
			missile.posX = -1000;
			// shaking is cleared before each new contact, so each hit is measured on its own; an
			// enemy touch also costs 5.
			p.shaking = false;
			enemy.state = StateCodes.STATE_IDLE;
			enemy.posX = p.posX;
			enemy.posY = p.posY;
		});
		Phone.waitFor("the enemy hit", 1000, () -> g.health < 35);
		assertEquals(30, g.health);
		Phone.freeze(() -> {
			enemy.posX = -1000;
			p.shaking = false;
			// At 5 health, one more missile ends the game: health stops at 0, and phase 2 with
			// state 0 is Game Over.
			g.health = 5;
		});
		Phone.onPlayer(missile);
		Phone.waitFor("Game Over", 2000, () -> g.state == 0 && g.phase == 2);
		assertEquals(0, g.health);
		Phone.press(53);
		// A 5 pressed before deathTimer reaches 60 requests no scene; only after that does the
		// press leave Game Over.
		assertEquals(-1, Phone.view.requestedScene);
		Phone.waitFor("the Game Over timer", 4000, () -> g.deathTimer == 60);
		Phone.press(53);
		Phone.waitFor("Game Over to end", 2000, () -> Phone.view.sceneId != 0);
	}

	@Test
	public void pauseOverlayResumesAndQuits() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		// Key -6 opens the pause overlay and 5 resumes.
		Phone.press(-6);
		assertTrue(g.pauseActive);
		Phone.press(53);
		assertFalse(g.pauseActive);
		// Showing another screen and coming back reopens the pause overlay by itself.
		Phone.midlet.display.setCurrent(new Form("away"));
		Phone.waitFor("another screen", 1000, () -> !Phone.view.isShown());
		Phone.midlet.display.setCurrent(Phone.view);
		Phone.waitFor("the pause overlay on return", 2000, () -> g.pauseActive);
		// Pressing 56 then 53 picks the entry after resume, which quits to the main menu.
		Phone.press(56);
		Phone.press(53);
		Phone.waitFor("the main menu", 3000, () -> Phone.view.scene instanceof MainMenu);
	}

	@Test
	public void smsMenuRewardsOnlyWhenPaid() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		Phone.clearStage();
		Phone.place(700, BOTTOM);
		Phone.freeze(() -> g.health = 20);
		// With health at 20, key 55 opens the SMS menu for purpose 7 and pauses play; -2 then 53
		// closes both.
		Phone.press(55);
		assertTrue(g.smsActive && g.pauseActive);
		assertEquals(7, g.smsPurpose);
		Phone.press(-2);
		Phone.press(53);
		assertFalse(g.smsActive || g.pauseActive);
		int[] keys = { 55, 35, 57 };
		for (int i = 0; i < keys.length; i++) {
			// While unpaid, Connection.send throws, so none of the three purchases (keys 55, 35
			// and 57) changes health, the mission or the stage.
			Phone.press(keys[i]);
			Phone.press(-1);
			Phone.press(53);
		}
		assertEquals(20, g.health);
		assertFalse(g.missionDone);
		assertEquals(0, g.phase);

		org.microemu.cldc.sms.Connection.paid = true;
		// Once paid, the same keys restore health to 40, set missionDone and skip to stage 1,
		// whose stage-clear menu follows.
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			Phone.press(53);
		}
		assertEquals(40, g.health);
		assertTrue(g.missionDone);
		assertEquals(1, g.level);
		Phone.waitFor("the stage-clear menu", 1000, () -> g.state == 0 && g.phase == 1);
	}
}

/*
 * Clears stages by moving every fruit onto the player and checks what follows. It covers the
 * stage-clear menu with save, continue and quit, loading a saved game, and the last stage, which
 * leads to the name form instead. Payment is reset after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Clearing stages: fruits, the stage-clear menu, saved games and the end of the last stage. */
public class StageTest {
	@After
	public void unpaid() {
		org.microemu.cldc.sms.Connection.paid = false;
	}

	/** Puts every fruit left on the stage under the player. */
	static void collectFruits(GameCanvasScreen g) throws Exception {
		Phone.clearStage();
		Phone.place(700, PlayTest.BOTTOM);
		// Fruits are the layer-2 pickups, and all of them are moved under the player in one frozen
		// step.
		java.util.Vector fruits = new java.util.Vector();
		for (int i = 0; i < g.pickups.length; i++)
			if (g.pickups[i].layer == 2)
				fruits.addElement(g.pickups[i]);
		Rect[] all = new Rect[fruits.size()];
		fruits.copyInto(all);
		Phone.onPlayer(all);
	}

	static void nameFormShown() throws Exception {
		Phone.waitFor("the name form", 3000, () -> Phone.view.sceneId == 6 && DialogScreen.instance != null
				&& Phone.midlet.display.getCurrent() == DialogScreen.instance.form);
	}

	@Test
	public void collectingEveryFruitClearsTheStage() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		Phone.clearStage();
		Phone.place(700, PlayTest.BOTTOM);
		// The last pickup is a fruit; collecting it drops enemyCount from 34 to 33 without ending
		// the stage.
		Phone.onPlayer(g.pickups[g.pickups.length - 1]);
		Phone.waitFor("one fruit", 1000, () -> g.enemyCount == 33);
		assertEquals(0, g.phase);
		collectFruits(g);
		Phone.waitFor("the stage-clear menu", 2000, () -> g.state == 0 && g.phase == 1);
		// The level has already advanced to 1 when the stage-clear menu appears.
		assertEquals(1, g.level);
	}

	@Test
	public void stageClearMenuSavesContinuesAndQuits() throws Exception {
		GameCanvasScreen g = Phone.newGame();
		collectFruits(g);
		Phone.waitFor("the stage-clear menu", 2000, () -> g.state == 0 && g.phase == 1);
		// The second entry saves: the panel opens and closes by itself, and the record reads 1&0,
		// with level 1 first.
		Phone.press(56);
		Phone.press(53);
		assertTrue(g.archiveOpen);
		Phone.waitFor("the saved panel to close", 3000, () -> !g.archiveOpen);
		RecordStorage rs = new RecordStorage(RecordKeys.RECORD_KEY);
		assertEquals("1&0", rs.readRecord(0));
		rs.close();

		// Pressing 50 returns to the first entry, which continues on stage 1 with 38 fruits; the
		// third entry quits to the menu.
		Phone.press(50);
		Phone.press(53);
		Phone.inPlay();
		assertEquals(1, g.level);
		assertEquals(38, g.enemyCount);
		collectFruits(g);
		Phone.waitFor("the stage-clear menu", 2000, () -> g.state == 0 && g.phase == 1);
		Phone.press(56);
		Phone.press(56);
		Phone.press(53);
		Phone.waitFor("the main menu", 3000, () -> Phone.view.scene instanceof MainMenu);

		// A new game starts at stage 0 even with a save present.
		assertEquals(0, Phone.newGame().level);
	}

	@Test
	public void lastStageEndsTheGameByFruitOrPaidSkip() throws Exception {
		Phone.start();
		// Level 7 is the last stage; clearing it leads to the name form instead of the stage-clear
		// menu.
		GameMidlet.saveGameRecord(7, 0L);
		Phone.select(1);
		GameCanvasScreen g = Phone.inPlay();
		assertEquals(7, g.level);
		collectFruits(g);
		nameFormShown();

		Phone.select(1);
		// Loading again gives the same GameCanvasScreen at level 7; once paid, 57 then 53 skips
		// the stage and also ends at the name form.
		assertSame(g, Phone.inPlay());
		assertEquals(7, g.level);
		org.microemu.cldc.sms.Connection.paid = true;
		Phone.press(57);
		Phone.press(53);
		nameFormShown();
	}
}

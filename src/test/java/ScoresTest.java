/*
 * Plays games to Game Over, enters names and checks the high-score table, then tests
 * GameMidlet.saveScore, isHighScore and RecordStorage directly on the record store. clearScores
 * deletes the score store first, so each test starts from an empty table, whichever test ran
 * before.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** Name entry, the high-score table and the records behind them. */
public class ScoresTest {
	static void clearScores() throws Exception {
		Phone.start();
		try {
			// A missing store is fine, since the table is already empty.
			RecordStore.deleteRecordStore(RecordKeys.SCORE_KEY);
		} catch (RecordStoreNotFoundException e) {
		}
	}

	/** Loses a new game to a missile and types the name into the form that follows. */
	static MainScreen loseAndEnter(String name) throws Exception {
		GameCanvasScreen g = Phone.newGame();
		Phone.clearStage();
		Phone.place(700, PlayTest.BOTTOM);
		Phone.freeze(() -> g.health = 5);
		Phone.onPlayer((Sprite) g.missiles.elementAt(0));
		// Waits for deathTimer 60, after which a 5 press leaves Game Over.
		Phone.waitFor("the Game Over timer", 5000, () -> g.phase == 2 && g.deathTimer == 60);
		Phone.press(53);
		StageTest.nameFormShown();
		DialogScreen dialog = DialogScreen.instance;
		dialog.nameField.setString(name);
		dialog.commandAction(dialog.okCommand, dialog.form);
		return table();
	}

	static MainScreen table() throws Exception {
		Phone.waitFor("the high scores", 3000, () -> Phone.view.sceneId == 3 && Phone.view.requestedScene == -1
				&& Phone.view.isShown());
		return (MainScreen) Phone.view.scene;
	}

	@Test
	public void nameEntryAfterGameOverFillsTheTable() throws Exception {
		clearScores();
		// A name made only of blanks is saved as 3GP; index 2, past the two saved scores, shows
		// the table's filler name.
		assertEquals("3GP", loseAndEnter("  ").names[0]);
		MainScreen table = loseAndEnter("Bob");
		assertEquals("3GP", table.names[0]);
		assertEquals("Bob", table.names[1]);
		assertEquals("玩家", table.names[2]);
		// With two pages, 56 moves to the second and a second press returns to the first.
		Phone.press(56);
		Phone.waitFor("page two", 1000, () -> table.currentPage == 1);
		Phone.press(56);
		Phone.waitFor("page one", 1000, () -> table.currentPage == 0);
		Phone.press(53);
		Phone.waitFor("the main menu", 3000, () -> Phone.view.scene instanceof MainMenu);

		// Item 5 opens the same table from the menu, and 50 also turns the page.
		Phone.select(5);
		assertEquals("Bob", table().names[1]);
		Phone.press(50);
		Phone.waitFor("page two", 1000, () -> table.currentPage == 1);
		Phone.press(53);
		Phone.waitFor("the main menu", 3000, () -> Phone.view.scene instanceof MainMenu);
	}

	@Test
	public void saveScoreKeepsTheTenHighestFirst() throws Exception {
		clearScores();
		assertTrue(GameMidlet.isHighScore(0));
		// Scores come back highest first as name&score; with eleven saved, x1 with 1 drops out of
		// the ten kept.
		GameMidlet.saveScore("a", 50);
		GameMidlet.saveScore("b", 90);
		GameMidlet.saveScore("c", 70);
		for (int i = 1; i <= 8; i++)
			GameMidlet.saveScore("x" + i, i);
		RecordStorage rs = new RecordStorage(RecordKeys.SCORE_KEY);
		String[] expected = { "b&90", "c&70", "a&50", "x8&8", "x7&7", "x6&6", "x5&5", "x4&4", "x3&3", "x2&2" };
		assertEquals(10, rs.getRecordCount());
		for (int i = 0; i < 10; i++)
			assertEquals(expected[i], rs.readRecord(i));
		rs.close();
		// The lowest kept score is 2, so 2 does not qualify and 3 does; on an empty table even 0
		// qualifies.
		assertFalse(GameMidlet.isHighScore(2));
		assertTrue(GameMidlet.isHighScore(3));
	}

	@Test
	public void recordStorageReadsBackWhatItWrote() throws Exception {
		Phone.start();
		RecordStorage rs = new RecordStorage("ROUNDTRIP");
		// A new store starts empty; updateRecord replaces record 0 in place, and both records,
		// non-ASCII text included, survive closing and reopening.
		assertEquals(0, rs.getRecordCount());
		rs.writeRecord("first");
		rs.writeRecord("第二");
		rs.updateRecord("一", 0);
		rs.close();
		rs = new RecordStorage("ROUNDTRIP");
		assertEquals(2, rs.getRecordCount());
		assertEquals("一", rs.readRecord(0));
		assertEquals("第二", rs.readRecord(1));
		rs.close();
	}
}

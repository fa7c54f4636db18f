/*
 * Drives the main menu through Phone key presses and checks what each item opens. It covers cursor
 * movement with wrap-around, the help and about text screens laid out by GameMidlet.wrapText, the
 * sound form and its stored choice, and loading a saved stage. The helpers textScreen and joined
 * open a text screen, then flatten its lines while checking that each one fits the 85-pixel wrap
 * width.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The main menu and the screens it opens: help, about, sound settings and saved games. */
public class MenuTest {
	@Test
	public void itemsCycleBothWaysAndWrap() throws Exception {
		MainMenu menu = Phone.toMenu();
		assertEquals(0, menu.selectedIndex);
		// From index 0, key 50 moves up and wraps to 6, so the menu holds seven items.
		Phone.press(50);
		assertEquals(6, menu.selectedIndex);
		// Key -2 moves down, wrapping 6 back to 0; below, 54 and -4 each move down one, and 52
		// moves up one.
		Phone.press(-2);
		assertEquals(0, menu.selectedIndex);
		Phone.press(54);
		Phone.press(-4);
		assertEquals(2, menu.selectedIndex);
		Phone.press(52);
		assertEquals(1, menu.selectedIndex);
		assertEquals("读取游戏", menu.menuItems[menu.selectedIndex]);
	}

	static Vector textScreen(int item) throws Exception {
		Phone.select(item);
		// Waits for scene 5 with no scene change still requested, so the returned lines belong to
		// the screen just opened.
		Phone.waitFor("the text screen", 3000, () -> Phone.view.sceneId == 5 && Phone.view.requestedScene == -1);
		return ((MainScreen) Phone.view.scene).textLines;
	}

	static String joined(Vector lines) {
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			assertTrue((String) lines.elementAt(i), GameView.font.stringWidth((String) lines.elementAt(i)) <= 85);
			all.append(lines.elementAt(i));
		}
		return all.toString();
	}

	@Test
	public void helpAndAboutWrapAtAmpersandAndScroll() throws Exception {
		Vector lines = textScreen(2);
		assertEquals("游戏帮助：", lines.elementAt(0));
		assertEquals("", lines.elementAt(1));
		assertTrue(joined(lines).startsWith("游戏帮助：导航键：左右控制阿卡移动"));
		MainScreen screen = (MainScreen) Phone.view.scene;
		// Key 56 scrolls down one line; the two presses of 50 then take firstLine from 1 past 0 to
		// the last line, so scrolling up wraps.
		Phone.press(56);
		assertEquals(1, screen.firstLine);
		Phone.press(50);
		Phone.press(50);
		assertEquals(lines.size() - 1, screen.firstLine);
		Phone.press(53);
		Phone.waitFor("the main menu", 3000, () -> Phone.view.scene instanceof MainMenu);

		// joined drops the line breaks, so the about text compares as one string.
		assertEquals("程序设计：张三美术设计：李四", joined(textScreen(3)));
	}

	@Test
	public void wrapTextBreaksAtAmpersandAndCarriesSlashes() throws Exception {
		Phone.start();
		// Empty input yields null rather than an empty list.
		assertNull(GameMidlet.wrapText("", 85, GameView.font));
		// Each ampersand ends a line and is dropped, so two in a row leave an empty line between.
		assertEquals("[ab, , cd]", GameMidlet.wrapText("ab&&cd", 85, GameView.font).toString());
		int w = GameView.font.stringWidth("abc/");
		// At the width of "abc/" the slash does not end the line; it is carried to the start of
		// the next one.
		assertEquals("[abc, /de]", GameMidlet.wrapText("abc/de", w, GameView.font).toString());
		// A slash carries the character after it too, so "/:" moves down as a pair.
		assertEquals("[ab, /:de]", GameMidlet.wrapText("ab/:de", GameView.font.stringWidth("ab/:"), GameView.font).toString());
		// Without markers, the break falls after the last character that fits.
		assertEquals("[abcd, ef]", GameMidlet.wrapText("abcdef", GameView.font.stringWidth("abcd"), GameView.font).toString());
	}

	@Test
	public void soundSettingsStoreTheChoice() throws Exception {
		Phone.select(4);
		Phone.waitFor("the sound form", 3000, () -> Phone.view.sceneId == 4 && DialogScreen.instance != null
				&& Phone.midlet.display.getCurrent() == DialogScreen.instance.form);
		DialogScreen dialog = DialogScreen.instance;
		assertEquals(0, dialog.soundChoice.getSelectedIndex());
		dialog.soundChoice.setSelectedIndex(1, true);
		// Choice 1 confirmed with OK turns sound off in both the static flag and the MIDlet's
		// field.
		dialog.commandAction(dialog.okCommand, dialog.form);
		assertFalse(GameMidlet.isSoundOn());
		assertFalse(Phone.midlet.soundOn);
		Phone.waitFor("the main menu", 3000, () -> Phone.view.sceneId == 1 && Phone.view.isShown());

		Phone.select(4);
		// Waits for a new DialogScreen instance, so the one from the first visit is not mistaken
		// for the reopened form.
		Phone.waitFor("the sound form", 3000, () -> DialogScreen.instance != null && DialogScreen.instance != dialog);
		DialogScreen again = DialogScreen.instance;
		assertEquals(1, again.soundChoice.getSelectedIndex());
		again.soundChoice.setSelectedIndex(0, true);
		// Leaving with Back after changing the choice keeps the stored setting off.
		again.commandAction(again.backCommand, again.form);
		assertFalse(GameMidlet.isSoundOn());
		RecordStorage rs = new RecordStorage(RecordKeys.SOUND_KEY);
		// The store holds a single record, "0", the off choice saved by OK; Back wrote nothing.
		assertEquals(1, rs.getRecordCount());
		assertEquals("0", rs.readRecord(0));
		rs.close();
	}

	@Test
	public void loadGameStartsAtTheSavedStage() throws Exception {
		Phone.select(1);
		assertEquals(0, Phone.inPlay().level);
		GameMidlet.saveGameRecord(3, 0L);
		Phone.select(1);
		GameCanvasScreen g = Phone.inPlay();
		assertEquals(3, g.level);
		// The fruit counts seen are 34 on stage 0, 38 on stage 1 and here 30 + 4 * 4 = 46 on stage
		// 3, four more per stage.
		assertEquals(30 + 4 * 4, g.enemyCount);
	}
}

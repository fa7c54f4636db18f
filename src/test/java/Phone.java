import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts GameMidlet once per test JVM under MicroEmulator's Headless (memory records,
 * no display) and drives it through GameView.keyPressed/keyReleased. The game loop runs on its own
 * thread, so checks wait for the expected state with a bounded poll.
 */
class Phone {
	interface Check {
		boolean holds() throws Exception;
	}

	static GameMidlet midlet;
	static GameView view;

	static GameView start() throws Exception {
		if (view == null) {
			Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
			waitFor("the MIDlet to start", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
					&& ((GameMidlet) MIDletBridge.getCurrentMIDlet()).display.getCurrent() != null);
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			view = midlet.gameCanvas;
		}
		return view;
	}

	static void waitFor(String what, long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (scene " + view.scene + ")");
			Thread.sleep(10);
		}
	}

	/** Holds the key for a few frames: play reads a held key once per frame. */
	static void press(int key) throws InterruptedException {
		view.keyPressed(key);
		Thread.sleep(100);
		view.keyReleased(key);
	}

	static GameCanvasScreen game() {
		return GameCanvasScreen.instance;
	}

	/** Back on the main menu, as every screen's own way back asks for scene 1. */
	static MainMenu toMenu() throws Exception {
		start();
		midlet.display.setCurrent(view);
		long[] asked = { 0 };
		waitFor("the main menu", 5000, () -> {
			if (view.scene instanceof MainMenu && view.sceneId == 1 && view.requestedScene == -1)
				return true;
			if (System.currentTimeMillis() - asked[0] > 300) {
				asked[0] = System.currentTimeMillis();
				view.requestedScene = 1;
			}
			return false;
		});
		Thread.sleep(100); // a key in the frame that opened the menu is lost with the request
		return (MainMenu) view.scene;
	}

	/** Moves the menu cursor down to the item and selects it with 5. */
	static void select(int item) throws Exception {
		MainMenu menu = toMenu();
		while (menu.selectedIndex != item)
			press(56);
		press(53);
	}

	static GameCanvasScreen inPlay() throws Exception {
		waitFor("a stage in play", 5000, () -> view.scene instanceof GameCanvasScreen && game().player != null
				&& game().state == 0 && game().phase == 0);
		return game();
	}

	static GameCanvasScreen newGame() throws Exception {
		select(0);
		return inPlay();
	}

	/** Runs the change while the play loop stands still (pauseActive), so no frame sees half of it. */
	static void freeze(Runnable change) throws Exception {
		game().pauseActive = true;
		Thread.sleep(120);
		change.run();
		game().pauseActive = false;
	}

	/** Moves enemies, missiles and pickups off the map, so nothing but the test touches the player. */
	static void clearStage() throws Exception {
		GameCanvasScreen g = game();
		freeze(() -> {
			for (int i = 0; i < g.enemies.length; i++)
				g.enemies[i].posX = -1000;
			for (int i = 0; i < g.missiles.size(); i++)
				((Sprite) g.missiles.elementAt(i)).posX = -1000;
			for (int i = 0; i < g.pickups.length; i++)
				g.pickups[i].posX = -1000;
		});
	}

	/** Stands the player still at x, y (y one pixel above the floor row it stands on). */
	static void place(int x, int y) throws Exception {
		Hero p = game().player;
		freeze(() -> {
			p.state = StateCodes.STATE_IDLE;
			p.mode = 0;
			p.posX = x;
			p.posY = y;
		});
	}

	/** Puts sprites where the player's hit box meets them on the next frame. */
	static void onPlayer(Rect... sprites) throws Exception {
		Hero p = game().player;
		freeze(() -> {
			for (int i = 0; i < sprites.length; i++) {
				sprites[i].posX = p.posX + 4;
				sprites[i].posY = p.posY;
			}
		});
	}
}

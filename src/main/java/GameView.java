/*
 * Drives the game from a background thread. Each pass repaints the current Screen, applies any
 * scene switch set in requestedScene, calls update on the scene, and then sleeps for whatever
 * remains of frameDelay. Paint, key and visibility events go to whichever Screen is held in scene.
 * A switch releases the old screen, briefly shows a loading page, and then loads the new one.
 * sceneId tells the shared MainScreen or DialogScreen instance which page to act as.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameView extends Canvas implements Runnable {
	/**
	 * Target frame length in milliseconds; run sleeps only for the part of it that the frame did
	 * not use.
	 */
	int frameDelay = 40; // 25帧/秒
	GameMidlet midlet;
	public long lastFrameTime = 0;
	public byte startLevel = 0;
	private boolean running = true;
	Screen scene; // 当前画面
	public static Random random = new Random();
	public static Font font;
	public byte sceneId;
	public Thread loopThread;
	/**
	 * -1 means no switch is pending; updateScene reads it once per tick and then resets it to -1.
	 */
	public byte requestedScene = -1;
	public String title = "";
	public String closingText = "终于，森林中恢复了宁静，谢谢你我们的英雄阿卡！";
	public String introText = "  故事发生在遥远而古老的森林中，环境日益恶劣，我们的主角宝贝熊阿卡接受了森林之王的命令，负责收集散落在森林各处的水果元素，并需要依靠这个力量来维护森林的安定和谐，于是阿卡踏上了征途~~~~~";

	public GameView(GameMidlet gameMidlet) {
		this.midlet = gameMidlet;

		setFullScreenMode(true);
		this.midlet.soundOn = GameMidlet.isSoundOn();
		// The splash is set before the loop thread starts, so scene already holds a screen when
		// run first paints and updates it.
		openSplash();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		loopThread = new Thread(this);
		loopThread.start();
	}

	protected void paint(Graphics g) {

		g.setFont(font);

		scene.paint(g);
	}

	public void run() {
		long now = 0;
		long delay = 0;

		while (running) {

			now = System.currentTimeMillis();

			repaint();
			// Blocks until paint has finished, so drawing always completes before the scene is
			// updated in the same pass.
			serviceRepaints();
			updateScene();
			delay = System.currentTimeMillis() - now;

			// Example: a frame that took 15 ms sleeps 25 ms; a frame that took 40 ms or more does
			// not sleep at all.
			if (delay < frameDelay)
				try {
					Thread.sleep(frameDelay - delay);
				} catch (InterruptedException e) {
				}
		}
	}

	private void updateScene() {
		switch (requestedScene) {
		case -1:
			break;
		case 0:
			openGame();
			break;
		case 1:
			openMenu();
			break;
		case 2:
			// Value 2 is the loading page, which only openLoading shows, so a request for it
			// changes nothing.
			break;
		case 3:
			openScores();
			break;
		case 5:
			openTextPage();
			break;
		case 4:
			showSettings();
			break;
		case 6:
			showNameEntry();
			break;
		}

		// Cleared after the switch so that each request causes exactly one scene change.
		requestedScene = -1;

		this.scene.update();
	}

	protected void keyPressed(int keyCode) {
		scene.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		scene.keyReleased(keyCode);
	}

	private void openGame() {
		if (scene != null) {
			scene.release();
		}
		openLoading();
		sceneId = 0;
		scene = GameCanvasScreen.getInstance(this);
		scene.load();
	}

	private void openSplash() {
		scene = SplashScreen.getInstance(this);
		scene.load();
	}

	private void openMenu() {
		if (scene != null) {
			scene.release();
		}
		openLoading();
		sceneId = 1;
		scene = MainMenu.getInstance(this);
		scene.load();
	}

	private void openScores() {
		if (scene != null) {
			scene.release();
		}
		openLoading();
		sceneId = 3;
		scene = MainScreen.getInstance(this);
		scene.load();
	}

	public void openLoading() {
		// Shows MainScreen as page 2 for one synchronous repaint and then releases it; the calling
		// method then sets its own sceneId and loads the same instance again.
		sceneId = 2;
		scene = MainScreen.getInstance(this);
		scene.load();
		repaint();
		serviceRepaints();
		scene.release();
	}

	public void showSettings() {
		sceneId = 4;
		DialogScreen dialog = DialogScreen.getInstance(this);
		dialog.initCommands();
		// Moves the display to the dialog's form, so this canvas is no longer shown; the scene
		// field keeps the previous screen.
		midlet.display.setCurrent(dialog.form);

	}

	public void showNameEntry() {
		sceneId = 6;
		DialogScreen dialog = DialogScreen.getInstance(this);
		dialog.initCommands();
		midlet.display.setCurrent(dialog.form);

	}

	public void openTextPage() {
		if (scene != null) {
			scene.release();
		}
		openLoading();
		sceneId = 5;
		scene = MainScreen.getInstance(this);
		scene.load();
	}

	public void startLoop() {
		running = true;
	}

	public void stopLoop() {
		running = false;
	}

	public void quit() {
		stopLoop();
		try {
			midlet.notifyDestroyed();
		} catch (Exception e) {
		}
	}

	public void showNotify() {
		scene.show();
	}

	public void hideNotify() {
		scene.hide();
	}
}

/*
 * Plays the splash sequence as a phase machine ticked by GameView. load fetches three images and
 * starts a transition. Phase 3 grows a black pattern for six frames and then switches to the phase
 * stored in nextPhase. Phase 0 shows the first logo and phase 1 shows the second logo with an
 * overlay; each lasts about 50 frames or until a key press. Phase 1 then asks GameView for the
 * menu, and getInstance keeps one shared instance.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen implements Screen {
	GameView owner;
	static SplashScreen instance = null;

	public Image logo1;
	public Image logo2;
	Image logo3;
	Image cachedImage;
	byte frameCounter = 0;
	int logoY;
	int logoSpeed;
	Random random = new Random();
	/**
	 * -1 until load runs; 3 means a transition is playing.
	 */
	byte phase = -1;
	final byte modeVerticalBars = 0;
	final byte modeHorizontalBars = 1;
	final byte modeIris = 2;
	final byte modeNone = 3;
	byte fadeTimer = 0;
	int nextPhase = -1;
	byte transitionMode;

	public static SplashScreen getInstance(GameView canvas) {
		if (instance == null) {
			instance = new SplashScreen(canvas);
		}
		return instance;
	}

	public SplashScreen(GameView canvas) {
		owner = canvas;
	}

	public void release() {
		logo1 = null;
		logo2 = null;
		random = null;
		logo3 = null;
		System.gc();
	}

	public void load() {
		// logoY and logoSpeed are used only by the bouncing drawing in phase 2.
		logoY = -7 * 256;
		logoSpeed = 5 * 32;
		logo1 = GameMidlet.loadImage(logo1, "/logo1.png");
		logo2 = GameMidlet.loadImage(logo2, "/logo2.png");
		logo3 = GameMidlet.loadImage(logo3, "/logo22.png");
		startTransition(0);
	}

	public void update() {
		switch (phase) {
		case 0:
			frameCounter++;
			if (frameCounter > 50) {
				frameCounter = 0;
				startTransition(1);
			} 
			break;
		case 1:
			frameCounter++;
			if (frameCounter > 50) {
				frameCounter = 0;
				owner.requestedScene = 1;
			}
			break;
		case 2:
			frameCounter++;
			if (frameCounter > 60) {
				owner.requestedScene = 1;
			}
			break;
		case 3:
			// Once fadeTimer reaches 6, the stored phase takes over; fadeTimer keeps its value
			// until the next transition resets it.
			fadeTimer = (byte) (fadeTimer + 1);
			if (fadeTimer > 5) {
				switch (nextPhase) {
				case 0:
					phase = 0;
					break;
				case 1:
					phase = 1;
					break;
				case 2:
					phase = 2;
					break;
				}
			}
			break;
		}
	}

	public void paint(Graphics g) {
		switch (phase) {
		case 0:
			int cColor = g.getColor();
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 208);
			// Centres the logo in a 128-pixel square by halving the leftover space; for example, a
			// 100-pixel-wide image is drawn at x = 14.
			g.drawImage(logo1, (128 - logo1.getWidth()) >> 1, (128 - logo1.getHeight()) >> 1, 0);
			g.setColor(cColor);
			break;
		case 1:
			cColor = g.getColor();
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 128, 128);
			g.drawImage(logo2, ((128 - logo2.getWidth()) >> 1) + 10, ((128 - logo2.getHeight()) >> 1) + 35, 0);
			g.drawImage(logo3, -5, 0, 0);
			g.setColor(cColor);
			break;
		case 2:
			int floor = 55;
			logoY += logoSpeed;
			if (frameCounter < 46) {
				logoSpeed += 4 * 9;
			} else {
				logoSpeed = 0;
			}
			// An overshoot past 55 << 5 = 1760 is mirrored back above it, for example 1800 becomes
			// 1720, and the speed reverses at half strength.
			if (logoY > ((floor) << 5)) {
				logoY = ((floor) << 5) - (logoY - ((floor) << 5));
				logoSpeed = -(logoSpeed / 2);
				if (frameCounter > 45) {
					logoSpeed = 0;
				}
			}
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 128, 128);
			break;
		case 3:
			renderTransition(g);
			break;
		}
	}

	public void keyPressed(int keyCode) {
		// Key presses are ignored during a transition, so a press cannot skip past it.
		if (phase == 3) {
			return;
		}
		switch (phase) {
		case 0:
			frameCounter = 0;
			startTransition(1);
			break;
		case 1:
			owner.requestedScene = 1;
			break;
		case 2:
			owner.sceneId = 1;
			break;
		}
	}

	public void keyReleased(int keyCode) {

	}

	void renderTransition(Graphics g) {
		switch (transitionMode) {
		case modeVerticalBars:
			renderVerticalBars(g);
			break;
		case modeHorizontalBars:
			renderHorizontalBars(g);
			break;
		case modeIris:
			renderIris(g);
			break;
		}
	}

	void renderVerticalBars(Graphics g) {
		int cColor = g.getColor();
		g.setColor(0, 0, 0);
		for (int i = 0; i < 19; i++) {
			// Bars 10 pixels apart each widen by 2 pixels per frame, closing the gaps once
			// fadeTimer reaches 5.
			g.fillRect(i * 10, 0, fadeTimer * 2, 128);
		}
		g.setColor(cColor);
	}

	void renderHorizontalBars(Graphics g) {
		int cColor = g.getColor();
		g.setColor(0, 0, 0);
		for (int i = 0; i < 22; i++) {
			g.fillRect(0, i * 10, 128, fadeTimer * 2);
		}
		g.setColor(cColor);
	}

	void renderIris(Graphics g) {
		int cColor = g.getColor();
		g.setColor(0, 0, 0);
		// Two black panels close in from the left and right edges at 9 pixels per frame.
		g.fillRect(0, 0, fadeTimer * 9, 128);
		g.fillRect(128 - fadeTimer * 9, 0, fadeTimer * 9, 128);
		g.setColor(cColor);
	}

	void startTransition(int next) {
		fadeTimer = 0;
		nextPhase = next;
		// Picks the style at random from 3 values; renderTransition draws nothing for a value that
		// has no case.
		transitionMode = (byte) GameMidlet.randomInt(random, 3);
		phase = 3;
	}

	public void hide() {

	}

	public void show() {

	}
}

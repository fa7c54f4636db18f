/*
 * Runs the play screen of a side-scrolling tile platformer that draws into a 128-pixel-square
 * view. load() fills images and frame-size tables, reads a map resource, then scatters props,
 * hazards, pickups, the player and enemies on standing tiles, and ends by starting a wipe
 * transition. The host calls update() and paint() each frame; both branch on state (1 loading, 2
 * transition, 0 playing) and, while playing, on phase (0 in play, 1 stage cleared, 2 game over).
 * Key presses are stored in pendingKey, which updateGameplay() sends each frame to a handler
 * chosen by player.state until keyReleased() clears it. Hero objects call back into the tile
 * queries and updateCamera(), so mapTiles, the map size and the camera fields are shared by all of
 * them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Holds all stage data in instance fields, so only one stage is live at a time; getInstance keeps
 * a single shared object.
 */
public class GameCanvasScreen implements Screen {
	GameView canvas;

	/**
	 * Created by the first getInstance call; later calls return it and ignore their canvas
	 * argument.
	 */
	static GameCanvasScreen instance = null;

	Random random = new Random();
	/**
	 * -1 before the first load, 1 while load() runs, 2 during a wipe, and 0 once play has begun;
	 * update() and paint() both switch on it.
	 */
	byte state = -1;

	final byte initLoad = 0;
	final byte initOne = 1;
	final byte initTwo = 2;
	/**
	 * Raised by 20 seven times in load(), ending at 140; drawLoading fills loadProgress / 2
	 * pixels, so the bar ends 70 wide inside its 71-pixel frame.
	 */
	int loadProgress = 0;
	/**
	 * Counts update() ticks in state 2; update() leaves the wipe once it passes 5, and the wipe
	 * drawers widen their bars with it.
	 */
	byte transitionTimer = 0;
	byte transitionKind;
	/**
	 * Target of the wipe; update() only acts on 0, which enters play, and any other value leaves
	 * state at 2.
	 */
	int nextPhase = -1;
	/**
	 * Health is capped at maxHealth * 5, which is 40, the same value load() and respawning write
	 * directly.
	 */
	final byte maxHealth = 8;
	public static final byte MAX_STAGE = 15;

	public static final byte TRIGGER_NONE = 0;
	public static final byte TRIGGER_ONE = 1;
	public static final byte KIND_ZERO = 0;
	public static final byte KIND_ONE = 1;
	public static final byte KIND_TWO = 2;
	public static final byte KIND_THREE = 3;
	public static final byte ACTION_NONE = 0;
	public static final byte ACTION_ONE = 1;
	public static final byte ACTION_TWO = 2;
	public static final byte ACTION_THREE = 3;
	public static final byte ACTION_FOUR = 4;
	public static final byte ACTION_SIX = 6;
	public static final byte ACTION_SEVEN = 7;
	public static final byte ACTION_EIGHT = 8;
	public static final byte ACTION_TWENTY = 20;
	public static final boolean ENABLED = true;
	public static final boolean DISABLED = false;

	final byte tileEmpty = 0;
	final byte tileOne = 1;
	final byte tileTwo = 2;
	final byte tileThree = 3;
	final byte stepSize = 40;
	final int stageLength = 600;
	public static final byte STEP_LIMIT = 32;
	public static final int WIDTH_LIMIT = 150;
	public static final int HEIGHT_LIMIT = 250;
	public static final byte SPAWN_ZONE = 4;
	public static final byte RETRY_LIMIT = 10;

	final byte spawnZero = 0;
	final byte spawnOne = 1;
	final byte spawnTwo = 2;

	Image backgroundImage;
	Image tileImage1;
	Image tileImage2;
	Image bombBigImage;
	Image[] playerImages;
	Image[] enemyImagesA = null;
	Image[] enemyImagesB = null;
	Image[] enemyImagesC = null;
	Image flowerImage;
	Image flowerImage2;
	Image treeImage1;
	Image treeImage2;
	Image grassImage;
	Image fireImage;
	Image knifeImage;
	Image bombSmallImage;
	Image itemImage;
	Image extraImage;

	Image numberImage;
	Image textImage;
	Image soundTextImage;
	Image cursorImage;
	Image lifeImage;
	Image bombImage;
	Image rollImage;
	Image stageImage;

	/**
	 * Indexed [row][col] as read by loadMap. Tiles 0 to 4 are drawn from tileImage1 and are the
	 * only spots the spawn searches accept; 5 to 7 are drawn from tileImage2; -1 and other values
	 * are not drawn.
	 */
	byte[][] mapTiles;

	boolean pauseActive = false;
	byte pauseIndex = 0;
	int mapCols = 0;
	/**
	 * Screen offsets at which updateCamera holds the player while the view scrolls under them.
	 */
	int cameraMarginX = 50;
	int cameraMarginY = 70;
	int mapRows = 0;
	int unusedB = 0;
	int unusedC = 0;
	int unused;
	/**
	 * Both camera values are stored negated: -cameraX is the world x of the view's left edge,
	 * which is why the culling and drawing code writes -1 * cameraX and cameraX * -1.
	 */
	int cameraX = 0;
	int cameraY = 0;
	/**
	 * Where drawPlayer places the player on screen; updateCamera sets these together with the
	 * camera.
	 */
	int playerScreenX = 0;
	int playerScreenY = 0;
	int mapPixelWidth;
	int mapPixelHeight;
	/**
	 * X at which drawBackground starts tiling; respawnPlayer sets it to -player.posX and
	 * updateCamera moves it by half the player speed on each scroll.
	 */
	int cameraShiftX;
	Hero player;
	/**
	 * -99 marks that no key is held; keyReleased writes it and updateGameplay skips dispatch on
	 * it.
	 */
	int pendingKey = -99;
	/**
	 * Wraps from 1001 back to 0; animations divide it, so frame choices jump once at the wrap.
	 */
	int frameCounter = 0;
	/**
	 * Fetched anew at the start of each drawGame, because the DirectGraphics wraps that frame's
	 * Graphics; used for every draw with mode other than 0.
	 */
	DirectGraphics directGraphics = null;

	/**
	 * Each row is one image set: frame width, frame height and a third value. Row 0 goes with
	 * frames[0] and row 1 with frames[1]; drawPlayer passes the third value of row 2 to
	 * drawTiledImageDirect for jump frames.
	 */
	byte[][] enemyDataA;
	byte[][] enemyDataB;
	byte[][] enemyDataC;
	/**
	 * Three rows, one per entry of playerImages, so the jump case in drawPlayer can read row 2.
	 */
	byte[][] playerBounds;
	Hero[] enemies;
	byte level = 0;
	Vector props;
	Vector missiles;
	/**
	 * Holds how many layer-2 pickups are still uncollected: set to 30 + stage * 4 in
	 * populateStage, reduced by checkPickupHits, and shown on the HUD; reaching 0 clears the
	 * stage.
	 */
	int enemyCount;
	Obstacle[] pickups;
	/**
	 * Ranges 0 to 40 and doubles as the pixel width of the clipped life bar in drawHud.
	 */
	byte health = 0;
	/**
	 * Counts ticks in phase 2 up to 60; the game-over screen takes a key only once it reaches
	 * exactly 60.
	 */
	int deathTimer = 0;
	int slideOffset = 0;
	int slideSpeed = 0;
	/**
	 * Cursor row of the stage-clear menu, wrapping over 0 to 2.
	 */
	byte clearIndex = 0;
	byte phase = 0;
	boolean archiveOpen = false;
	/**
	 * Countdown for the archive panel; update() decrements it while archiveOpen and closes the
	 * panel at 0.
	 */
	byte archiveTimer = 35;
	/**
	 * Set by the clear menu's first row; update() in phase 1 then loads the next map and clears
	 * it, so the heavy load runs in update rather than inside the key event.
	 */
	boolean nextStagePending;
	int hintIndex = 0;
	/**
	 * Set only by a successful send for purpose 10; while true, updateGameplay resets health to 40
	 * and clears shaking every frame. respawnPlayer clears it.
	 */
	boolean missionDone = false;
	boolean smsActive = false;
	/**
	 * One of 7, 9 or 10, matching the key '7', '9' or '#' that opened the SMS menu; selects both
	 * the menu text and the message sent.
	 */
	int smsPurpose = 7;
	int smsMenuIndex = 0;

	public GameCanvasScreen(GameView canvas) {

		this.canvas = canvas;
	}

	/**
	 * Creates the object lazily on the first call.
	 */
	public static GameCanvasScreen getInstance(GameView canvas) {
		if (instance == null) {
			instance = new GameCanvasScreen(canvas);
		}
		return instance;
	}

	/**
	 * Drops every image, table and object reference and asks for a collection; load() has to run
	 * again before the screen is drawn, since the drawing methods read these fields.
	 */
	public void release() {
		
		backgroundImage = null;
		tileImage1 = null;
		tileImage2 = null;
		bombBigImage = null;
		playerImages = null;
		enemyImagesA = null;
		enemyImagesB = null;
		enemyImagesC = null;
		flowerImage = null;
		flowerImage2 = null;
		treeImage1 = null;
		treeImage2 = null;
		grassImage = null;
		fireImage = null;
		knifeImage = null;
		bombSmallImage = null;
		itemImage = null;
		extraImage = null;
		numberImage = null;
		textImage = null;
		soundTextImage = null;
		cursorImage = null;
		lifeImage = null;
		bombImage = null;
		rollImage = null;
		stageImage = null;
		mapTiles = null;
		player = null;
		directGraphics = null;
		enemyDataA = null;
		enemyDataB = null;
		enemyDataC = null;
		playerBounds = null;
		enemies = null;
		props = null;
		missiles = null;
		pickups = null;
		System.gc();
	}

	/**
	 * Sets up the next stage without reloading sprite images or frame tables: it reloads the
	 * background and tile images, empties the prop and hazard lists, reads the map, repopulates,
	 * refills health and respawns.
	 */
	void loadStage(byte stage) {
	
		backgroundImage = null;
		backgroundImage = GameMidlet.loadImage(backgroundImage, "/background2.png");
		tileImage1 = null;
		tileImage1 = GameMidlet.loadImage(tileImage1, "/gametile11.png");
		tileImage2 = null;
		tileImage2 = GameMidlet.loadImage(tileImage2, "/gametile12.png");

		// Player and enemies are released before System.gc() so their memory can be reclaimed
		// before the new map array is built.
		player = null;
		enemies = null;

		System.gc();
		if (missiles == null) {
			missiles = new Vector();
		}
		missiles.removeAllElements();
		if (props == null) {
			props = new Vector();
		}
		props.removeAllElements();
		// loadMap must come before populateStage, whose placement searches read mapTiles, mapRows
		// and mapCols; respawnPlayer must come last, since it reads the new player.
		loadMap(stage);

		idle();

		populateStage(stage);
		
		health = maxHealth * 5;

		respawnPlayer();
	}

	/**
	 * Setting state to 1 and forcing repaint plus serviceRepaints before each block lets the
	 * loading bar redraw while this method holds the thread.
	 */
	public void load() {
		
		state = 1;
		loadProgress = 0;
		canvas.repaint();
		canvas.serviceRepaints();
		nextStagePending = false;
		

		backgroundImage = null;
		backgroundImage = GameMidlet.loadImage(backgroundImage, "/background2.png");
		tileImage1 = null;
		tileImage1 = GameMidlet.loadImage(tileImage1, "/gametile11.png");
		tileImage2 = null;
		tileImage2 = GameMidlet.loadImage(tileImage2, "/gametile12.png");
		
		System.gc();

		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();

		treeImage2 = GameMidlet.loadImage(treeImage2, "/gfx/tree2.png");
		treeImage1 = GameMidlet.loadImage(treeImage1, "/gfx/tree1.png");
		stageImage = GameMidlet.loadImage(stageImage, "/gfx/stage.png");
		soundTextImage = GameMidlet.loadImage(soundTextImage, "/gfx/soundtext.png");
		rollImage = GameMidlet.loadImage(rollImage, "/gfx/roll.png");

		playerImages = null;
		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();
		
		// Index 0 is used for idle, walk and fall, index 1 for wait and climb, and index 2 for
		// jump; drawPlayer's jump case relies on the array having three entries.
		playerImages = new Image[3];
		playerImages[2] = GameMidlet.loadImage(playerImages[2], "/gfx/player3.png");
		playerImages[1] = GameMidlet.loadImage(playerImages[1], "/gfx/player2.png");
		playerImages[0] = GameMidlet.loadImage(playerImages[0], "/gfx/player1.png");

		numberImage = GameMidlet.loadImage(numberImage, "/gfx/number.png");
		lifeImage = GameMidlet.loadImage(lifeImage, "/gfx/life.png");
		knifeImage = GameMidlet.loadImage(knifeImage, "/gfx/knife.png");

		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();
		

		cursorImage = GameMidlet.loadImage(cursorImage, "/gfx/keypress.png");
		itemImage = GameMidlet.loadImage(itemImage, "/gfx/item.png");
		grassImage = GameMidlet.loadImage(grassImage, "/gfx/grass1.png");
		textImage = GameMidlet.loadImage(textImage, "/gfx/gametext.png");
		flowerImage2 = GameMidlet.loadImage(flowerImage2, "/gfx/flower2.png");
		flowerImage = GameMidlet.loadImage(flowerImage, "/gfx/flower.png");
		fireImage = GameMidlet.loadImage(fireImage, "/gfx/fire.png");

		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();
		

		enemyImagesC = null;
		enemyImagesC = new Image[2];
		enemyImagesC[1] = GameMidlet.loadImage(enemyImagesC[1], "/gfx/enemy32.png");
		enemyImagesC[0] = GameMidlet.loadImage(enemyImagesC[0], "/gfx/enemy31.png");

		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();

		enemyImagesB = null;
		enemyImagesB = new Image[2];
		enemyImagesB[1] = GameMidlet.loadImage(enemyImagesB[1], "/gfx/enemy22.png");
		enemyImagesB[0] = GameMidlet.loadImage(enemyImagesB[0], "/gfx/enemy21.png");

		enemyImagesA = null;
		enemyImagesA = new Image[2];
		enemyImagesA[1] = GameMidlet.loadImage(enemyImagesA[1], "/gfx/enemy12.png");
		enemyImagesA[0] = GameMidlet.loadImage(enemyImagesA[0], "/gfx/enemy11.png");
		bombImage = GameMidlet.loadImage(bombImage, "/gfx/bomb11.png");
		bombSmallImage = GameMidlet.loadImage(bombSmallImage, "/gfx/bomb.png");
		bombBigImage = GameMidlet.loadImage(bombBigImage, "/bombbig.png");

		// The frame tables are built only once; later load() calls keep the existing arrays.
		if (enemyDataA == null) {
			enemyDataA = new byte[2][3];
			enemyDataA[0][0] = 33;
			enemyDataA[0][1] = 37;
			enemyDataA[0][2] = 5;
			enemyDataA[1][0] = 26;
			enemyDataA[1][1] = 37;
			enemyDataA[1][2] = 5;
		}
		if (enemyDataB == null) {
			enemyDataB = new byte[2][3];
			enemyDataB[0][0] = 33;
			enemyDataB[0][1] = 37;
			enemyDataB[0][2] = 5;
			enemyDataB[1][0] = 27;
			enemyDataB[1][1] = 37;
			enemyDataB[1][2] = 5;
		}
		if (enemyDataC == null) {
			enemyDataC = new byte[2][3];
			enemyDataC[0][0] = 20;
			enemyDataC[0][1] = 36;
			enemyDataC[0][2] = 5;
			enemyDataC[1][0] = 25;
			enemyDataC[1][1] = 36;
			enemyDataC[1][2] = 5;
		}

		if (playerBounds == null) {
			playerBounds = new byte[3][3];
			playerBounds[0][0] = 25;
			playerBounds[0][1] = 37;
			playerBounds[0][2] = 5;
			playerBounds[1][0] = 25;
			playerBounds[1][1] = 37;
			playerBounds[1][2] = 5;
			playerBounds[2][0] = 25;
			playerBounds[2][1] = 37;
			playerBounds[2][2] = 7;
		}
		if (missiles == null) {
			missiles = new Vector();
		}

		missiles.removeAllElements();
		if (props == null) {
			props = new Vector();
		}
		props.removeAllElements();
		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();

		// level is zero-based while map resources are numbered from 1, so level 0 loads map 1.
		if (canvas.startLevel != 0) {
			level = canvas.startLevel;
		} else {
			level = 0;
		}
		
		loadMap(level + 1);

		idle();

		populateStage((byte) (level + 1));
		
		health = 40;
		respawnPlayer();

		loadProgress += 20;
		canvas.repaint();
		canvas.serviceRepaints();

		// Switches to state 2; after the wipe, update() sets state 0 with phase 0 from
		// respawnPlayer, and play begins.
		setTransition(0);
	}

	/**
	 * Places the player, then 4 + level enemies (4 at level 0, 11 at level 7). Each spot is a
	 * random column other than the last, since col + 1 is read, and a random row whose tile and
	 * right neighbour are both 0 to 4. The map must hold such a pair, or the search does not
	 * return. Enemies are not checked against each other or the player, so they can share a spot.
	 */
	void spawnPlayerAndEnemies() {
		int count = 4 + level;
		int col;
		int row;
		// retry with a new column and row until both tiles under the spot are solid
		while (true) {
			col = GameMidlet.randomInt(GameView.random, mapCols);
			if (col == mapCols - 1) {
				continue;
			}
			row = GameMidlet.randomInt(GameView.random, mapRows);
			if (mapTiles[row][col] >= 0 && mapTiles[row][col] <= 4) {
				if (mapTiles[row][(col + 1)] >= 0 && mapTiles[row][(col + 1)] <= 4) {
					break;
				}
			}
		}
		
		// A spot at column 3, row 2 puts the player at x 60, y 49, one pixel above row 2's bottom
		// edge.
		player = new Hero(this, playerImages, playerBounds, (byte) 0, 4, 99, true, col * 20, row * 25 - 1);
		player.applyBounds();
		enemies = new Hero[count];
		// index only advances after a placement, and scheduled ends the retry loop for that enemy.
		for (int index = 0; index < count;) {
			boolean scheduled = false;
			while (true) {
				while (true) {
					col = GameMidlet.randomInt(GameView.random, mapCols);
					if (col != mapCols - 1) {
						break;
					}
				}
				row = GameMidlet.randomInt(GameView.random, mapRows);
				if (mapTiles[row][col] >= 0 && mapTiles[row][col] <= 4) {
					if (mapTiles[row][(col + 1)] >= 0 && mapTiles[row][(col + 1)] <= 4) {
						// Cases 3 to 5 repeat 0 to 2, so enemy types rotate A, B, C by index; A
						// and C pass 1 as the byte argument and B passes 0.
						switch (index % 6) {
						case 0:
							enemies[index] = new Hero(this, enemyImagesA, enemyDataA, (byte) 1, 2, 99, DISABLED,
									col * 20, row * 25 - 1);
							break;
						case 1:
							enemies[index] = new Hero(this, enemyImagesB, enemyDataB, (byte) 0, 2, 99, DISABLED,
									col * 20, row * 25 - 1);
							break;
						case 2:
							enemies[index] = new Hero(this, enemyImagesC, enemyDataC, (byte) 1, 2, 99, DISABLED,
									col * 20, row * 25 - 1);
							break;
						case 3:
							enemies[index] = new Hero(this, enemyImagesA, enemyDataA, (byte) 1, 2, 99, DISABLED,
									col * 20, row * 25 - 1);
							break;
						case 4:
							enemies[index] = new Hero(this, enemyImagesB, enemyDataB, (byte) 0, 2, 99, DISABLED,
									col * 20, row * 25 - 1);
							break;
						case 5:
							enemies[index] = new Hero(this, enemyImagesC, enemyDataC, (byte) 1, 2, 99, DISABLED,
									col * 20, row * 25 - 1);
							break;
						}
						enemies[index].applyBounds();
						scheduled = true;
						index++;
					}
				}
				if (scheduled) {
					break;
				}
			}
		}
	}

	/**
	 * Resets the per-stage menu, pause, SMS and death fields, then calls updateCamera with enabled
	 * true so the view jumps straight to the player's spot.
	 */
	void respawnPlayer() {
		phase = 0;
		pauseActive = false;
		missionDone = false;
		smsActive = false;
		slideOffset = 0;
		slideSpeed = 0;
		archiveTimer = 35;
		pauseIndex = 0;
		pendingKey = -99;
		deathTimer = 0;
		clearIndex = 0;
		archiveOpen = false;
		cameraShiftX = player.posX * -1;
		updateCamera(player.posX, player.posY, true);
	}

	/**
	 * Empty, so the calls in load and loadStage have no effect.
	 */
	void idle() {
	}

	void addProps(byte stage) {
		// Each pass adds one prop. Stage 1 adds 15 props and stage 6 adds 17.
		// The overlap check only compares exact grid positions.
		int remaining = 15 + stage / 3;
		while (remaining > 0) {
			// Each value picks one case of createProp.
			int kind = GameMidlet.randomInt(GameView.random, 6);
			int col;
			int row;
			boolean overlap;
			while (true) {
				col = GameMidlet.randomInt(GameView.random, mapCols);
				if (col == mapCols - 1) {
					continue;
				}
				row = GameMidlet.randomInt(GameView.random, mapRows);
				if (mapTiles[row][col] >= 0 && mapTiles[row][col] <= 4) {
					if (mapTiles[row][(col + 1)] >= 0 && mapTiles[row][(col + 1)] <= 4) {
						int size = props.size();
						overlap = false;
						for (int index = 0; index < size; index++) {
							Sprite existing = (Sprite) props.elementAt(index);
							if (existing.posX == col * 20) {
								if (existing.posY == row * 25) {
									overlap = true;
									break;
								}
							}
						}
						if (!overlap) {
							break;
						}
					}
				}
			}
			// Props sit at row * 25, the same y the overlap test compares with.
			props.addElement(createProp(col * 20, row * 25, (byte) kind));
			remaining--;
		}
	}

	/**
	 * Arguments after the image are frame width, frame height and frame index; kinds 0 and 1 share
	 * flowerImage with frames 0 and 1, and any other kind gets the kind 0 sprite.
	 */
	Sprite createProp(int x, int y, byte kind) {
		switch (kind) {
		case 0:
			return new Sprite(x, y, flowerImage, 17, 19, 0, (byte) 0);
		case 1:
			return new Sprite(x, y, flowerImage, 17, 19, 1, (byte) 0);
		case 2:
			return new Sprite(x, y, treeImage1, 32, 72, 0, (byte) 0);
		case 3:
			return new Sprite(x, y, treeImage2, 36, 53, 0, (byte) 0);
		case 4:
			return new Sprite(x, y, flowerImage2, 24, 34, 0, (byte) 0);
		case 5:
			return new Sprite(x, y, grassImage, 36, 13, 0, (byte) 0);
		}
		return new Sprite(x, y, flowerImage, 17, 19, 0, (byte) 0);
	}

	/**
	 * Adds count + level / 2 hazards, so populateStage's 5 gives 5 at levels 0 and 1 and 8 at
	 * level 7. Spots follow the same standing-tile rule as props, at y row * 25 + 10, and the
	 * duplicate test compares against that exact y.
	 */
	void addMissiles(byte count) {
		int remaining = count + level / 2;
		boolean duplicate;
		while (remaining > 0) {
			int type = GameMidlet.randomInt(GameView.random, 2);
			int col;
			int row;
			while (true) {
				col = GameMidlet.randomInt(GameView.random, mapCols);
				if (col == mapCols - 1) {
					continue;
				}
				row = GameMidlet.randomInt(GameView.random, mapRows);
				if (mapTiles[row][col] >= 0 && mapTiles[row][col] <= 4) {
					if (mapTiles[row][(col + 1)] >= 0 && mapTiles[row][(col + 1)] <= 4) {
						int size = missiles.size();
						duplicate = false;
						for (int index = 0; index < size; index++) {
							Sprite existing = (Sprite) missiles.elementAt(index);
							if (existing.posX == col * 20) {
								if (existing.posY == row * 25 + 10) {
									duplicate = true;
									break;
								}
							}
						}
						if (!duplicate) {
							break;
						}
					}
				}
			}
			missiles.addElement(createMissile(col * 20, row * 25 + 10, (byte) type));
			remaining--;

		}
	}

	/**
	 * Fills a fresh array of bonusCount + itemCount pickups. While remaining is above bonusCount
	 * the items are placed first, layer 3 with kind randomInt(4) + 12; the rest are layer 2 with
	 * kind randomInt(11). With 34 bonuses and 3 items, the first 3 slots hold items. Pickups sit
	 * at y row * 25 - 5.
	 */
	void spawnPickups(int bonusCount, int itemCount) {
		pickups = null;
		pickups = new Obstacle[bonusCount + itemCount];
		int remaining = bonusCount + itemCount;
		
		while (remaining > 0) {
			int kind = 0;
			if (remaining <= bonusCount) {
				kind = GameMidlet.randomInt(GameView.random, 11);
			} else {
				kind = GameMidlet.randomInt(GameView.random, 4) + 12;
			}
			
			while (true) {
				int col = GameMidlet.randomInt(GameView.random, mapCols);
				if (col == mapCols - 1) {
					continue;
				}
				int row = GameMidlet.randomInt(GameView.random, mapRows);
				if (mapTiles[row][col] >= 0 && mapTiles[row][col] <= 4
						&& mapTiles[row][(col + 1)] >= 0 && mapTiles[row][(col + 1)] <= 4) {
					boolean occupied = false;
					// the new pickup goes into the first free slot
					int slot;
					// The scan stops at the first null slot, so slot always equals the number
					// already placed, and only earlier pickups are checked for a matching spot.
					for (slot = 0; slot < pickups.length; slot++) {
						Obstacle existing = pickups[slot];
						if (existing == null) {
							break;
						}
						if (existing.posX == col * 20) {
							if (existing.posY == row * 25 - 5) {
								occupied = true;
								break;
							}
						}
					}
					
					if (!occupied) {
						if (remaining <= bonusCount) {
							pickups[slot] = new Obstacle(col * 20, row * 25 - 5, itemImage, 16, 16, 0,
									(byte) 2, (byte) kind);
						} else {
							pickups[slot] = new Obstacle(col * 20, row * 25 - 5, itemImage, 16, 16, 0,
									(byte) 3, (byte) kind);
						}
						remaining--;
						break;
					}
				}
			}
		}
	}

	/**
	 * Unknown kinds fall back to the fire hazard; drawMissiles animates through frameCount of the
	 * returned object.
	 */
	Sprite createMissile(int x, int y, byte kind) {
		switch (kind) {
		case 0:
			return new Collectible(x, y, fireImage, 20, 9, 0, (byte) 1, (byte) 5, (byte) 2);
		case 1:
			return new Collectible(x, y, knifeImage, 27, 14, 0, (byte) 1, (byte) 5, (byte) 2);
		}
		return new Collectible(x, y, fireImage, 20, 9, 0, (byte) 1, (byte) 5, (byte) 2);
	}

	/**
	 * Order matters: props and hazards are placed first, enemyCount must be set before
	 * spawnPickups uses it, and the player and enemies come last.
	 */
	void populateStage(byte stage) {
		addProps(stage);
		addMissiles((byte) 5);
		enemyCount = 30 + stage * 4;
		// + binds tighter than >>, so the item count is (5 + stage * 2) >> 1: 3 on stage 1, 4 on
		// stage 2.
		spawnPickups(enemyCount, 5 + (stage * 2) >> 1);
		spawnPlayerAndEnemies();
	}

	/**
	 * Only up and down act here: '8' and -2 climb down, '2' and -1 climb up, both switching to
	 * STATE_CLIMB.
	 */
	void handleWaitKey(int key) {
		switch (key) {
		case -2:
		case '8':
			player.state = StateCodes.STATE_CLIMB;
			player.moveDown();
			break;
		case '2':
		case -1:
			player.state = StateCodes.STATE_CLIMB;
			player.moveUp();
			break;
		}
	}

	/**
	 * Chooses the handler from the hero's current state; states without a case drop the key.
	 */
	void dispatchKey(byte heroState, int key) {
		switch (heroState) {
		case StateCodes.STATE_IDLE:
			handleIdleKey(key);
			break;
		case StateCodes.STATE_MOVE:
			handleMoveKey(key);
			break;
		case StateCodes.STATE_WAIT:
			handleWaitKey(key);
			break;
		case StateCodes.STATE_JUMP:
			handleJumpKey(key);
			break;
		case StateCodes.STATE_FALL:
			handleFallKey(key);
			break;
		case StateCodes.STATE_CLIMB:
			handleClimbKey(key);
			break;
		}
	}

	/**
	 * While airborne, '1', '4' and -3 set mode 1 and walk, '3', '6' and -4 set mode 0 and walk,
	 * and '2' or -1 call canStep(false); handleFallKey does the same.
	 */
	void handleJumpKey(int key) {
		switch (key) {
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM4:
		case -3:
			player.mode = 1;
			player.walk();
			break;
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM6:
		case -4:
			player.mode = 0;
			player.walk();
			break;
		case Canvas.KEY_NUM2:
		case -1:
			player.canStep(false);
			break;
		}
	}

	/**
	 * Same mapping as handleWaitKey, keeping the hero in STATE_CLIMB.
	 */
	void handleClimbKey(int key) {
		switch (key) {
		case '8':
		case -2:
			player.state = StateCodes.STATE_CLIMB;
			player.moveDown();
			break;

		case '2':
		case -1:
			player.state = StateCodes.STATE_CLIMB;
			player.moveUp();
			break;
		}
	}

	void handleFallKey(int key) {
		switch (key) {
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM4:
		case -3:
			player.mode = 1;
			player.walk();
			break;
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM6:
		case -4:
			player.mode = 0;
			player.walk();
			break;
		case Canvas.KEY_NUM2:
		case -1:
			player.canStep(false);
			break;
		}
	}

	/**
	 * In these states '1' and '3' jump while setting mode, and '4' or '6' walk with mode 1 or 0.
	 */
	void handleMoveKey(int key) {
		switch (key) {
		case Canvas.KEY_NUM1:
			player.mode = 1;
			player.startJump();
			player.walk();
			break;
		case Canvas.KEY_NUM3:
			player.mode = 0;
			player.startJump();
			player.walk();
			break;
		case Canvas.KEY_NUM4:
		case -3:
			player.state = StateCodes.STATE_MOVE;
			player.mode = 1;
			player.walk();
			break;
		case Canvas.KEY_NUM6:
		case -4:
			player.state = StateCodes.STATE_MOVE;
			player.mode = 0;
			player.walk();
			break;
		// Down passes true to canStep and up passes false.
		case '8':
		case -2:
			player.canStep(true);
			break;
		case '2':
		case -1:
			player.canStep(false);
			break;
		}
	}

	/**
	 * Same as handleMoveKey, plus '5' and -5, which jump without changing mode or walking.
	 */
	void handleIdleKey(int key) {
		switch (key) {
		case Canvas.KEY_NUM1:
			player.mode = 1;
			player.startJump();
			player.walk();
			break;
		case Canvas.KEY_NUM3:
			player.mode = 0;
			player.startJump();
			player.walk();
			break;
		case Canvas.KEY_NUM4:
		case -3:
			player.state = StateCodes.STATE_MOVE;
			player.mode = 1;
			player.walk();
			break;
		case Canvas.KEY_NUM6:
		case -4:
			player.state = StateCodes.STATE_MOVE;
			player.mode = 0;
			player.walk();
			break;
		case '2':
		case -1:
			player.canStep(false);
			break;
		case '8':
		case -2:
			player.canStep(true);
			break;

		case -5:
			player.startJump();
			break;
		case Canvas.KEY_NUM5:
			player.startJump();
			break;
		}
	}

	/**
	 * Tests each hazard against the player box narrowed by 8 pixels on both sides. Hazards stay in
	 * place after a hit; while player.shaking is true, or during STATE_SLIDE, contact costs
	 * nothing. Each counted hit removes 5 health, so full health of 40 lasts 8 hits.
	 */
	void checkMissileHits() {
		int size = missiles.size();
		for (int index = 0; index < size; index++) {
			Collectible missile = (Collectible) missiles.elementAt(index);
			boolean hit = rectsOverlap(
			player.posX + 8, player.posY + 10 - player.height, 
			player.width - 16, player.height,
			missile.posX, missile.posY - missile.frameHeight, 
			missile.width, missile.height);
			
			if (!hit) {
				continue;
			}
			if (!player.shaking) {
				if (player.state != StateCodes.STATE_SLIDE) {
					player.startShake();
					health = (byte) (health - 5);
					// At 0 the phase becomes 2 behind a wipe; once the wipe ends, update() enters
					// state 0 and the game-over screen is drawn.
					if (health <= 0) {
						health =0;
						setTransition(0);
						phase = 2;
					}
					
				}
			}
		}
	}

	void checkEnemyHits() {
		boolean hit;
		// While disguiseTimer runs (item 15), enemies neither hurt the player nor
		// get stomped.
		if (player.disguiseTimer > 0) {
			return;
		}
		// Stunned enemies (STATE_STUN) are drawn with the roll image and are skipped here.
		for (int index = 0; index < enemies.length; index++) {
			if (enemies[index].state != StateCodes.STATE_STUN) {
				// The player box is narrowed 8 pixels on each side and 8 at top and bottom, so
				// grazing contact does not hurt.
				hit = rectsOverlap(
				player.posX + 8, player.posY + 10 - player.height + 8, 
				player.width - 16,player.height - 16, 
				enemies[index].posX, enemies[index].posY + 10 - enemies[index].bounds[0][1],
				enemies[index].width, enemies[index].height);
				
				
				if (hit) {
					if (!player.shaking) {
						if (player.state != StateCodes.STATE_SLIDE) {
							player.startShake();
							health = (byte) (health - 5);
							if (health <= 0) {
								health =0;
								setTransition(0);
								phase = 2;
							}
							
						}
					}
				}
			}
		}
	}

	/**
	 * A touched pickup is hidden and set to STATE_ACTIVE, which starts the burst drawn by
	 * drawPickups. Layer-2 pickups count down enemyCount toward the stage clear; layer-3 items act
	 * by kind.
	 */
	void checkPickupHits() {
		if (player.state == StateCodes.STATE_SLIDE) {
			return;
		}
		
		for (int index = 0; index < pickups.length; index++) {
			if (pickups[index].visible) {
				boolean hit = rectsOverlap(
				player.posX + 3, player.posY + 10 - player.height + 5,
				player.width - 6, player.height - 10, 
				pickups[index].posX, pickups[index].posY - pickups[index].frameHeight,
				pickups[index].width, pickups[index].height);
				
				if (hit) {
					pickups[index].visible = false;
					pickups[index].state = Obstacle.STATE_ACTIVE;
					if (pickups[index].layer == 2) {
						enemyCount--;
						if (enemyCount <= 0) {
							setTransition(0);
							phase = 1;
							// level rises here, so a later loadStage(level + 1) reads the
							// following map.
							level++;
							// At level 8 the game ends: name entry for a high score, else the menu.
							if (level >= 8) {
								canvas.requestedScene = (byte) (GameMidlet.isHighScore(canvas.lastFrameTime) ? 6 : 1);
							}
						}
					} else if (pickups[index].layer == 3/* Item */) {
						switch (pickups[index].kind) {
						case 12:
							// Heals 10, capped at 40: from 35 the result 45 is cut back to 40.
							health = (byte) (health + 10);
							if (health > maxHealth * 5) {
								health = (byte) (maxHealth * 5);
							}
							break;
						case 13:
							player.startSlow();
							break;
						// Stuns every enemy, which turns off contact damage and stomps for each of
						// them.
						case 14:
							for (int index2 = 0; index2 < enemies.length; index2++) {
								enemies[index2].startStun();
							}
							break;
						case 15:
							// the player takes the look of a random enemy for a while
							int disguise;
							disguise = GameMidlet.randomInt(GameView.random, 6);
							switch (disguise) {
							case 0:
								player.frames = enemyImagesA;
								player.bounds = enemyDataA;
								player.applyBounds();
								break;
							case 1:
								player.frames = enemyImagesB;
								player.bounds = enemyDataB;
								player.applyBounds();
								break;
							case 2:
								player.frames = enemyImagesC;
								player.bounds = enemyDataC;
								player.applyBounds();
								break;
							case 3:
								player.frames = enemyImagesA;
								player.bounds = enemyDataA;
								player.applyBounds();
								break;
							case 4:
								player.frames = enemyImagesB;
								player.bounds = enemyDataB;
								player.applyBounds();
								break;
							case 5:
								player.frames = enemyImagesC;
								player.bounds = enemyDataC;
								player.applyBounds();
								break;
							}
							// 600 frames of disguise, which also blocks enemy contact and
							// stomps for that time.
							player.disguiseTimer = 10*60;

							
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Advances every pickup that has not reached STATE_DONE, including hidden ones still playing
	 * their burst.
	 */
	void updatePickups() {
		for (int index = 0; index < pickups.length; index++) {
			if (pickups[index].state != Obstacle.STATE_DONE) {
				pickups[index].updateState();
			}
		}
	}

	/**
	 * Detects a stomp: a 5-pixel strip at the player's feet, inset 5 pixels each side, against a
	 * 5-pixel strip at the enemy's top, also inset 5. A stomp flashes and stuns the enemy and
	 * starts a bounce with jumpTimer set to 20. Stunned enemies and a disguised player are
	 * skipped.
	 */
	void checkPlayerHitEnemies() {
		int size = enemies.length;
		if (player.disguiseTimer > 0) {
			return;
		}
		for (int index = 0; index < size; index++) {
			if (enemies[index].state != StateCodes.STATE_STUN) {
				boolean hit = rectsOverlap(
				player.posX + 5, player.posY - 5, 
				player.width - 10, 5, 
				enemies[index].posX + 5, enemies[index].posY - enemies[index].bounds[0][1],
				enemies[index].width - 10, 5);
				
				if (!hit) {
					continue;
				}
				enemies[index].startFlash();
				enemies[index].startStun();
				player.startJump();
				player.jumpTimer = 20;
			}
		}
	}

	/**
	 * One play tick: advance the player, check stomps, pickups, enemy contact, hazards and
	 * collection, move enemies, then replay the held key. Pausing stops everything except
	 * frameCounter.
	 */
	void updateGameplay() {
		frameCounter++;
		if (frameCounter > 1000) {
			frameCounter = 0;
		}

		if (pauseActive) {
			return;
		}

		player.tick();
		// && binds tighter than ||, so the stomp check runs while falling, or while jumping once
		// jumpTimer is 10 or less.
		if (player.state == StateCodes.STATE_FALL || player.state == StateCodes.STATE_JUMP && player.jumpTimer <= 10) {
			
			checkPlayerHitEnemies();
		}
		updatePickups();
		checkEnemyHits();
		checkMissileHits();
		checkPickupHits();
		// Enemies move after the checks, so collisions use their positions from the previous tick.
		for (int index = 0; index < enemies.length; index++) {
			enemies[index].update();
		}
		
		// A held key is dispatched again every frame until keyReleased resets pendingKey to -99.
		// The handler is chosen by player.state; STATE_HURT, STATE_SLIDE and STATE_STUN have none.
		if (pendingKey != -99) {
			dispatchKey(player.state, pendingKey);
		}
		
		
		if (missionDone) {
			health =40;
			 player.shaking = false;
		}
	}

	/**
	 * Phases 1 and 2 only run counters and pending work, and state 1 does nothing here because
	 * load() drives itself.
	 */
	public void update() {
		switch (state) {
		case 0:
			switch (phase) {
			default:
				return;
			case 0:
				updateGameplay();
				return;
			case 1:
				frameCounter++;
				if (frameCounter > 1000) {
					frameCounter = 0;
				}
				// The countdown ends by closing the panel and saving a record under startLevel +
				// 1.
				if (archiveOpen) {
					archiveTimer--;
					if (archiveTimer <= 0) {
						closeArchivePanel();
						GameMidlet.saveGameRecord(canvas.startLevel + 1, 0L);
					}
				}

				// nextStagePending is set by the clear menu's key handler; the load runs here,
				// followed by a wipe back into phase 0.
				if (nextStagePending) {
					loadStage((byte) (level + 1));
					phase = 0;
					setTransition(0);
					nextStagePending = false;

				}
				return;
			case 2:
				frameCounter++;
				if (frameCounter > 1000) {
					frameCounter = 0;
				}
				deathTimer++;
				// Capped at 60 so keyPressed's equality test can succeed, giving 60 ticks before
				// the screen accepts a key.
				if (deathTimer > 60) {
					deathTimer = 60;
				}
				return;
			}
		case 2:
			transitionTimer++;
			// The wipe lasts 6 ticks before moving on.
			if (transitionTimer > 5) {
				switch (nextPhase) {
				default:
					return;
				case 0:
					state = 0;
					return;
				}
			}
			return;
		
		}
		return;
	}

	/**
	 * Repeats the background from cameraShiftX every width - 2 pixels, so neighbouring copies
	 * overlap by 2 pixels, until x reaches the 128-pixel edge.
	 */
	void drawBackground(Graphics g) {
		int width = backgroundImage.getWidth();
		for (int x = cameraShiftX; x < 128; x += width - 2) {
			g.drawImage(backgroundImage, x, 0, 0);
		}
	}

	/**
	 * While shaking, the roll image is drawn 20 pixels above the head and the body is skipped
	 * whenever frameCounter / 2 is even, so it blinks every 2 ticks.
	 */
	void drawPlayer(Graphics g) {
		if (player.shaking) {
			GameMidlet.drawTiledImage(
			   g, rollImage,
			player.posX - cameraX * -1,
			player.posY + 10 - player.bounds[0][1] - cameraY * -1 - 20, 32, 17, frameCounter / 4 % 3);
		
			if (frameCounter / 2 % 2 == 0) {
				return;
			}
		}
		// Mode 0 draws with drawTiledImage, other modes with drawTiledImageDirect and a last
		// argument of 5; walking cycles 5 frames, each held 4 ticks.
		switch (player.state) {
		case StateCodes.STATE_IDLE:
			if (player.mode == 0) {
				GameMidlet.drawTiledImage(g, player.frames[0],
						playerScreenX,
						playerScreenY + 10- player.bounds[0][1],
						player.bounds[0][0], player.bounds[0][1], 0);
			} else {
				GameMidlet.drawTiledImageDirect(
				g, directGraphics, player.frames[0],
				playerScreenX,
				playerScreenY + 10 - player.bounds[0][1],
				player.bounds[0][0], player.bounds[0][1], 0,
				5);
				
			}
			break;
		case StateCodes.STATE_MOVE:
			if (player.mode == 0) {
				GameMidlet.drawTiledImage(g, player.frames[0],
				   playerScreenX,
					   playerScreenY + 10 - player.bounds[0][1],
						player.bounds[0][0],
						  player.bounds[0][1],
						frameCounter / 4 % 5);
			} else {
				GameMidlet.drawTiledImageDirect(
				g, directGraphics, player.frames[0],
				    playerScreenX,
					playerScreenY + 10 - player.bounds[0][1],
					player.bounds[0][0], player.bounds[0][1],
					frameCounter / 4 % 5,
					5);
				
			}
			break;
		case StateCodes.STATE_WAIT:
			GameMidlet.drawTiledImage(g, player.frames[1],
			    playerScreenX,
				playerScreenY + 10 - player.bounds[1][1],
					player.bounds[1][0], player.bounds[1][1], 0);
		
			break;
		case StateCodes.STATE_JUMP:
			// A disguised player has two-entry enemy frame arrays, so the jump falls back to
			// frames[0] with the walk cycle.
			if (player.frames.length > 2) {
				if (player.mode == 0) {
					GameMidlet.drawTiledImage(
					g, player.frames[2],
					  playerScreenX,
					   playerScreenY + 10 - player.bounds[2][1],
						player.bounds[2][0], player.bounds[2][1],
						(20 - player.jumpTimer) / 3);
				
				} else {
					GameMidlet.drawTiledImageDirect(
					g, directGraphics, player.frames[2],
					playerScreenX,
						playerScreenY + 10 - player.bounds[2][1],
						player.bounds[2][0],
						player.bounds[2][1],
						(20 - player.jumpTimer) / 3,
						player.bounds[2][2]);
					
				}
			} else if (player.mode == 0) {
				GameMidlet.drawTiledImage(g, player.frames[0],
						playerScreenX,
						playerScreenY + 10 - player.bounds[0][1],
						player.bounds[0][0], player.bounds[0][1],
						frameCounter / 4 % 5);
			} else {
				GameMidlet.drawTiledImageDirect(
				g, directGraphics, player.frames[0],
						playerScreenX,
						playerScreenY + 10 - player.bounds[0][1],
						player.bounds[0][0], player.bounds[0][1],
						frameCounter / 4 % 5,
						5);
				
			}
			break;
		case StateCodes.STATE_FALL:
			if (player.mode == 0) {
				GameMidlet.drawTiledImage(g, player.frames[0],
				playerScreenX,
				playerScreenY + 10- player.bounds[0][1],
				player.bounds[0][0], player.bounds[0][1],
				frameCounter / 4 % 5);
			} else {
				GameMidlet.drawTiledImageDirect(
				g, directGraphics, player.frames[0],
				playerScreenX,
				playerScreenY + 10 - player.bounds[0][1], player.bounds[0][0],
				player.bounds[0][1], frameCounter / 4 % 5, 5);
				
			}
			break;
		case StateCodes.STATE_CLIMB:
			GameMidlet.drawTiledImage(g, player.frames[1],
					playerScreenX,
				playerScreenY + 10 - player.bounds[1][1],
				player.bounds[1][0], player.bounds[1][1],
				frameCounter / 4 % 5);
			break;
		// Slide uses the 42 by 43 bomb frames drawn 10 pixels left and 40 up, stepping every 6
		// ticks of hurtTimer.
		case StateCodes.STATE_SLIDE:
			GameMidlet.drawTiledImage(g, bombImage,
					playerScreenX - 10,
					playerScreenY + 10 - 40, 42, 43,
					(32 - player.hurtTimer) / 6 % 4);
			break;
	
		}
	}

	/**
	 * Culls in world coordinates: -1 * cameraX is the view's left edge, and a prop is drawn if
	 * part of its frame can fall inside the 128-pixel view.
	 */
	void drawProps(Graphics g) {
		int size = props.size();
		for (int index = 0; index < size; index++) {
			Sprite sprite = (Sprite) props.elementAt(index);
			if (sprite.posX > -1 * cameraX - sprite.frameWidth && sprite.posX < -1 * cameraX + 128
					&& sprite.posY > -1 * cameraY
					&& sprite.posY < -1 * cameraY + 128 + sprite.frameHeight) {
				GameMidlet.drawTiledImage(g, sprite.image,
						sprite.posX - cameraX * -1, sprite.posY + 10 - sprite.frameHeight - cameraY * -1,
						sprite.frameWidth, sprite.frameHeight, sprite.frame);
				
			}
		}
	}

	/**
	 * Draws back to front. Phase 0 draws the world, HUD and pause panel; phases 1 and 2 draw only
	 * background and tiles beneath their menus. Hint text and the SMS menu come last in every
	 * phase.
	 */
	void drawGame(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		drawBackground(g);
		drawTiles(g);
		switch (phase) {
		case 0:
			drawPlayer(g);
			
			drawEnemies(g);
			drawProps(g);
			drawMissiles(g);
			drawPickups(g);
			drawHud(g);
			if (pauseActive) {
				drawPauseScreen(g);
			}
			break;
		case 1:
			drawClearMenu(g);
			if (archiveOpen) {
				drawArchiveDone(g);
			}
			break;
		case 2:
			drawGameOver(g);
			break;
		}
		// Advances the hint whenever frameCounter is a multiple of 50, cycling 0, 1, 2.
		if (frameCounter % 50 == 0) {
			hintIndex++;
			if (hintIndex > 2) {
				hintIndex = 0;
			}
		}
		drawSideText(g, hintIndex);
		if (smsActive) {
			drawSmsMenu(g, smsPurpose);
		}
	}

	/**
	 * Draws two strings on the line at y 113: the first in red from x 0, the second in white
	 * placed right after it by measuring the first with GameView.font; each type draws a different
	 * pair. The original colour is restored afterwards.
	 */
	void drawSideText(Graphics g, int type) {
		int oldColor = g.getColor();
		String italic = "\u6570\u5b57\u952e7";
		String clearTip = "\u52a0\u6ee1\u8840";
		
		switch (type) {
		case 0:
			g.setColor(255, 255, 255);
			italic = "\u6570\u5b57\u952e7";
			clearTip = "\u52a0\u6ee1\u8840";
			g.setColor(255, 0, 0);
			g.drawString(italic, 0, 113, 0);
			g.setColor(255, 255, 255);
			g.drawString(clearTip, GameView.font.stringWidth(italic), 113, 0);
			g.setColor(oldColor);
			break;
		case 1:
			g.setColor(255, 255, 255);
			italic = "\u6570\u5b57\u952e9";
			clearTip = "\u76f4\u63a5\u8fc7\u5173";
			g.setColor(255, 0, 0);
			g.drawString(italic, 0, 113, 0);
			g.setColor(255, 255, 255);
			g.drawString(clearTip, GameView.font.stringWidth(italic), 113, 0);
			g.setColor(oldColor);
			break;
		case 2:
			g.setColor(255, 255, 255);
			italic = "#\u53f7\u952e";
			clearTip = "\u76f4\u63a5\u65e0\u654c";
			g.setColor(255, 0, 0);
			g.drawString(italic, 0, 113, 0);
			g.setColor(255, 255, 255);
			g.drawString(clearTip, GameView.font.stringWidth(italic), 113, 0);
			g.setColor(oldColor);
			break;
		}
	}

	/**
	 * The title line depends on purpose; the cursor sits at y 60 + smsMenuIndex * 20, so index 0
	 * marks the row at 60, which keyPressed treats as the send choice, and index 1 the row at 80.
	 */
	void drawSmsMenu(Graphics g, int purpose) {
		GameMidlet.drawPanel(g, 3, 10, 120, 100, 16640123, 16640123);
		String italic = "";
		switch (purpose) {
		case 7:
			
			italic = "\u53d1\u77ed\u4fe1\u52a0\u6ee1\u8840!";
			break;
		case 9:
				italic = "\u53d1\u9001\u77ed\u4fe1\u76f4\u63a5\u8fc7\u5173!";
			break;
		case 10:
	      italic = "\u53d1\u9001\u77ed\u4fe1\u65e0\u654c\u72b6\u6001!";
			break;
		}
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		g.drawString(italic, 5, 20, 0);
		g.drawString("\u8d44\u8d391\u5143", 5, 40, 0);
		g.drawString("\u786e\u5b9a", 35, 60, 0);
		g.drawString("\u8fd4\u56de", 35, 80, 0);
		GameMidlet.drawTiledImage(g, cursorImage, 10, 60 + smsMenuIndex * 20, 12, 12,
				frameCounter % 2);
		g.setColor(oldColor);
	}

	/**
	 * Three rows at y 55, 73 and 90; the cursor at 55 + clearIndex * 18 lands at 55, 73 and 91.
	 * keyPressed maps row 0 to the next stage, row 1 to the archive panel and row 2 to scene 1.
	 */
	void drawClearMenu(Graphics g) {
		GameMidlet.drawPanel(g, 22, 47, 90, 65, 16640123, 16640123);
		GameMidlet.drawTiledImage(g, textImage, 47, 55, 27, 13, 1);
		GameMidlet.drawTiledImage(g, textImage, 75, 55, 27, 13, 2);
		GameMidlet.drawTiledImage(g, textImage, 47, 73, 27, 13, 3);
		GameMidlet.drawTiledImage(g, textImage, 75, 73, 27, 13, 2);
		GameMidlet.drawTiledImage(g, textImage, 47, 90, 27, 13, 0);
		GameMidlet.drawTiledImage(g, textImage, 75, 90, 27, 13, 2);
		GameMidlet.drawTiledImage(g, cursorImage, 32, 55 + clearIndex * 18, 12, 12,
				frameCounter % 2);
	}

	/**
	 * Every 50 ticks the top-right corner switches between the pickups-left count and the stage
	 * number, shown as level + 1.
	 */
	void drawHud(Graphics g) {
		if (frameCounter / 50 % 2 == 0) {
			GameMidlet.drawTiledImage(g, itemImage, 87, 3, 16, 16, 4);
			drawNumber(g, enemyCount, 105, 3);
		} else {
			g.drawImage(stageImage, 70, 3, 0/* TOP|LEFT */);
			drawNumber(g, level + 1, 110, 3);
		}
		GameMidlet.drawTiledImage(g, itemImage, 3, 3, 16, 16, 12);
		GameMidlet.drawTiledImage(g, lifeImage, 20, 5, 41, 9, 0);
		// the health bar is the life image clipped to the current health
		g.setClip(21, 5, health, 9);
		// Drawn at x -20, the image's column 41 lands on screen x 21, so the clip reveals health
		// pixels starting there: at 40 health, columns 41 to 80.
		g.drawImage(lifeImage, -20, 5, 0);
		// Resets the clip to the full view, since later draws share this Graphics.
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * Draws each decimal digit as a frame of numberImage, 11 pixels apart: 34 draws frame 3 at x
	 * and frame 4 at x + 11.
	 */
	void drawNumber(Graphics g, int value, int x, int y) {
		String digits = String.valueOf(value);
		int digit = 0;
		int length = digits.length();
		for (int index = 0; index < length; index++) {
			digit = Integer.parseInt(digits.substring(index, index + 1));
			GameMidlet.drawTiledImage(g, numberImage, x, y, 10, 11, digit);
			x += 11;
		}
	}

	/**
	 * Skips pickups that are both hidden and STATE_DONE. Above 10 on countdown the pickup itself
	 * is drawn; at 10 or less a 32-pixel burst frame 5 - countdown / 2 is drawn instead, from
	 * frame 0 at 10 to frame 5 at 0.
	 */
	void drawPickups(Graphics g) {
		
		for (int index = 0; index < pickups.length; index++) {
			if(pickups[index].visible || pickups[index].state != Obstacle.STATE_DONE)
			{
			if (pickups[index].posX > -1 * cameraX - 16 && pickups[index].posX < -1 * cameraX + 128
					&& pickups[index].posY > -1 * cameraY
					&& pickups[index].posY < -1 * cameraY + 144) {
				if (pickups[index].countdown > 10) {
					if (pickups[index].layer == 2) {
						// Idle bonuses animate offset by their kind so they do not move in step;
						// other states show the kind's own frame.
						int frame = (pickups[index].state == Obstacle.STATE_IDLE) ?
						Math.abs(frameCounter - pickups[index].kind) / 4 % 11 
						: pickups[index].kind;
						
						GameMidlet.drawTiledImage(g, pickups[index].image,
								pickups[index].posX - cameraX * -1,
								pickups[index].posY - cameraY * -1 - pickups[index].frameHeight,
								pickups[index].frameWidth, pickups[index].frameHeight, frame);
					} else if (pickups[index].layer == 3/* Item */) {
						GameMidlet.drawTiledImage(g, pickups[index].image,
								pickups[index].posX - cameraX * -1,
								pickups[index].posY - cameraY * -1 - pickups[index].frameHeight,
								pickups[index].frameWidth, pickups[index].frameHeight, pickups[index].kind);
					}
				} else {
					GameMidlet.drawTiledImage(g, bombSmallImage,
							pickups[index].posX - cameraX * -1 - 8,
							pickups[index].posY - cameraY * -1 - 16 - 8, 32, 32, 5 - pickups[index].countdown / 2);
				}
			}
		}
		}
	}

	/**
	 * Culls with a 40-pixel margin on the left and below, then animates every 5 ticks over the
	 * hazard's frameCount.
	 */
	void drawMissiles(Graphics g) {
		int size = missiles.size();
		for (int index = 0; index < size; index++) {
			Collectible missile = (Collectible) missiles.elementAt(index);
			if (missile.posX > -1 * cameraX - 40 && missile.posX < -1 * cameraX + 128
					&& missile.posY > -1 * cameraY
					&& missile.posY < -1 * cameraY + 168) {
				GameMidlet.drawTiledImage(g, missile.image,
						missile.posX - cameraX * -1, missile.posY - missile.frameHeight - cameraY * -1,
						missile.frameWidth, missile.frameHeight, frameCounter / 5 % missile.frameCount);
				
			}
		}
	}

	/**
	 * Returns early when enemies is null, which is the case between loadStage clearing it and
	 * spawnPlayerAndEnemies filling it.
	 */
	void drawEnemies(Graphics g) {
		if (enemies == null) {
			return;
		}
		int size = enemies.length;
		for (int index = 0; index < size; index++) {
			if (enemies[index].posX > -1 * cameraX - 40 && enemies[index].posX < -1 * cameraX + 128
					&& enemies[index].posY > -1 * cameraY
					&& enemies[index].posY < -1 * cameraY + 168) {

				if (enemies[index].flashing) {
					GameMidlet.drawTiledImage(
					g, bombBigImage,
					enemies[index].posX - cameraX * -1, 
					enemies[index].posY - enemies[index].bounds[0][1] - cameraY * -1 - 10,
					40, 21, 10 - enemies[index].flashTimer >> 1);
				
				}
				switch (enemies[index].state) {
				case StateCodes.STATE_IDLE:
					if (enemies[index].mode == 0) {
						GameMidlet.drawTiledImage(
						g, enemies[index].frames[0],
						enemies[index].posX - cameraX * -1,
						enemies[index].posY + 10 - enemies[index].bounds[0][1] - cameraY * -1,
						enemies[index].bounds[0][0], enemies[index].bounds[0][1],
						0);
					} else {
						GameMidlet.drawTiledImageDirect(
						g, directGraphics, enemies[index].frames[0],
						enemies[index].posX - cameraX * -1, 
						enemies[index].posY + 10 - enemies[index].bounds[0][1] - cameraY * -1,
						enemies[index].bounds[0][0], enemies[index].bounds[0][1], 0,
						5);
						
					}
					break;
				case StateCodes.STATE_MOVE:
					if (enemies[index].mode == 0) {
						GameMidlet.drawTiledImage(g, enemies[index].frames[0],
							enemies[index].posX - cameraX * -1, enemies[index].posY + 10
							- enemies[index].bounds[0][1] - cameraY * -1,
							enemies[index].bounds[0][0], enemies[index].bounds[0][1],
							frameCounter / 4 % 5);
					} else {
						GameMidlet.drawTiledImageDirect(
						g, directGraphics, enemies[index].frames[0],
						enemies[index].posX - cameraX * -1,
						enemies[index].posY + 10 - enemies[index].bounds[0][1] - cameraY * -1,
						enemies[index].bounds[0][0], enemies[index].bounds[0][1],
						frameCounter / 4 % 5, 5);
					
					}
					break;
				case StateCodes.STATE_WAIT:
					GameMidlet.drawTiledImage(
					g, enemies[index].frames[1],
				   enemies[index].posX - cameraX * -1,
			    	enemies[index].posY + 10 - enemies[index].bounds[1][1] - cameraY * -1, 
                    enemies[index].bounds[1][0],
                    enemies[index].bounds[1][1],
				    0);
		
					break;
				case StateCodes.STATE_FALL:
					if (enemies[index].mode == 0) {
						GameMidlet.drawTiledImage(g, enemies[index].frames[0],
							enemies[index].posX - cameraX * -1, 
							enemies[index].posY + 10 - enemies[index].bounds[0][1] - cameraY * -1,
							enemies[index].bounds[0][0], enemies[index].bounds[0][1],
							0);
					} else {
						GameMidlet.drawTiledImageDirect(
						g, directGraphics, enemies[index].frames[0],
						enemies[index].posX - cameraX * -1,
						enemies[index].posY + 10 
						- enemies[index].bounds[0][1] - cameraY * -1, 
						enemies[index].bounds[0][0], enemies[index].bounds[0][1], 0,
						5);
						
					}
					break;
				case StateCodes.STATE_CLIMB:
					GameMidlet.drawTiledImage(g, enemies[index].frames[1],
							enemies[index].posX - cameraX * -1, enemies[index].posY + 10
							- enemies[index].bounds[1][1] - cameraY * -1,
							enemies[index].bounds[1][0], enemies[index].bounds[1][1],
							frameCounter / 4 % 5);
					break;
				case StateCodes.STATE_SLIDE:
					GameMidlet.drawTiledImage(g, bombImage,
							enemies[index].posX - 10 - cameraX * -1,
							enemies[index].posY + 10 - 40 - cameraY * -1, 42, 43,
							(32 - enemies[index].hurtTimer) / 6 % 4);
					break;
				// A stunned enemy shows its first idle frame with the roll animation 20 pixels
				// above it.
				case StateCodes.STATE_STUN:
					if (enemies[index].mode == 0) {
						GameMidlet.drawTiledImage(g, enemies[index].frames[0],
							enemies[index].posX - cameraX * -1, enemies[index].posY + 10
							- enemies[index].bounds[0][1] - cameraY * -1,
							enemies[index].bounds[0][0], enemies[index].bounds[0][1],
							0);
					} else {
						GameMidlet.drawTiledImageDirect(
						g, directGraphics, enemies[index].frames[0],
						enemies[index].posX - cameraX * -1,
						enemies[index].posY + 10 - enemies[index].bounds[0][1] - cameraY * -1,
						enemies[index].bounds[0][0], enemies[index].bounds[0][1], 0,
						5);
						
					}
					GameMidlet.drawTiledImage(g, rollImage,
					enemies[index].posX - cameraX * -1, enemies[index].posY + 10
					- enemies[index].bounds[0][1] - cameraY * -1 - 20, 32, 17, frameCounter / 4 % 3);
				
					break;
				
				}
			}
		}
	}

	/**
	 * Draws the loading bar, the wipe or the game, depending on state.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 0:
			drawGame(g);
			break;
		case 1:
			drawLoading(g);
			break;
		case 2:
			drawTransition(g);
			break;
		}
	
	}

	public boolean sendSms(String number, String message) {
		MessageConnection connection = null;
		boolean ok = true;
		try {
			String address = new StringBuffer().append("sms://").append(number).toString();
			connection = (MessageConnection) Connector.open(address);
			if (connection.newMessage("text") == null) {
				return sendSms(number, message);
			}
			TextMessage textMessage = (TextMessage) connection.newMessage("text");
			textMessage.setAddress(address);
			textMessage.setPayloadText(new StringBuffer().append("").append(message).toString());
			connection.send(textMessage);
		} catch (IOException e) {
			return sendSms(number, message);
		} catch (Throwable t) {
			ok = false;
		}
		if (connection != null) {
			try {
				connection.close();
				return ok;
			} catch (Exception ex) {
			}
			// Reached only when close throws.
			return false;
		}
		return false;
	}

	/**
	 * Keys count only in state 0. Outside phases 1 and 2 the SMS menu comes first: while open it
	 * takes every key, and '#', '7' or '9' open it and pause play.
	 */
	public void keyPressed(int key) {
		if (state != 0) {
			return;
		}

		if (phase != 2 && phase != 1) {
			if (smsActive) {
				switch (key) {
				case -6:
				case -5:
				case '5':
					smsActive = false;
					pauseActive = false;
					// Index 0 sends the chosen message and applies its effect only when sendSms
					// returns true; index 1 just closes the menu.
					if (smsMenuIndex == 0) {
						String number = "5550100";
					
						String message = null;
                    
						switch (smsPurpose) {
						case 7:
							message = "SMS_CODE_HEALTH";
				
							if (sendSms(number, message)) {
							
								health = 40;
							}
							break;
						case 9:
							message = "SMS_CODE_SKIP";
			
							if (sendSms(number, message)) {
								
								// Zeroing enemyCount reuses the stage-clear path of
								// checkPickupHits, so the test just below always passes.
								enemyCount = 0;
								if (enemyCount <= 0) {
									setTransition(0);
									phase = 1;
									level++;
									if (level >= 8) {
										canvas.requestedScene = (byte) (GameMidlet.isHighScore(canvas.lastFrameTime) ? 6 : 1);
									}
								}
							}
							break;
						case 10:
							message = "SMS_CODE_INVINCIBLE";
							if (sendSms(number, message)) {
								
								missionDone = true;
							}
							break;
						}
						smsMenuIndex = 0;
					}
					break;
				case -2:
					smsMenuIndex++;
					if (smsMenuIndex > 1) {
						smsMenuIndex = 1;
					}
					break;
				case -1:
					smsMenuIndex--;
					if (smsMenuIndex < 0) {
						smsMenuIndex = 0;
					}
					break;
				}
				return;
			}
			switch (key) {
			case '#':
			
				smsActive = true;
				smsPurpose = 10;
				pauseActive = true;
				break;
			case '7':
			
				smsActive = true;
				smsPurpose = 7;
				pauseActive = true;
				break;
			case '9':
			
				smsActive = true;
				smsPurpose = 9;
				pauseActive = true;
				break;
			default:
				break;
			}
			if (smsActive) {
				return;
			}
		}
		switch (phase) {
		case 0:
			if (pauseActive) {
				switch (key) {
				// -7 resumes; the confirm keys act on pauseIndex, 0 resuming and 1 requesting
				// scene 1.
				case -7:
					pauseActive = false;
					break;
				case -6:
				case -5:
				case '5':
					switch (pauseIndex) {
					case 0:
						pauseActive = false;
						return;
					case 1:
						canvas.requestedScene = 1;
						return;
					}
					return;
				case -2:
				
				case '8':
					pauseIndex++;
					if (pauseIndex > 1) {
						pauseIndex = 0;
					}
					break;
				case -1:
				
				case '2':
					pauseIndex--;
					if (pauseIndex < 0) {
						pauseIndex = 1;
					}
					break;
				}
				return;
			}
			// -6 opens the pause menu; any other key becomes the held key.
			if (key == -6) {
				pauseActive = true;
				return;
			}
			
			pendingKey = key;
			break;
		case 1:
		 // While the archive panel runs, keys in phase 1 are dropped.
		 if (!archiveOpen) {
				switch (key) {
		case '5':
				case -6:
				
				case -5:
					switch (clearIndex) {
					case 0:
						// level has already been raised on clear, so a later load() starts from
						// the stage just reached.
						canvas.startLevel = level;
						nextStagePending = true;
						break;
					case 1:
						openArchivePanel();
						break;
					case 2:
						canvas.requestedScene = 1;
						break;
					}
					return;
				case -2:
				case '8':
					clearIndex++;
					if (clearIndex > 2) {
						clearIndex = 0;
					}
					break;
				case '2':
				case -1:
					clearIndex--;
					if (clearIndex < 0) {
						clearIndex = 2;
					}
					break;
				}
				return;
			}
			break;
		case 2:
			// Only after deathTimer reaches 60 does a key leave, to scene 6 when isHighScore
			// agrees, else scene 1.
			if (deathTimer == 60) {
				canvas.requestedScene = (byte) (GameMidlet.isHighScore(canvas.lastFrameTime) ? 6 : 1);
				
			}
			return;
		default:
			break;
		}
	}

	public void keyReleased(int key) {
		// Any release clears the held key, even if another key is still down.
		pendingKey = -99;
		if (player != null) {
			// Releasing a key turns walking back into idle and climbing into STATE_WAIT.
			if (player.state == StateCodes.STATE_MOVE) {
				player.state = StateCodes.STATE_IDLE;
			} else if (player.state == StateCodes.STATE_CLIMB) {
				player.state = StateCodes.STATE_WAIT;
			}
		}
	}

	/**
	 * transitionKind is drawn at random in setTransition.
	 */
	void drawTransition(Graphics g) {
		switch (transitionKind) {
		case 0:
			drawWipeVertical(g);
			break;
		case 1:
			drawWipeHorizontal(g);
			break;
		case 2:
			drawWipeCenter(g);
			break;
	
		}
	}

	/**
	 * Draws 19 black columns 10 pixels apart, each 2 pixels wider per tick, so at tick 5 they are
	 * 10 wide and meet.
	 */
	void drawWipeVertical(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		for (int index = 0; index < 19; index++) {
			g.fillRect(index * 10, 0, transitionTimer * 2, 208);
		}
		g.setColor(oldColor);
	}

	/**
	 * The same as drawWipeVertical with 22 horizontal rows.
	 */
	void drawWipeHorizontal(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		for (int index = 0; index < 22; index++) {
			g.fillRect(0, index * 10, 176, transitionTimer * 2);
		}
		g.setColor(oldColor);
	}

	/**
	 * Two bars grow from the left and right edges of a 176-pixel span by 18 pixels per tick; at
	 * tick 5 each is 90 wide and they overlap.
	 */
	void drawWipeCenter(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, transitionTimer * 18, 208);
		g.fillRect(176 - transitionTimer * 18, 0, transitionTimer * 18, 208);
		g.setColor(oldColor);
	}

	/**
	 * Enters state 2 with the timer at 0; update() then moves to step once the wipe ends.
	 */
	void setTransition(int step) {
		transitionTimer = 0;
		nextPhase = step;
		transitionKind = (byte) GameMidlet.randomInt(random, 3);
		state = 2;
	}

	/**
	 * Black screen, red frame and a white fill loadProgress / 2 wide, with a centred label below.
	 */
	void drawLoading(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(255, 0, 0);
		g.drawRect(23, 60, 71, 6);
		g.setColor(255, 255, 255);
		g.fillRect(24, 61, loadProgress / 2, 5);
		g.drawString("\u8d44\u6e90\u88c5\u8f7d\u4e2d", (128 - GameView.font.stringWidth("\u8d44\u6e90\u88c5\u8f7d\u4e2d")) >> 1, 75, 0);
		g.setColor(oldColor);
	}

	public void hide() {
	}

	/**
	 * Coming back to the screen during play opens the pause menu.
	 */
	public void show() {
		if (state == 0 && phase == 0) {
			pauseActive = true;
		}
	}

	/**
	 * Reads a row count byte, a column count byte, then rows * cols tile bytes row by row. Each
	 * value is cast to byte, so 255 reads as -1, the empty tile, and sizes above 127 turn
	 * negative. An IOException leaves the map as far as it was read. Five rows of 30 columns give
	 * 600 by 125 pixels.
	 */
	void loadMap(int mapNumber) {
		InputStream in = getClass().getResourceAsStream(
				"/map" + mapNumber + ".dat");
		try {
			mapTiles = null;
			System.gc();
			mapRows = (byte) in.read();
			mapCols = (byte) in.read();
			mapTiles = new byte[mapRows][mapCols];
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					mapTiles[row][col] = (byte) in.read();
				}
			}
			in.close();
		} catch (IOException e) {
		}
		mapPixelWidth = mapCols * 20;
		mapPixelHeight = mapRows * 25;
	}

	/**
	 * Per axis, the player is held at the margin while the camera follows, the view is pinned at 0
	 * near the start, and pinned to the last 128 pixels near the end. With a map 600 wide: x 30
	 * gives cameraX 0, x 300 gives -250 with the player at 50, and x 560 gives -472 with the
	 * player at 88.
	 */
	public void updateCamera(int worldX, int worldY, boolean enabled) {
		if (!enabled) {
			return;
		}
		int prevCameraX = cameraX;
		if (worldX < cameraMarginX) {
			cameraX = 0;
			playerScreenX = worldX;
		} else if (worldX > mapPixelWidth - 80) {
			cameraX = -1* (mapPixelWidth - 128);
			playerScreenX = worldX - (mapPixelWidth - 128);
		} else {
			cameraX = -(worldX - cameraMarginX);
			playerScreenX = cameraMarginX;
		}
		if (worldY < cameraMarginY) {
			cameraY = 0;
			playerScreenY = worldY;
		} else if (worldY > mapPixelHeight - 60) {
			cameraY = -1*(mapPixelHeight - 128);
			playerScreenY = worldY - (mapPixelHeight - 128);
		} else {
			cameraY = -(worldY - cameraMarginY);
			playerScreenY = cameraMarginY;
		}
		// scroll the background slower than the map
		if (prevCameraX != cameraX) {
			if (prevCameraX > cameraX) {
				cameraShiftX -= player.speed / 2;
			} else {
				cameraShiftX += player.speed / 2;
			}
		}
	}

	/**
	 * Starts at the tile under the view's top-left corner and draws 8 columns by 7 rows (140 by
	 * 150 pixels), plus one more each way when not tile-aligned, clamped to the map. cameraX -250
	 * gives startCol 12, offsetX 10 and endCol 20.
	 */
	void drawTiles(Graphics g) {
		int startCol = (-1* cameraX) / 20;
		int startRow = (-1* cameraY) / 25;
	    int endCol = startCol + 7;
	    int endRow = startRow + 6;
		int offsetX = (-1*cameraX) % 20;
		int offsetY = (-1*cameraY) % 25;
		if (offsetX != 0) {
			endCol++;
		}
		if (offsetY != 0) {
			endRow++;
		}
		int drawCol = 0;
		int drawRow = 0;
		if (endCol >= mapCols) {
			endCol = mapCols - 1;
		}
		if (endRow >= mapRows) {
			endRow = mapRows - 1;
		}
		for (int row = startRow; row <= endRow; row++) {
			for (int col = startCol; col <= endCol; col++) {
				byte tile = mapTiles[row][col];
				if (tile >= 0) {
					if (tile <= 4) {
						GameMidlet.drawTiledImage(g, tileImage1, drawCol
							* 20 - offsetX, drawRow * 25 - offsetY,
							20, 25, tile);
						
					} else if (tile <= 7) {
						// Tiles 5 to 7 use 23-pixel frames from tileImage2, indexed from 0 by tile
						// - 5.
						GameMidlet.drawTiledImage(g, tileImage2, drawCol
								* 20 - offsetX, drawRow * 25 - offsetY,
								23, 25, tile - 5);
						
					}
				}
				drawCol++;
			}
			drawRow++;
			drawCol = 0;
		}
	}

	/**
	 * Order of checks: outside the map gives 1, within 31 px of the top gives 1, a tile 0..4 one
	 * row up gives 1 for STATE_IDLE, a fully empty or fully above-4 2x2 block gives 2 for
	 * STATE_IDLE, STATE_MOVE or STATE_FALL, and STATE_WAIT gives 0 only on tile 2. Otherwise 1
	 * when either tile under the spot is in 0..4, else 0. The block test reads row + 1 and col + 1.
	 */
	public byte tileAtPlayerBottom(int x, int y, byte heroState, byte facing) {
		int col = x / 20;
		int row = y / 25;
		if (col >= mapCols || col < 0 || row < 0 || row >= mapRows) {
		} else {
			if (y - 31 < 0) {
				return 1;
			}
			if (y - 31 > 0 && heroState == StateCodes.STATE_IDLE) {
				// (y - 31) / 25 is the row 31 pixels higher: y 80 reads row 1, and col + 1 there
				// must exist too.
				if (mapTiles[(y - 31) / 25][col] >= 0 && mapTiles[(y - 31) / 25][col] <= 4) {
					return 1;
				} else if (mapTiles[(y - 31) / 25][col + 1] >= 0 && mapTiles[(y - 31) / 25][col + 1] <= 4) {
					return 1;
				}
			}
			if ((mapTiles[row][col + 1] == -1 && mapTiles[row][col] == -1 && mapTiles[row + 1][col + 1] == -1
					&& mapTiles[row + 1][col] == -1)
					|| (mapTiles[row][col + 1] > 4 && mapTiles[row][col] > 4 && mapTiles[row + 1][col + 1] > 4
							&& mapTiles[row + 1][col] > 4)) {
				if (heroState == StateCodes.STATE_MOVE || heroState == StateCodes.STATE_IDLE
						|| heroState == StateCodes.STATE_FALL) {
					return 2;
				}
			}
			if (heroState == StateCodes.STATE_WAIT) {
				if (mapTiles[row][col] == 2) {
					return 0;
				}
				return 1;
			}
			if (mapTiles[row][col] >= 0 && mapTiles[row][col] <= 4) {
				return 1;
			}
			if (mapTiles[row][col + 1] >= 0 && mapTiles[row][col + 1] <= 4) {
				return 1;
			}
			return 0;
		}
		return 1;
	}

	/**
	 * The probe column is x + reach when facing 0 and x + 5 otherwise. The result is 3 only on
	 * tiles 5..7 and 1 in every other case.
	 */
	public byte tileAtPlayerFoot(int x, int y, byte reach, byte facing) {
		// Facing 0 with x 45 and reach 20 probes column 3; other facings probe x + 5, column 2.
		int col = (x + ((facing == 0) ? reach : 5)) / 20;
		int row = y / 25;
		if (col >= mapCols || col < 0 || row < 0 || row >= mapRows) {
			return 1;
		}
		if (y - 37 < 0) {
			return 1;
		}
		if (mapTiles[row][col] >= 5 && mapTiles[row][col] <= 7) {
			return 3;
		}
		return 1;
	}

	/**
	 * Probes x + 25 when facing 0, else x itself. Returns 1 outside the map or its pixel bounds,
	 * in the top 37 pixels, or on any tile that is not -1 and not 5 to 7; returns 0 on empty or 5
	 * to 7 tiles.
	 */
	public byte tileCollision(int x, int y, boolean b, byte heroState, byte reach, byte facing) {
		int offset = 25;
		int col = (x + ((facing == 0) ? offset : 0)) / 20;
		int row = y / 25;
		if (x < 0 || y < 0 || x + ((facing == 0) ? offset : 0) > mapPixelWidth - 15 || y > mapPixelHeight) {
			return 1;
		}
		if (col >= mapCols || col < 0 || row < 0 || row >= mapRows) {
			return 1;
		}
		if (y - 37 < 0) {
			return 1;
		}
		if (mapTiles[row][col] != -1 && (mapTiles[row][col] < 5 || mapTiles[row][col] > 7)) {
			return 1;
		}
		return 0;
	}

	/**
	 * The first test, rect 0 strictly inside rect 1, is also met by the second, which is a strict
	 * overlap test: touching edges do not count, so (0,0,10,10) and (10,0,5,5) give false.
	 */
	boolean rectsOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
		if (x0 > x1 && x0 + w0 < x1 + w1 && y0 > y1 && y0 + h0 < y1 + h1) {
			return true;
		}
		if (x0 < x1 + w1 && x0 + w0 > x1 && y0 < y1 + h1 && y0 + h0 > y1) {
			return true;
		}
		return false;
	}

	/**
	 * Same test as rectsOverlap, with each box's top taken as posY - height.
	 */
	boolean boxesOverlap(Rect a, Rect b) {
		int ay = a.posY - a.height;
		int by = b.posY - b.height;
		if (a.posX > b.posX && a.posX + a.width < b.posX + b.width && ay > by && ay + a.height < by + b.height) {
			return true;
		}
		if (a.posX < b.posX + b.width && a.posX + a.width > b.posX && ay < by + b.height && ay + a.height > by) {
			return true;
		}
		return false;
	}

	/**
	 * Two rows at y 50 and 90; the cursor at 50 + pauseIndex * 40 lands on one of them.
	 */
	void drawPauseScreen(Graphics g) {
		GameMidlet.drawPanel(g, 10, 40, 100, 70, 16640123, 16640123);
		GameMidlet.drawTiledImage(g, textImage, 40, 50, 27, 13, 1);
		GameMidlet.drawTiledImage(g, textImage, 68, 50, 27, 13, 2);
		GameMidlet.drawTiledImage(g, textImage, 40, 90, 27, 13, 0);
		GameMidlet.drawTiledImage(g, textImage, 68, 90, 27, 13, 2);
		GameMidlet.drawTiledImage(g, cursorImage, 22, 50 + pauseIndex * 40, 12, 12,
				frameCounter / 4 % 2);
	}

	/**
	 * Runs a bounce in slideOffset: speed grows by 34 per draw while deathTimer is under 46, and
	 * past 3200 (100 << 5) the offset is mirrored back and the speed halved and reversed, so 3300
	 * becomes 3100. After tick 45 the speed is zeroed at the bound. The cursor appears once keys
	 * are accepted.
	 */
	void drawGameOver(Graphics g) {
		int limit = 100;
		slideOffset += slideSpeed;
		if (deathTimer < 46) {
			slideSpeed += 34;
		} else {
			slideSpeed = 0;
		}
		if (slideOffset > limit << 5) {
			slideOffset = (limit << 5) - (slideOffset - (limit << 5));
			slideSpeed = -(slideSpeed / 2);
			if (deathTimer > 45) {
				slideSpeed = 0;
			}
		}
		GameMidlet.drawPanel(g, 24, 39, 80, 50, 16640123, 16640123);
		g.drawString("Game Over", (128 - GameView.font.stringWidth("Game Over")) >> 1, 55, 0);

		if (deathTimer == 60) {
			GameMidlet.drawTiledImage(g, cursorImage, 90, 80, 12, 12, frameCounter / 4 % 2);
		}
	}

	/**
	 * Restarts the countdown at 35 each time the panel opens.
	 */
	void openArchivePanel() {
		archiveOpen = true;
		archiveTimer = 35;
	}

	void closeArchivePanel() {
		archiveOpen = false;
	}

	/**
	 * The first draw after opening cuts the timer from 35 to 5 without drawing the panel; the
	 * panel then shows until update() counts it down to 0, closes it and saves the record.
	 */
	void drawArchiveDone(Graphics g) {
		if (archiveTimer > 5) {
			archiveTimer = 5;
		} else {
			GameMidlet.drawPanel(g, 29, 60, 70, 30, 16640123, 16640123);
			GameMidlet.drawShadowText(
			g, "\u5b58\u6863\u5b8c\u6210", 0,
			29 + ((70 - GameView.font.stringWidth("\u5b58\u6863\u5b8c\u6210")) >> 1),
			70);
		}
	}

}

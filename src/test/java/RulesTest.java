/*
 * Checks GameCanvasScreen's map and collision rules, Hero's movement timings, a pickup's rise and
 * GameMidlet.readImage, most of them without the emulator. level() builds a small hand-made map on
 * a GameCanvasScreen that has no MIDlet, and hero() registers a Hero on it as the player. Tile
 * probes and moves can then be driven tick by tick and compared against exact pixel positions.
 * Tiles 0 to 4 count as ground, 5 and above as ladder pieces, and E marks an empty cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules under play: maps, tile probes, hit boxes, the hero's moves, pickups' countdown and image data. */
public class RulesTest {
	/**
	 * The empty cell sits outside both the ground range 0 to 4 and the ladder tiles.
	 */
	static final byte E = -1;

	/** A 4 x 6 map: ground (tile 2 among it) and a ladder on row 2, a ladder below, solid ground at the bottom. */
	static GameCanvasScreen level() {
		GameCanvasScreen g = new GameCanvasScreen(null);
		g.mapTiles = new byte[][] { { E, E, E, E }, { E, E, E, E }, { E, 0, 2, 5 }, { E, E, E, 6 }, { E, E, E, 7 },
				{ 0, 0, 0, 0 } };
		g.mapRows = 6;
		g.mapCols = 4;
		// Columns are 20 pixels wide and rows 25 tall, so the 4 x 6 map spans 80 by 150 pixels.
		g.mapPixelWidth = 80;
		g.mapPixelHeight = 150;
		return g;
	}

	@Test
	public void loadMapReadsEveryStageLayout() throws Exception {
		GameCanvasScreen g = new GameCanvasScreen(null);
		for (int n = 1; n <= 8; n++) {
			g.loadMap(n);
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map" + n + ".dat"));
			// Each file starts with one byte for rows and one for columns, then one byte per tile,
			// row by row, with nothing after.
			assertEquals(in.read(), g.mapRows);
			assertEquals(in.read(), g.mapCols);
			assertEquals(g.mapCols * 20, g.mapPixelWidth);
			assertEquals(g.mapRows * 25, g.mapPixelHeight);
			int places = 0;
			for (int row = 0; row < g.mapRows; row++)
				for (int col = 0; col < g.mapCols; col++) {
					byte tile = g.mapTiles[row][col];
					// Tiles are compared as bytes, since read() returns 255 for an empty cell
					// stored as -1.
					assertEquals((byte) in.read(), tile);
					boolean ground = tile >= 0 && tile <= 4;
					// The top two rows hold no ground, and the bottom row is all ground.
					assertFalse(row < 2 && ground);
					assertTrue(row < g.mapRows - 1 || ground);
					// Each pair of ground tiles side by side counts as one place for a pickup.
					if (ground && col + 1 < g.mapCols && g.mapTiles[row][col + 1] >= 0 && g.mapTiles[row][col + 1] <= 4)
						places++;
					// A ladder piece must have a non-empty tile under it; the bottom row is all
					// ground, so row + 1 stays inside the map here.
					if (tile >= 5)
						assertTrue(g.mapTiles[row + 1][col] >= 0);
				}
			assertTrue("stage " + n + " has room for 62 fruits and 10 items", places >= 72);
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void tileAtPlayerBottomEdges() {
		GameCanvasScreen g = level();
		// With 25-pixel rows, y 20 is row 0, 55 is row 2, 85 is row 3 and 130 is row 5. A probe on
		// row 0, or at x -20 or 100 (outside the 80-pixel width), gives 1.
		assertEquals(1, g.tileAtPlayerBottom(10, 20, (byte) 1, (byte) 0));
		assertEquals(1, g.tileAtPlayerBottom(-20, 80, (byte) 1, (byte) 0));
		assertEquals(1, g.tileAtPlayerBottom(100, 80, (byte) 1, (byte) 0));
		assertEquals(1, g.tileAtPlayerBottom(20, 85, (byte) 0, (byte) 0));
		assertEquals(2, g.tileAtPlayerBottom(0, 85, (byte) 1, (byte) 0));
		assertEquals(2, g.tileAtPlayerBottom(0, 85, (byte) 4, (byte) 0));
		assertEquals(0, g.tileAtPlayerBottom(0, 85, (byte) 8, (byte) 0));
		assertEquals(0, g.tileAtPlayerBottom(40, 55, (byte) 2, (byte) 0));
		assertEquals(1, g.tileAtPlayerBottom(20, 55, (byte) 2, (byte) 0));
		assertEquals(1, g.tileAtPlayerBottom(0, 55, (byte) 1, (byte) 0));
		assertEquals(1, g.tileAtPlayerBottom(0, 130, (byte) 4, (byte) 0));
	}

	@Test
	public void tileAtPlayerFootFindsLaddersOnly() {
		GameCanvasScreen g = level();
		// y 80 is row 3, where only column 3 holds a ladder piece (tile 6), and the probes that
		// give 3 find it. Rows 1 and 5, and y 200 below the 150-pixel map, give 1.
		assertEquals(3, g.tileAtPlayerFoot(50, 80, (byte) 10, (byte) 0));
		assertEquals(1, g.tileAtPlayerFoot(50, 80, (byte) 10, (byte) 1));
		assertEquals(3, g.tileAtPlayerFoot(55, 80, (byte) 10, (byte) 1));
		assertEquals(1, g.tileAtPlayerFoot(50, 30, (byte) 10, (byte) 0));
		assertEquals(1, g.tileAtPlayerFoot(50, 130, (byte) 10, (byte) 0));
		assertEquals(1, g.tileAtPlayerFoot(50, 200, (byte) 10, (byte) 0));
	}

	@Test
	public void tileCollisionBlocksGroundAndMapEdges() {
		GameCanvasScreen g = level();
		// x -1 lies left of the map and y 30 lies in row 1; 41 is one pixel past the 40 that gives
		// 0, and the last argument changes that result.
		assertEquals(1, g.tileCollision(0, 55, true, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(0, g.tileCollision(0, 80, true, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(0, g.tileCollision(40, 80, true, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(1, g.tileCollision(41, 80, true, (byte) 0, (byte) 0, (byte) 0));
		assertEquals(0, g.tileCollision(41, 80, true, (byte) 0, (byte) 0, (byte) 1));
		assertEquals(1, g.tileCollision(-1, 80, true, (byte) 0, (byte) 0, (byte) 1));
		assertEquals(1, g.tileCollision(0, 30, true, (byte) 0, (byte) 0, (byte) 1));
	}

	@Test
	public void rectsOverlapNotWhenEdgesOnlyTouch() {
		GameCanvasScreen g = level();
		// Rectangles are x, y, width, height. One ending at 10 and one starting at 10 only touch,
		// so they don't overlap; a shared pixel at 9, 9 or full containment counts.
		assertFalse(g.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(g.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
		assertTrue(g.rectsOverlap(0, 0, 10, 10, 9, 9, 10, 10));
		assertTrue(g.rectsOverlap(2, 2, 2, 2, 0, 0, 10, 10));
	}

	static Hero hero(GameCanvasScreen g) {
		byte[][] bounds = { { 25, 37, 5 }, { 25, 37, 5 }, { 25, 37, 7 } };
		// The hero starts at y 124, one pixel above row 5's ground at 5 * 25 = 125.
		Hero h = new Hero(g, new Image[3], bounds, (byte) 0, 4, 99, true, 0, 124);
		g.player = h;
		return h;
	}

	@Test
	public void heroJumpsFiftyFivePixelsAndLandsOnTheRow() {
		GameCanvasScreen g = level();
		// Row 2 is emptied so nothing above the hero cuts the jump short.
		g.mapTiles[2] = new byte[] { E, E, E, E };
		Hero h = hero(g);
		h.state = StateCodes.STATE_IDLE;
		h.startJump();
		// Ten ticks rise 55 pixels to y 69 and ten more bring the hero back to 124, still in the
		// jump; the next tick turns it into a fall.
		for (int i = 0; i < 10; i++)
			h.tick();
		assertEquals(124 - 55, h.posY);
		for (int i = 0; i < 10; i++)
			h.tick();
		assertEquals(124, h.posY);
		assertEquals(StateCodes.STATE_JUMP, h.state);
		h.tick();
		assertEquals(StateCodes.STATE_FALL, h.state);

		// From y 110 the fall takes four ticks to land exactly on 124 and return to idle, without
		// passing the row.
		h.posY = 110;
		for (int i = 0; i < 3; i++)
			h.tick();
		assertEquals(StateCodes.STATE_FALL, h.state);
		h.tick();
		assertEquals(124, h.posY);
		assertEquals(StateCodes.STATE_IDLE, h.state);
	}

	@Test
	public void stunLastsOneHundredFiftyUpdatesAndKeepsTheFirstState() {
		Hero h = hero(level());
		h.state = StateCodes.STATE_IDLE;
		h.startStun();
		// The second startStun neither restarts the 150 updates nor overwrites the state to return
		// to, so the hero goes back to idle, not to stun.
		h.startStun();
		for (int i = 0; i < 150; i++)
			h.update();
		assertEquals(StateCodes.STATE_STUN, h.state);
		assertEquals(124, h.posY);
		h.update();
		assertEquals(StateCodes.STATE_IDLE, h.state);
	}

	@Test
	public void hurtSlideStartedWhileSlidingOrStunnedStillEnds() {
		Hero h = hero(level());
		h.state = StateCodes.STATE_IDLE;
		h.startHurt();
		// A disguise ending mid-slide must not leave the hero sliding; 33 ticks end in idle both
		// then and when the hurt starts during a stun.
		h.disguiseTimer = 1; // the disguise runs out during the slide
		for (int i = 0; i < 33; i++)
			h.tick();
		assertEquals(StateCodes.STATE_IDLE, h.state);
		h.startStun();
		h.startHurt();
		for (int i = 0; i < 33; i++)
			h.tick();
		assertEquals(StateCodes.STATE_IDLE, h.state);
	}

	@Test
	public void readImageTakesBytesThatArriveOverSeveralReads() throws Exception {
		Phone.start();
		byte[] png = new byte[165];
		new DataInputStream(getClass().getResourceAsStream("/logo1.png")).readFully(png);
		byte[] data = new byte[4 + png.length];
		// A four-byte length prefix: 165 fits in the low byte, so with the three high bytes zero
		// it reads as 165 in big-endian order.
		data[3] = (byte) png.length;
		System.arraycopy(png, 0, data, 4, png.length);
		InputStream in = new ByteArrayInputStream(data) {
			// Returns at most 16 bytes per call, so readImage must keep reading until all 165
			// arrive.
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 16));
			}
		};
		// logo1.png decodes to an image 100 pixels wide.
		assertEquals(100, Phone.midlet.readImage(null, in).getWidth());
	}

	@Test
	public void collectedPickupRisesThenEnds() {
		Obstacle o = new Obstacle(0, 100, null, 16, 16, 0, (byte) 3, (byte) 12);
		// Before it is active the pickup does not move.
		o.updateState();
		assertEquals(100, o.posY);
		o.state = Obstacle.STATE_ACTIVE;
		// 25 updates lift it 14 pixels, from 100 to 86, and it stays active; the 26th ends it.
		for (int i = 0; i < 25; i++)
			o.updateState();
		assertEquals(86, o.posY);
		assertEquals(Obstacle.STATE_ACTIVE, o.state);
		o.updateState();
		assertEquals(Obstacle.STATE_DONE, o.state);
	}
}

/*
 * Moves a hero over the tile map as a state machine over StateCodes values, asking the
 * GameCanvasScreen level for tile collisions and moving the camera after each move. update runs an
 * autonomous routine: while idle or moving, it may randomly start climbing up or down, otherwise
 * it walks and turns around at walls. tick plays jump arcs, falls and slides, and counts down the
 * slow, shake and disguise effects. The start methods set a state and a timer, and expiry either
 * restores previousState or falls back to a fixed state.
 */
import javax.microedition.lcdui.Image;

public class Hero extends Rect implements StateCodes {
	GameCanvasScreen level;
	Image[] frames;
	public byte[][] bounds;
	byte state;
	/**
	 * Facing direction: 0 walks toward higher x, 1 toward lower x; update flips it whenever walk
	 * reports a blocked step.
	 */
	byte mode = 0; // 0&1
	int speed;
	int limit;
	boolean climbingUp;
	boolean cameraFollows;
	boolean flashing = false;
	byte flashTimer;
	int disguiseTimer = 0;
	byte jumpTimer = 0;
	int slowTimer = 0;
	byte hurtTimer = 0;
	int stunTimer = 0;
	byte previousState;
	byte shakeTimer = 0;
	boolean shaking = false;

	public Hero(GameCanvasScreen level, Image[] img, byte[][] heroBounds, byte mode, int speed, int limit, boolean cameraFollows, int initx, int inity) {
		posX = initx;
		posY = inity;
		disguiseTimer = 0;
		jumpTimer = 0;
		slowTimer = 0;
		stunTimer = 0;
		shakeTimer = 0;
		shaking = false;
		width = heroBounds[0][0];
		height = heroBounds[0][1];
		this.cameraFollows = cameraFollows;
		frames = img;
		this.level = level;
		bounds = heroBounds;
		this.mode = mode;
		state = STATE_FALL;
		this.speed = speed;
		this.limit = limit;
	}

	/**
	 * Takes width and height from bounds[0] after frames and bounds change, as the constructor does.
	 */
	public void applyBounds() {
		width = bounds[0][0];
		height = bounds[0][1];
	}

	public void moveUp() {
		posY -= speed;
		// A foot probe result of 1 ends the climb and turns it into a fall.
		int collision = level.tileAtPlayerFoot(posX, posY, (byte) 10, mode);
		switch (collision) {
		case 1:
			state = STATE_FALL;
			break;
		}
		level.updateCamera(posX, posY, cameraFollows);
	}

	public void moveDown() {
		posY += speed;
		int collision = level.tileAtPlayerFoot(posX, posY, (byte) 10, mode);
		switch (collision) {
		case 1:
			state = STATE_FALL;
			break;
		}
		level.updateCamera(posX, posY, cameraFollows);
	}

	public boolean canStep(boolean down) {
		// Probes 3 pixels below or above the feet; only tile code 3 allows a climb, and then
		// STATE_WAIT is set, which update turns into STATE_CLIMB.
		int collision = level.tileAtPlayerFoot(posX, posY + (down ? 3 : -3), (byte) 10, mode);
		if (collision == 3) {
			state = STATE_WAIT;
			return true;
		} else {
			return false;
		}
	}

	public boolean walk() {
		int collisionResult = 0;
		switch (mode) {
		case 0:
			posX += speed;
			// Collision width is the first bounds width minus 5; result 1 means blocked, so the
			// step is undone and false makes update reverse direction.
			collisionResult = level.tileCollision(posX, posY, true, state, (byte) (this.bounds[0][0] - 5), mode);
			switch (collisionResult) {
			case 1:
				posX -= speed;
				level.updateCamera(posX, posY, cameraFollows);
				return false;
			default:
				// Checks the ground 4 pixels ahead of the hero; code 2 means there is nothing
				// underneath, so the hero starts falling.
				int collision = level.tileAtPlayerBottom(posX + 4, posY, state, this.mode);
				if (collision == 2) {
					state = STATE_FALL;
				}
				// Clamps x to mapPixelWidth - 33; for example, on a 400-pixel map x stops at 367,
				// and the camera is not moved on that branch.
				if (posX <= level.mapPixelWidth - 33) {
					level.updateCamera(posX, posY, cameraFollows);
					return true;
				} else {
					posX = level.mapPixelWidth - 33;
					return true;
				}
			}
		case 1:
			posX -= speed;
			collisionResult = level.tileCollision(posX, posY, true, state, (byte) 33, mode);
			switch (collisionResult) {
			case 1:
				posX += speed;
				level.updateCamera(posX, posY, cameraFollows);
				return false;
			default:
				int collision = level.tileAtPlayerBottom(posX, posY, state, this.mode);
				if (collision == 2) {
					state = STATE_FALL;
				}
				// Past the left edge, the step is undone instead of clamping x to 0; for example,
				// x = 1 with speed 4 reaches -3 and returns to 1.
				if (posX >= 0) {
					level.updateCamera(posX, posY, cameraFollows);
					return true;
				} else {
					posX += speed;
					return true;
				}
			}
		}
		return true;
	}

	public void update() {
		if (flashing) {
			flashTimer--;
			if (flashTimer <= 0) {
				flashing = false;
			}
		}
		switch (state) {
		case STATE_SLIDE:
			hurtTimer--;
			if (hurtTimer < 0) {
				state = STATE_FALL;
			}
			break;
		case STATE_IDLE:
		case STATE_MOVE:
			state = STATE_MOVE;
			int randVal = 0;
			// Only a draw of 0 tries a climb; the downward try comes first and returns early when
			// it succeeds.
			randVal = GameMidlet.randomInt(GameView.random, 15);
			if (randVal == 0) {
				if (canStep(true)) {
					climbingUp = false;
					return;
				}
			}
			randVal = GameMidlet.randomInt(GameView.random, 15);
			if (randVal == 0) {
				if (canStep(false)) {
					climbingUp = true;
					return;
				}
			}
			boolean walkResult = walk();
			if (!walkResult) {
				if (mode == 0) {
					mode = 1;
				} else {
					mode = 0;
				}
			}
			break;
		case STATE_WAIT:
		case STATE_CLIMB:
			// STATE_WAIT becomes STATE_CLIMB. The vertical move repeats every frame until
			// tileAtPlayerFoot returns 1 and the hero falls.
			state = STATE_CLIMB;
			if (climbingUp) {
				moveUp();
			} else {
				moveDown();
			}
			break;
		case STATE_FALL:
			posY += 4;
			switch (level.tileAtPlayerBottom(posX, posY, state, mode)) {
			case 1:
				// Snaps the feet to one pixel above the 25-pixel tile row they entered; for
				// example, y = 103 becomes 99.
				posY = posY / 25 * 25 - 1;
				if (GameMidlet.randomInt(GameView.random, 2) == 0) {
					this.mode = 0;
				} else {
					this.mode = 1;
				}
				state = STATE_IDLE;
				break;
			}
			level.updateCamera(posX, posY, cameraFollows);
			break;
		case STATE_STUN:
			stunTimer--;
			if (stunTimer < 0) {
				// When the stun runs out, the state saved by startStun comes back; until then the
				// hero still drops 4 pixels per call and snaps onto the ground.
				state = previousState;
			} else {
				posY += 4;
				if (level.tileAtPlayerBottom(posX, posY, state, mode) == 1) {
					posY = (posY / 25) * 25 - 1;
				}
			}
			break;
		}
	}

	public void tick() {
		if (slowTimer > 0) {
			slowTimer--;
			if (slowTimer <= 0) {
				// Subtracts 2 from the current speed; for example, the 6 set by startSlow becomes
				// 4.
				speed -= 2;
				slowTimer = 0;
			}
		}
		if (shaking) {
			shakeTimer--;
			if (shakeTimer < 0) {
				shaking = false;
			}
		}
		if (disguiseTimer > 0) {
			disguiseTimer--;
			if (disguiseTimer <= 0) {
				disguiseTimer = 0;
				// switch back to the level's hero sprites and bounds
				frames = level.playerImages;
				bounds = level.playerBounds;
				// When the disguise expires, the hero also starts a hurt slide.
				startHurt();
			}
		}
		switch (state) {
		case STATE_JUMP:
			System.out.println("jump");
			jumpTimer--;
			if (jumpTimer < 0) {
				state = STATE_FALL;
			} else {
				int valY = 0;
				// With t = 20 - jumpTimer, the hero rises t pixels while t is at most 10 and then
				// sinks t - 10 pixels; for example, t = 3 moves up 3 and t = 15 moves down 5, so
				// the 20 steps cancel out.
				valY = 20 - jumpTimer <= 10 ? (-1 * (20 - jumpTimer)) : (1 * (20 - jumpTimer - 10));
				posY += valY;
				// Stops the hero's top from passing y = 0, using the height in bounds[2] when
				// there are more than two frames and bounds[0] otherwise.
				if (frames.length > 2) {
					if (posY - bounds[2][1] < 0) {
						posY = bounds[2][1];
					}
				} else {
					if (posY - bounds[0][1] < 0) {
						posY = bounds[0][1];
					}
				}
				// Probes as if idle; result 1 cuts the jump short into a fall.
				int coll = level.tileAtPlayerBottom(posX, posY, STATE_IDLE, mode);
				if (coll == 1) {
					state = STATE_FALL;
				}
				level.updateCamera(posX, posY, true);
			}
			break;
		case STATE_FALL:
			posY += 4;
			// When facing right, the ground is probed 4 pixels ahead, as walk does.
			switch (level.tileAtPlayerBottom(posX + ((this.mode == 0) ? 4 : 0), posY, state, mode)) {
			case 1:
				posY = posY / 25 * 25 - 1;
				state = STATE_IDLE;
				break;
			case 2:
				state = STATE_FALL;
				break;
			}
			level.updateCamera(posX, posY, cameraFollows);
			break;
		case STATE_SLIDE:
			hurtTimer--;
			if (hurtTimer < 0) {
				// Here a finished slide restores previousState, while update sends an expired
				// slide to STATE_FALL.
				state = previousState;
			}
			break;
		}

	}

	public void startJump() {
		this.state = STATE_JUMP;
		this.jumpTimer = 20;
	}

	public void startHurt() {
		// A hurt during a slide or a stun keeps the state saved before it, so the slide can end.
		if (state != STATE_SLIDE && state != STATE_STUN) {
			previousState = state;
		}
		// Each update or tick call decrements this, so 32 calls pass before the slide ends.
		hurtTimer = 32;
		this.state = STATE_SLIDE;
	}

	public void startStun() {
		if (state != STATE_STUN) {
			previousState = state;
		}
		state = STATE_STUN;
		stunTimer = 150;
	}

	public void startShake() {
		this.shaking = true;
		shakeTimer = 30;
	}

	public void startSlow() {
		// Sets speed to 6 outright; tick later takes 2 off it after 250 calls.
		this.speed = 6;
		slowTimer = 250;
	}

	public void startFlash() {
		flashing = true;
		flashTimer = 10;
	}
}

/*
 * Sprite with a kind and a state: once state is STATE_ACTIVE, each updateState call decrements
 * countdown from 25, lifting the sprite 14 pixels in total, then marks it STATE_DONE.
 */
import javax.microedition.lcdui.Image;

public class Obstacle extends Sprite {
	static byte STATE_IDLE = 0;
	static byte STATE_ACTIVE = 1;
	static byte STATE_DONE =2;
	byte kind;
	boolean visible = true;
	byte state;
	byte countdown = 25;
	public Obstacle(int x, int y, Image img, int w, int h, int frame, byte layer, byte kind) {
		super(x, y, img, w, h, frame, layer);
		visible = true;
		this.kind = kind;
		state = STATE_IDLE;
	}
	public void updateState()
	{
		if (state == STATE_ACTIVE)
		{
			if (countdown <= 0) {
				state = STATE_DONE;
			} else {
				countdown--;
				if (countdown > 10) {
					posY--;
				}
			}
		}
	}
	}

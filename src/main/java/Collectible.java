/*
 * Sprite that also stores an anim byte and a frame count, kept exactly as passed.
 */
import javax.microedition.lcdui.Image;

public class Collectible extends Sprite {
	byte anim;
	byte frameCount;
	public Collectible(int x, int y, Image img, int w, int h, int frame, byte layer, byte anim, byte frameCount) {
		super(x, y, img, w, h, frame, layer);
		this.anim = anim;
		this.frameCount = frameCount;
	}
}

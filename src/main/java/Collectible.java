import javax.microedition.lcdui.Image;

public class Collectible extends Sprite {
	byte variant;
	byte offset;
	/**
	 * anim is stored in variant and collectType in offset. xOff and yOff go to Sprite as
	 * renderDepth and collType.
	 */
	public Collectible(int x, int y, Image img, int w, int h, int xOff, byte yOff, byte anim, byte collectType) {
		super(x, y, img, w, h, xOff, yOff);
		variant = anim;
		offset = collectType;
	}
}

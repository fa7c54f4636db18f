import javax.microedition.lcdui.Image;

public class Sprite extends Rect {
	byte layer;
	Image image;
	public int frameWidth;
	public int frameHeight;
	public int frame;
	public Sprite(int x, int y, Image img, int w, int h, int frame, byte layer) {
		posX = x;
		posY = y;
		image = img;
		frameWidth = w;
		frameHeight = h;
		// width and height are copied only once, here. Later changes to frameWidth or frameHeight
		// do not reach them.
		width = frameWidth;
		height = frameHeight;
		this.frame = frame;
		this.layer = layer;
	}
	
}

import javax.microedition.lcdui.Image;

public class Sprite extends Rect {
	byte layer;
	Image image;
	public int width2;
	public int height2;
	public int depth;
	public Sprite(int x, int y, Image img, int w, int h, int renderDepth, byte collType) {
		posX = x;
		posY = y;
		image = img;
		width2 = w;
		height2 = h;
		// width and height are copied only once, here. Later changes to width2 or height2 do not
		// reach them.
		width = width2;
		height = height2;
		depth = renderDepth;
		layer = collType;
	}
	
}

/**
 * Plain holder for a rectangle's position and size, zero by default.
 */
public class Rect
{
int posX=0,posY=0;
int width=0,height=0;

public Rect(int posX,int posY,int width,int height)
{
	this.posX=posX;
	this.posY=posY;
	this.width=width;
	this.height=height;
}
public Rect() {
}

}

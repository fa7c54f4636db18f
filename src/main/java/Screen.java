/*
 * Contract for each screen: load and release its resources, update and paint each frame, handle
 * key presses and releases, and react to being hidden or shown.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen{
    public void release();
    public void load();
    public void update();
    public void paint(Graphics g);
    public void keyPressed(int keyCode);
    public void keyReleased(int keyCode);
    public void hide();
    public void show();
}

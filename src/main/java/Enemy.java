/*
 * Moves an enemy sprite left by its speed on each call to move. Once it has fully left the screen,
 * it reappears at the map's right edge at a random height with a new random speed.
 */
import javax.microedition.lcdui.Image;

public class Enemy extends Sprite {
    byte speed;
    GameCanvasScreen level;

    public Enemy(int x, int y, Image img, int width, int height, int frame, byte layer, byte speed, GameCanvasScreen level) {
        super(x, y, img, width, height, frame, layer);
        this.speed = speed;
        this.level = level;
    }
    
    public void move(){
        posX -= speed;
        // The sprite wraps only after its right edge has passed x = 0, so it never vanishes while
        // part of it is still visible.
        if(posX < 0-frameWidth){
            posX = level.mapPixelWidth;
            posY = GameMidlet.randomInt(GameView.random, level.mapPixelHeight);
            speed = (byte) (GameMidlet.randomInt(GameView.random, 4)+2);
        }
        
    }
}

import javax.microedition.lcdui.Image;

public class Enemy extends Sprite {
    byte speed;
    GameCanvasScreen config;

    public Enemy(int x, int y, Image imgComb, int width, int height, int numFrames, byte color, byte speed, GameCanvasScreen config) {
        super(x, y, imgComb, width, height, numFrames, color);
        this.speed = speed;
        this.config = config;
    }
    
    /**
     * Moves left by speed each call; once fully past the left edge it reappears at the right edge
     * at a random height with a new random speed plus 2.
     */
    public void move(){
        posX -= speed;
        if(posX < 0-width2){
            posX = config.mapPixelWidth;
            posY = GameMidlet.randomInt(GameView.random, config.mapPixelHeight);
            speed = (byte) (GameMidlet.randomInt(GameView.random, 4)+2);
        }
        
    }
}

/*
 * Draws and drives three menu scenes, chosen by the shared GameView's sceneId: a centred loading
 * image (2), a ten-entry high-score table split over two pages (3), and a scrollable page of
 * wrapped text (5). One instance is shared through getInstance. load, paint, update, keyPressed
 * and release each switch on the current sceneId, so a scene's images and data exist only between
 * load and a release made under that same id. The confirm keys only set context.requestedScene to
 * 1 and leave the actual switch to GameView.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainScreen implements Screen {
    GameView context;
    static MainScreen instance = null;
    String[] names;
    int[] scores;
    RecordStorage records;
    Vector textLines;
    int firstLine = 0;
    Image loadingImage;
    Image helpBackground;
    byte selectedPage;
    int frameCounter = 0;
    byte currentPage = 0;
    Image mainMenuImage;
    Image selectorImage;
    Image okImage;

    
    
    /**
     * The first call fixes the GameView. Later calls return that same instance whatever parent
     * they pass.
     */
    public static MainScreen getInstance(GameView parentM){
        if(instance == null) {
            instance = new MainScreen(parentM);
        }
        return instance;
        
    }
    public MainScreen(GameView parent) {
        context = parent;
    }

    /**
     * Resources are freed according to the current sceneId, so this must run before sceneId
     * changes, or the other scene's data will be left in place.
     */
    public void release() {
        okImage = null;
        switch (this.context.sceneId) {
        case 5: 
            releaseText();
            break;
        case 3: 
            releaseScores();
        }
        mainMenuImage = null;
        selectorImage = null;
        System.gc();
    }

    void releaseText() {
        textLines = null;
        // title is the source text that loadText wraps, so it is cleared together with the wrapped
        // lines.
        context.title = "";
        helpBackground = null;
        System.gc();
    }
    
    void releaseScores() {
        names = null;
        scores = null;
        records = null;
        helpBackground = null;
        System.gc();
    }

    public void load() {
        // The ok image is loaded for every scene, whichever branch runs below.
        okImage = GameMidlet.loadImage(okImage, "/ok.png");
        switch (this.context.sceneId) {
        case 2: 
            loadLoading();
            break;
        case 5: 
            loadText();
            break;
        case 3: 
            loadScores();
            break;
        }
    }

    void loadLoading() {
        loadingImage = GameMidlet.loadImage(loadingImage, "/loading.png");
    }

    void loadText() {
        mainMenuImage = GameMidlet.loadImage(mainMenuImage, "/mainMenu.png");
        selectorImage = GameMidlet.loadImage(selectorImage, "/menusel.png");
        helpBackground = GameMidlet.loadImage(helpBackground, "/helpbg.png");
        
        // context.title must already hold the page text when scene 5 loads. It is wrapped to 85
        // pixels, and the view restarts at the first line.
        textLines = GameMidlet.wrapText(context.title, 85, GameView.font); 
        firstLine = 0;
    }
    
    void loadScores() {
        mainMenuImage = GameMidlet.loadImage(mainMenuImage, "/mainMenu.png");
        selectorImage = GameMidlet.loadImage(selectorImage, "/menusel.png");
        // Up to ten stored records fill the slots in order. Slots past getRecordCount get a
        // default name and a score of 0.
        records = new RecordStorage(RecordKeys.SCORE_KEY);
        names = new String[10];
        scores = new int[10];
        int recordCount = records.getRecordCount();
        String recordText = "";
        // The table always opens on page 0.
        selectedPage = 0;
        for (int i = 0; i < 10; ++i) {
            if (i <= recordCount - 1) {
                recordText = records.readRecord(i);
                int startIndex = 0;
                String recordName = "";
                int separatorIndex;
                // the name is the part before the last '&', the score follows it
                while ((separatorIndex = recordText.indexOf("&", startIndex)) != -1) {
                    recordName = recordText.substring(startIndex, separatorIndex);
                    startIndex = separatorIndex + 1;
                }
                names[i] = recordName;
                // For "Ann&120" the name is "Ann" and the score is 120. A record with no '&' gives
                // an empty name and parses the whole text as the score, which throws
                // NumberFormatException if that text is not an integer.
                scores[i] = Integer.parseInt(recordText.substring(startIndex, recordText.length()));
            } else {
                names[i] = "玩家";
                scores[i] = 0;
            }
        }
        records.close();

        helpBackground = GameMidlet.loadImage(helpBackground, "/helpbg.png");
    }

    public void update(){
        frameCounter += 1;
        // The counter wraps to keep it small. Only (frameCounter/4)%2 is used, to make the arrows
        // bob.
        if(frameCounter > 1000) { frameCounter = 0; }
        switch (context.sceneId) {
            case 3: 
                // scoreKey changes only selectedPage. The displayed page follows on the next
                // update, so paint never sees a page change partway through a frame.
                if(currentPage != selectedPage) 
                    currentPage = selectedPage;
                break;
            default: break;
                
        }
    }

    public void paint(Graphics g){
        switch(context.sceneId){
        case 2: paintLoading(g); break;
        case 3: paintScores(g); break;
        case 5: paintText(g); break;
        }
    }

    void paintText(Graphics g) {
        int tmpColor = g.getColor();
        g.drawImage(mainMenuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(helpBackground, 10, 10, Graphics.TOP | Graphics.LEFT);
        
        if(textLines != null) {
            g.setColor(0);
            int yDistance = 15;
            // At most six lines fit, 15 pixels apart, starting at y = 15 and ending at y = 90.
            for(int i=0;i<6;i++) { // fit only 6 items on page
                if(firstLine+i < textLines.size()) {
                    if(firstLine+i == 0) {//is title, center align it
                        g.drawString((String)textLines.elementAt(firstLine+i), (128-GameView.font.stringWidth((String)textLines.elementAt(firstLine+i)))>>1, yDistance, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawString((String)textLines.elementAt(firstLine+i), 19, yDistance, Graphics.LEFT | Graphics.TOP);
                    }
                    yDistance += 15;
                }
            }
        }
        g.setColor(tmpColor);
        //draw scroll pointers at top and bottom
        GameMidlet.drawTiledImage(g, selectorImage, 57, 0 + 5 - ((frameCounter/4)%2)*3, 13, 9, 0);
        GameMidlet.drawTiledImage(g, selectorImage, 57, 108 + ((frameCounter/4)%2)*3, 13, 9, 1);
        g.drawImage(okImage, 2, 128-10, Graphics.TOP | Graphics.LEFT);
    }
    
    void paintScores(Graphics g){
        g.drawImage(mainMenuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(helpBackground, 10, 10, Graphics.TOP | Graphics.LEFT);
        
        int yDistance = 15;
        // Page p shows slots 5p to 5p + 4, so pages 0 and 1 together cover all ten entries loaded
        // by loadScores.
        for(int i=5*currentPage;i<5+currentPage*5;i++) { // fit only 5 items on page
            GameMidlet.drawShadowText(g, ""+(i+1)+" .", 0, 15, yDistance);
            GameMidlet.drawShadowText(g, names[i], 0, 30, yDistance);
            GameMidlet.drawShadowText(g, String.valueOf(scores[i]), 0, 70, yDistance);
            yDistance += 20;
        }
        GameMidlet.drawTiledImage(g, selectorImage, 57, 0 + 5 - ((frameCounter/4)%2)*3, 13, 9, 0);
        GameMidlet.drawTiledImage(g, selectorImage, 57, 108 + ((frameCounter/4)%2)*3, 13, 9, 1);
        g.drawImage(okImage, 2, 128-10, Graphics.TOP | Graphics.LEFT);
    }

    void paintLoading(Graphics g) {
        // The loading image is centred in a 128 by 128 area using halved differences.
        g.drawImage(loadingImage, ((128 - loadingImage.getWidth())>>1), ((128 - loadingImage.getHeight())>>1), Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int keyCode){
        switch(context.sceneId){
        case 3: scoreKey(keyCode); break;
        case 5: textKey(keyCode); break;
        }

    }

    void textKey(int keyCode) {
        switch (keyCode) {
        // These three codes and the 5 key all request scene 1.
        case -7:
        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            context.requestedScene = 1;
            break;
        case Canvas.KEY_NUM2:
        case -1:
            if(textLines != null) {
                --firstLine;
                if(firstLine < 0) firstLine = textLines.size()-1;
            }
            break;
        case Canvas.KEY_NUM8:
        case -2:
            if(textLines != null) {
                ++firstLine;
                if(firstLine >= textLines.size()) firstLine = 0;
            }
            break;
            
        }
    }

    void scoreKey(int keyCode) {
        switch (keyCode) {
        case -7:
        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            context.requestedScene = 1;
            break;
        case Canvas.KEY_NUM2:
        case -1:
            --selectedPage;
            // selectedPage cycles between the two pages, 0 and 1. Going down from 0 gives -1,
            // which wraps to 1.
            if (selectedPage < 0) selectedPage = 1;
            break;
        case Canvas.KEY_NUM8:
        case -2:
            ++selectedPage;
            if (selectedPage > 1) selectedPage = 0;
            break;
            
        }
    }

    /**
     * These interface methods do nothing on this screen.
     */
    public void keyReleased(int keyCode){}
    public void hide() {}
    public void show() {}
}

/*
 * Hosts the MIDlet: the constructor builds the game canvas around this midlet, startApp shows it
 * and destroyApp tells it to quit. The remaining methods are helpers shared by the screens: image
 * loading, drawing one frame of a tile sheet with the clip reset to a 176 by 208 screen, panels
 * and shadowed text, and text wrapping. Persistence goes through RecordStorage for the sound flag,
 * a score table of up to ten "name&score" entries kept highest first, and a single "level&time"
 * save. Two instance methods read images stored as a four-byte big-endian length followed by that
 * many image bytes.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet
extends MIDlet {

	GameView gameCanvas;
	public Display display;
	/**
	 * In-memory sound flag; the settings dialog reads it and updates it together with the stored
	 * record.
	 */
	public boolean soundOn=true;
	public GameMidlet()
	{
		super();
		display=Display.getDisplay(this);
		gameCanvas=new GameView(this);

	}
	protected void startApp() throws MIDletStateChangeException {
		display.setCurrent(gameCanvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean isUnconditional) throws MIDletStateChangeException {
		this.gameCanvas.quit();
}
	
	/**
	 * Returns image unchanged when it is already set; otherwise loads the resource, leaving null
	 * if creation fails, so a caller can pass its field to load it once.
	 */
	public static Image loadImage(Image image,String filename)
	{
		if(image!=null)
			return image;
		try {											
			image = Image.createImage(filename);		
			}
		catch (Exception e) {}
		return image;	
	}
	public static void drawTiledImage(
			Graphics g,Image image, 
			int px, int py, 
			int tileWidth, int tileHeight, 
			int index ) 
	{
		// Tiles per sheet row; for example a 96-wide sheet with 32-wide tiles gives 3 columns.
		int col = image.getWidth() /tileWidth;
		
		
		// Clipping to the destination cell lets only one tile of the shifted sheet show.
		g.setClip(px, py, tileWidth, tileHeight);
		
		// Frames run row by row: with 3 columns, index 4 is column 1 of row 1, so the sheet is
		// drawn 32 pixels left and one tile height up.
		int diffX = index % col * tileWidth;
		int diffY = index / col * tileHeight;
		
		g.drawImage(image, px - diffX, py-diffY, 0 );
		
    	// Resets the clip to the full 176 by 208 screen.
    	g.setClip(0,0,176,208);
	}
	
	public static int randomInt(Random random,int number)
	{
		if(random!=null)
		{
		// Masking the sign bit keeps the remainder within 0 to number-1; without a Random the
		// result is -1.
		int result=( random.nextInt() & 0x7FFFFFFF) % number;
		return result;
		}
		else
			return -1;
	}
	
	/**
	 * Fills an outer rounded box, an inner rounded box in color1, then a square fill in color2,
	 * and outlines both rounded boxes; the caller's color is restored at the end.
	 */
	public static void drawPanel(Graphics g,int x,int y,int width,int height,int color1,int color2)
	{
		int oldColor=g.getColor();
        g.setColor(0xBDEAEE);
        g.fillRoundRect(x,y,width,height, 8, 8);
        g.setColor(color1);
        g.fillRoundRect(x+2,y+2,width-4, height-4, 8, 8);
        g.setColor(color2);
        g.fillRect(x+2,y+2,width-5, height-5);
        g.setColor(0x3157E1);
        g.drawRoundRect(x,y,width,height, 8, 8);

        g.drawRoundRect(x+2,y+2,width-4, height-4, 8, 8);
        g.setColor(oldColor);
	}
	
	
	
	
	public static void drawShadowText(Graphics g,String string,int color,int x,int y)
	{
		int oldColor=g.getColor();
		// A white copy one pixel up and to the left is drawn first as a highlight; the graphics
		// color is left as color afterwards.
		g.setColor(0xffffff);
		g.drawString(string, x-1, y-1, 0);	
		g.setColor(color);
		g.drawString(string, x, y, 0);
		
	}

	
	public static boolean isSoundOn()
	{
		RecordStorage rs=new RecordStorage(RecordKeys.SOUND_KEY);
		// An empty store counts as sound on; only a stored "0" turns it off.
		if(rs.getRecordCount()==0)
			{rs.close();
			return true;
			}
		else
		{
			String value=rs.readRecord(0);
			
			rs.close();
			if(value.equals("0"))
				return false;
			else
				return true;
		}
		
	}
	
	public static void setSoundOn(boolean soundOn)
	{		String value="";
			if(soundOn)	
				value="1";	
			else
				value="0";
			RecordStorage rs=new RecordStorage(RecordKeys.SOUND_KEY);								
			// Record 0 holds "1" or "0"; it is added when the store is empty and overwritten
			// otherwise.
			if(rs.getRecordCount()==0)
			{
				rs.writeRecord(value);			
			}
			else
			{
				rs.updateRecord(value, 0);		
			}
			rs.close();
	}
	
	/**
	 * Breaks text into lines no wider than lineMaxWidth; an "&" forces a break and is not kept in
	 * the output.
	 */
	public static Vector wrapText(String text,int lineMaxWidth,Font font)
	{
		if(text=="")
			return null;
		Vector allLinesText=new Vector();
		String lineText="";
		int length=text.length();
		String previousChar="";
		for(int i=0;i<length;i++)
		{															
			if(font.stringWidth(lineText)+font.stringWidth(text.substring(i, i+1))>lineMaxWidth)
			{
				// A line ending in "/:" or "/" is cut back and i is stepped back by the same
				// amount, so those characters move to the start of the next line.
				if(lineText.substring(lineText.length()-2, lineText.length()).equals("/:"))
				{
					lineText=lineText.substring(0, lineText.length()-2);
					i-=2;
				}
				else if(lineText.substring(lineText.length()-1, lineText.length()).equals("/"))
				{
					lineText=lineText.substring(0, lineText.length()-1);
					i-=1;
				}
				allLinesText.addElement(lineText);
				// The decrement cancels the loop increment, so the character that did not fit
				// begins the next line.
				i--;
				lineText="";
			}														
			else
			{		
				if(text.substring(i, i+1).equals("&"))
				{
					allLinesText.addElement(lineText);
					lineText="";
				}
				else
				{   
					lineText=lineText+text.substring(i, i+1);
					// The final character flushes the current line; text ending in "&" adds no
					// trailing empty line.
					if(i==length-1)
						allLinesText.addElement(lineText);
				}
			}
		}						
		
		return allLinesText;
	}
	
	public static void saveScore(String name,long score)
	{
		String record=name+"&"+score;
		RecordStorage rs=new RecordStorage(RecordKeys.SCORE_KEY);								
		 
		int count=rs.getRecordCount();
		if(count>0)
		{
			String theRecord="";
			int start=0;
			String theName=name;
			long theScore=score;
			// The new entry is carried down the table: wherever it beats a stored entry they swap,
			// and the displaced entry is carried on. For stored 50 and 30 with a new 40, 50 stays,
			// 30 becomes 40, and 30 is appended since fewer than ten are stored.
			for(int i=0;i<count&&i<=9;i++)
			{
			theRecord=rs.readRecord(i);
			start=0;
			int end=-1;
			String name_=""; 
			// The score is the text after the last "&", and the name is only the segment just
			// before it.
			while((end=theRecord.indexOf("&",start))!=-1)
			{
			name_=theRecord.substring(start,end);
			start=end+1;
			}
				
			int score_=Integer.parseInt(theRecord.substring(start,theRecord.length()));
			if(theScore>score_)
			{
				rs.updateRecord(record, i);
				record=name_+"&"+score_;
				theName=name_;
				theScore=score_;
			}			
			// After the last stored entry, the carried entry is appended while the table has fewer
			// than ten.
			if(i==count-1&&count<10)
			{
				rs.writeRecord(theName+"&"+theScore);
			}
			}
		}
		else
		rs.writeRecord(record);
		rs.close();
	 	
	}
	
	
	public static boolean isHighScore(long score)
	{
		RecordStorage rs=new RecordStorage(RecordKeys.SCORE_KEY);
		 
		int count=rs.getRecordCount();
		
		// Fewer than ten entries always qualify; otherwise the score must beat the last entry, the
		// lowest in the descending table.
		if(count<10)
		{
			rs.close();
			return true;	
		}
		else
		{
			String theRecord=rs.readRecord(rs.getRecordCount()-1);
			int start=0;
			int end=-1;
			String name=""; 
			while((end=theRecord.indexOf("&",start))!=-1)
			{
			name=theRecord.substring(start,end);
			start=end+1;
			}
											
			if(score>Integer.parseInt(theRecord.substring(start,theRecord.length())))
			{
				rs.close();
				return true;
			}
			else
			{ 
				rs.close();
				return false;
			}
		}						
			
	 	
	}
	public static void saveGameRecord(int level,long time)
	{
		
		// A single save record at index 0 is overwritten on each save.
		String record=level+"&"+time;
		
		RecordStorage rs=new RecordStorage(RecordKeys.RECORD_KEY);								
		if(rs.getRecordCount()==0)
		{
			rs.writeRecord(record);

		}
		else
		{
			rs.updateRecord(record, 0);
			
		}
		
		rs.close();
		
	}
	
	/**
	 * Skips position bytes into the named resource, reads a four-byte big-endian length and then
	 * that many bytes, and decodes them; any read failure returns null.
	 */
	public Image loadResourceImage(String filename,int position)
	{
		Image image=null;
		byte[] imageData;	
	    int length=0;
	    int l0;
	    int l1;
	    int l2;
	    int l3;
	    InputStream in;
		try {	
		
			in= getClass().getResourceAsStream("/"+filename);
			in.skip(position);

	        l0=in.read();
	        l1=in.read();
	        l2=in.read();
	        l3=in.read();
	        // For example the bytes 0, 0, 1, 0 give a length of 256.
	        length=((l0&0xff)<<24)|((l1&0xff)<<16)
	        |((l2&0xff)<<8)|(l3&0xff);                
	        imageData=new byte[length]; 
	        new DataInputStream(in).readFully(imageData);
	        in.close();
	        System.gc();                      
		}
		catch(Exception e)
		{imageData=null;
		e.printStackTrace();
		System.gc();
		return null;
	    }
		image = Image.createImage(imageData, 0, length);
		return image;
		
	}
	
	
	/**
	 * Same length-prefixed layout, read from the stream's current position. The result is a newly
	 * created image, or image as passed in when the stream fails.
	 */
	public Image readImage(Image image, InputStream in )
	{
		int l0;
	    int l1;
	    int l2;
	    int l3;
		byte[] imageData=null;	
	    int length=0;	        
	    try{
	        l0=in.read();
	        l1=in.read();
	        l2=in.read();
	        l3=in.read();
	        length=((l0&0xff)<<24)|((l1&0xff)<<16)
	        |((l2&0xff)<<8)|(l3&0xff);                
	        imageData=new byte[length];
	        new DataInputStream(in).readFully(imageData);
	    }
	    catch(Exception e){
	    	return image;
	    }
	    image = Image.createImage(imageData, 0, length);    
	    return image;
	}
	
	
	public static void drawTiledImageDirect(
			Graphics g,DirectGraphics dg,Image image, 
			int px, int py, 
			int tileWidth, int tileHeight, 
			int index,int totalFrame ) 
	{
		int col = image.getWidth() /tileWidth;
		
		
		g.setClip(px, py, tileWidth, tileHeight);
		
		
		
		// The frame index is reversed before the cell is located, and the sheet is then drawn
		// flipped horizontally.
		int cindex=totalFrame-1-index;
		
	    int diffX = cindex % col * tileWidth;
		int diffY = cindex / col * tileHeight;
		
		
		dg.drawImage(image, px - diffX, py-diffY, 0 ,DirectGraphics.FLIP_HORIZONTAL);
    	g.setClip(0,0,176,208);
	}
	
	
	
	
}

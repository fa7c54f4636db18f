/*
 * Main menu screen with seven items, reached through a shared instance. load fetches the
 * background and menu-text images, keeping any already held, and resets the selection; release
 * drops them. paint draws the background and the selected item's label centered in a 128-pixel
 * width. keyPressed moves the selection and, on select, sets canvas fields and requestedScene for
 * the canvas to act on, placing "&"-separated text in canvas.title for scene 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu implements Screen {
	static MainMenu instance = null;
	Image background, logoImage, cursorImage, menuTextImage, iconImage;
	/**
	 * Counts update calls and wraps back to 0 once it passes 1000.
	 */
	int tick = 0;
	/**
	 * Index into menuItems, kept within 0 to 6 by keyPressed.
	 */
	byte selectedIndex = 0;
	GameView canvas;
	String[] menuItems = new String[] { "开始游戏", "读取游戏", "游戏帮助", "关于我们",
			"游戏设置", "排行榜", "退出游戏" };

	

	public MainMenu(GameView canvas) {
		this.canvas = canvas;
	}

	public static MainMenu getInstance(GameView canvas) {
		if (instance == null)
			instance = new MainMenu(canvas);
		return instance;
	}

	public void release() {
		{
			background = null;
			logoImage = null;
			cursorImage = null;
			menuTextImage = null;
			iconImage = null;
			System.gc();
		}
	}

	public void load() {
		background = canvas.midlet.loadImage(background, "/mainMenu.png");		
		menuTextImage = canvas.midlet.loadImage(menuTextImage, "/menutext");
		selectedIndex=0;
	}

	public void update() {

		tick++;
		if (tick > 1000)
			tick = 0;

	}

	public void paint(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		// Centers within 128 pixels: a 64-pixel-wide label starts at x 32.
		g.drawString(
				menuItems[selectedIndex],
				(128 - canvas.font
						.stringWidth(menuItems[selectedIndex])) >> 1, 90,
				0);
	}

	public void keyPressed(int key) {
		switch (key) {
		
		// previous item: keys 2 and 4, up, left
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM4:
		case -3:
		case -1:
			// Wraps across the seven items, 0 to 6, in both directions.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = 6;
			break;
		// next item: keys 8 and 6, down, right
		case Canvas.KEY_NUM8:	
		case -2:
		case -4:		
		case Canvas.KEY_NUM6:
			selectedIndex++;
			if (selectedIndex > 6)
				selectedIndex = 0;
			break;
		// select: fire, key 5, left soft key
		case -5:
		case Canvas.KEY_NUM5:
		case -6:
			switch (selectedIndex) {
			case 0:
				// A new game starts at level 0.
				canvas.startLevel = 0;
				canvas.requestedScene = 0;
				break;
			case 1:
				// A saved game, when one exists, sets startLevel and lastFrameTime before the same
				// switch to scene 0.
				loadSavedGame();
				canvas.requestedScene = 0;
				break;
			case 2:
				// Each "&" marks a line break for wrapText.
				canvas.title="游戏帮助：&"+
				"&导航键：左右控制阿卡移动，上下为攀爬楼梯，确认键为跳跃，跳跃在空中可以将敌人踩晕。"+"&"+
				"&数字键：2,8,4,6的功能等同于导航键的上下左右，5等同于确认键。"+"&"+
				"&左软键：弹出菜单，暂停游戏。"+"&"+
				"&在菜单中，上下键为移动光标，确认键为选择光标所在的菜单指令。";
			    
				canvas.requestedScene = 5;
				break;
			case 3:
				canvas.title="程序设计：张三"+"&"+
				"美术设计：李四";
				canvas.requestedScene = 5;
				break;
			case 4:
				canvas.requestedScene = 4;
				break;
			case 5:
				canvas.requestedScene = 3;
				break;
			case 6:
				// Exceptions thrown by quit are swallowed and the menu stays as it was.
				try {
					canvas.quit();
					break;
				} catch (Exception e) {
				}
			}
			break;
		}

	}

	public void keyReleased(int key) {

		
	}
	
	/**
	 * Splits "level&time". The level goes to startLevel narrowed to a byte, and the time to
	 * lastFrameTime. Without a record both stay unchanged.
	 */
	void loadSavedGame()
	{
		RecordStorage rs=new RecordStorage(RecordKeys.RECORD_KEY);
		int count=rs.getRecordCount();
		if(count!=0)
		{
			String record=rs.readRecord(0);
			int start=0;
			int end=-1;
			
			String strLevel=""; long time=0;
			
			while((end=record.indexOf("&",start))!=-1)
		    {
				strLevel=record.substring(start,end);
				start=end+1;
		    }
		    
			// The time is parsed as an int and widened to long.
			time=Integer.parseInt(record.substring(start,record.length()));
			
			canvas.startLevel=(byte) Integer.parseInt(strLevel);
			
			canvas.lastFrameTime=time;
			
		}
		rs.close();
		}
	
	
	public void show()
	{		
	}
	public void hide()
	{		
	}

}

// Stand-in for the Nokia phone's UI API (com.nokia.mid.ui), which no registry serves: only the
// members the game calls, drawn through plain MIDP 2 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;

	/**
	 * Draws img at x, y; with FLIP_HORIZONTAL in manipulation it is drawn mirrored left to right.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

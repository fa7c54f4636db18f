/*
 * Selecting menu item 6 must stop the game loop's thread and leave MicroEmulator without the game
 * as its current MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitStopsTheLoopAndDestroysTheMidlet() throws Exception {
		Phone.select(6);
		Phone.waitFor("the loop to stop", 2000, () -> !Phone.view.loopThread.isAlive());
		Phone.waitFor("the MIDlet destroyed", 2000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}

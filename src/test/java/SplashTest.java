/*
 * The MIDlet opens with its GameView current on the splash screen, which reaches the main menu
 * unaided within ten seconds.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest {
	@Test
	public void opensOnTheSplashAndReachesTheMenuByItself() throws Exception {
		GameView view = Phone.start();
		assertSame(view, Phone.midlet.display.getCurrent());
		assertTrue(view.scene instanceof SplashScreen);
		Phone.waitFor("the main menu", 10000, () -> view.scene instanceof MainMenu);
	}
}

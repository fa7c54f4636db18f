/*
 * Each 5 press cuts the splash short: the first logo (phase 0) moves on to the second (phase 1),
 * and the next press reaches the main menu.
 */
import org.junit.Test;

public class SplashKeyTest {
	@Test
	public void keysCutTheSplashShort() throws Exception {
		GameView view = Phone.start();
		SplashScreen splash = (SplashScreen) view.scene;
		Phone.waitFor("the first logo", 1000, () -> splash.phase == 0);
		Phone.press(53);
		Phone.waitFor("the second logo", 1000, () -> splash.phase == 1);
		Phone.press(53);
		Phone.waitFor("the main menu", 1000, () -> view.scene instanceof MainMenu);
	}
}

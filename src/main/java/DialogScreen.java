/*
 * Builds an LCDUI form for one of two canvas scenes, picked by canvas.sceneId: a sound on/off
 * choice for scene 4 or a name entry for scene 6. initCommands must run before the form is shown,
 * since it creates the form and attaches the back command and this listener. commandAction routes
 * by the same sceneId, stores the setting or the score through GameMidlet, hands the display back
 * to the canvas and sets canvas.requestedScene. resetForm drops the widgets and clears the shared
 * instance, so the next getInstance call builds a fresh object.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class DialogScreen implements CommandListener {

	GameView canvas;
	/**
	 * Shared instance, set back to null by resetForm each time a dialog closes.
	 */
	static DialogScreen instance = null;
	public Form form;
	Command backCommand, okCommand;
	ChoiceGroup soundChoice = null;
	TextField nameField;

	public DialogScreen(GameView canvas) {
		this.canvas = canvas;
	}

	/**
	 * When an instance already exists it is returned as is and the canvas argument is ignored.
	 */
	public static DialogScreen getInstance(GameView canvas) {
		if (instance == null) {
			instance = new DialogScreen(canvas);
		}
		return instance;
	}

	public void initCommands() {
		backCommand = new Command("返回", Command.SCREEN, 1);
		// Each case builds a new form, so the back command and listener below attach to that new
		// form.
		switch (canvas.sceneId) {
		case 4:
			showSettingsForm();
			break;
		case 6:
			showNameForm();
			break;
		}
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}

	void showNameForm() {
		form = new Form("恭喜您榜上有名");
		okCommand = new Command("确定", Command.SCREEN, 1);
		nameField = new TextField("姓名", "", 10, TextField.ANY);
		form.append(nameField);
		form.addCommand(okCommand);
	}

	void showSettingsForm() {
		form = new Form("游戏设置");
		okCommand = new Command("确定", Command.SCREEN, 1);
		soundChoice = new ChoiceGroup("声音开关", ChoiceGroup.EXCLUSIVE);
		soundChoice.append("开", null);
		soundChoice.append("关", null);
		// Preselects the current sound state: index 0 is on and index 1 is off, matching the order
		// the items were appended.
		if (canvas.midlet.soundOn)
			soundChoice.setSelectedIndex(0, true);
		else
			soundChoice.setSelectedIndex(1, true);

		form.append(soundChoice);
		form.addCommand(okCommand);
	}

	public void commandAction(Command c, Displayable d) {
		// sceneId must still hold the value initCommands saw, because it decides which handler
		// runs and so which fields are read.
		switch (canvas.sceneId) {
		case 4:
			handleSettingsCommand(c, d);
			break;
		case 6:
			handleNameCommand(c, d);
		}
	}

	void handleNameCommand(Command c, Displayable d) {
		if (c.equals(okCommand)) {
			String name=nameField.getString().trim();
			// Blank or whitespace-only input is replaced by a default name.
			if(name.length()==0)
				name="3GP";
			// The score recorded is the canvas's lastFrameTime.
			GameMidlet.saveScore(name, canvas.lastFrameTime);
		}
		// Both OK and back close the dialog; only OK saves.
		resetForm();
		canvas.midlet.display.setCurrent(canvas);
		// Scene 3 is also where main menu item 5 leads.
		canvas.requestedScene = 3;
	}

	void handleSettingsCommand(Command c, Displayable d) {
		if (c.equals(okCommand)) {
			// Index 0 is the on item; the choice is written to the record store and mirrored in
			// the midlet field that the next settings form reads.
			if (soundChoice.getSelectedIndex() == 0) {
				GameMidlet.setSoundOn(true);
				canvas.midlet.soundOn = true;
			} else {
				GameMidlet.setSoundOn(false);
				canvas.midlet.soundOn = false;
			}

			resetForm();
			canvas.midlet.display.setCurrent(canvas);
			canvas.requestedScene = 1;
		} else if (c.equals(backCommand)) {

			// Back leaves the setting unchanged but returns to scene 1 just as OK does.
			resetForm();
			canvas.midlet.display.setCurrent(canvas);
			canvas.requestedScene = 1;
		}

	}

	private void resetForm() {
		switch (canvas.sceneId) {
		case 4:
			clearSettingsFields();
			break;
		case 6:
			clearNameFields();
			break;
		}

		// Clearing the shared instance makes getInstance build a new DialogScreen next time.
		instance = null;

	}

	private void clearNameFields() {
		okCommand = null;
		nameField = null;

	}

	private void clearSettingsFields() {
		okCommand = null;
		soundChoice = null;

	}

}

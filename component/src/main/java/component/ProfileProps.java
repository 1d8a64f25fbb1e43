/*
 * Shows the user's stored profile in a text area and keeps a changed flag that any key press sets
 * and that loading or saving clears. A change is passed up to the change listener as soon as it
 * happens, while save hands the text to the LocateCore. The text comes from the config value under
 * LOCATE_KEY + "." + PROFILE_KEY, or is empty when that value is missing.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;

/**
 * Property sheet for the local user's own profile, the text others see when they get info on
 * the user. Stored under LocateCore.LOCATE_KEY.
 */
class ProfileProps extends PropertySheet implements KeyListener {

	private LocateCore core;
	private ChangeListener changeListener;
	private boolean changed = false;
	private TextArea profileArea;

	public ProfileProps(LocateCore core, ChangeListener changeListener) {
		this.core = core;
		this.changeListener = changeListener;

		setLayout(new BorderLayout());
		add("North", new Label("Members who get info on you see:"));
		add("West", new Spacer());
		add("East", new Spacer());
		add("South", new Spacer());
		add("Center", profileArea = new TextArea("", 8, 30, TextArea.SCROLLBARS_VERTICAL_ONLY));
		profileArea.addKeyListener(this);

		// Has to run after profileArea is created, since setValues writes into it.
		setValues();
	}

	public void keyPressed(KeyEvent e) {
		// Any key counts, even one that leaves the text as it was, such as an arrow key.
		setChanged(true);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public boolean changed() {
		return changed;
	}

	public boolean help() {
		ChoiceUI.newChoiceUI("Profile Setup Help",
				"Type here what other members see when they get info on you. " +
				"Press OK or Apply to save it; while you are online it is sent at once, " +
				"otherwise the next time you sign on.");
		return true;
	}

	public boolean save() {
		core.setProfile(profileArea.getText());
		setChanged(false);
		return true;
	}

	private void setChanged(boolean changed) {
		this.changed = changed;
		// Only a change is passed on; clearing the flag after a save or reload leaves the
		// listener's state alone.
		if (changed)
			changeListener.setChanged(true);
	}

	public void setValues() {
		profileArea.setText(Oscar.config.getValueDefault(LocateCore.LOCATE_KEY + "." + LocateCore.PROFILE_KEY, ""));
		setChanged(false);
	}

	/**
	 * Drops every reference, so save or setValues after this would meet a null profileArea or
	 * core.
	 */
	public void removeNotify() {
		removeAll();
		core = null;
		changeListener = null;
		profileArea = null;
		setLayout(null);
		super.removeNotify();
	}
}

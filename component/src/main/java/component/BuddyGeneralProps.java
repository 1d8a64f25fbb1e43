/*
 * Presents buddy-list preferences as a one-column sheet of checkboxes: two for sign-on and
 * sign-off sounds and four for the icons shown in buddy rows. setValues loads their states from
 * BuddyCore and clears the changed flag. Any toggle sets the flag and notifies the ChangeListener.
 * save writes each state as "true" or "false" into core.buddyListPrefs under the same keys that
 * BuddyDisplay reads, persists them with savePreferences and clears the flag.
 */
package component;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.PropertySheet;

class BuddyGeneralProps extends PropertySheet implements ItemListener {

	private BuddyCore core;
	private ChangeListener changeListener;
	private boolean changed = false;

	private ACheckbox soundSignOnCheck, soundSignOffCheck;
	private ACheckbox classCheck, evilCheck, idleCheck, signonCheck;

	/**
	 * Ends with setValues, so the boxes start from the stored preferences and the sheet starts
	 * unchanged.
	 */
	public BuddyGeneralProps(BuddyCore core, ChangeListener changeListener) {
		this.core = core;
		this.changeListener = changeListener;

		// Zero rows with one column lets the grid grow one row for each added label or checkbox.
		setLayout(new GridLayout(0, 1));

		add(new ImageLabel("Sounds:", 2));

		add(soundSignOnCheck = new ACheckbox("Play sound when buddies sign on.", false, 10));
		soundSignOnCheck.addItemListener(this);
		add(soundSignOffCheck = new ACheckbox("Play sound when buddies sign off.", false, 10));
		soundSignOffCheck.addItemListener(this);

		add(new ImageLabel("Show Icons:", 2));

		add(classCheck = new ACheckbox("Class", false, 10));
		classCheck.addItemListener(this);
		add(evilCheck = new ACheckbox("Warnings", false, 10));
		evilCheck.addItemListener(this);
		add(idleCheck = new ACheckbox("Idle Time", false, 10));
		idleCheck.addItemListener(this);
		add(signonCheck = new ACheckbox("Signon Time", false, 10));
		signonCheck.addItemListener(this);

		setValues();
	}

	// Event Handler:
	public void itemStateChanged(ItemEvent ie) {
		// Any toggle counts as a change, even one that returns a box to its stored state.
		setChanged(true);
	}

	public boolean changed() {
		return changed;
	}

	public boolean help() {
		ChoiceUI.newChoiceUI("Buddy Preferences Setup Help",
				"Check the checkboxes under the \"Sounds\" heading to play sounds when " +
				"your buddies log in and out. " +
				"Check the checkboxes under the \"Show Icons\" heading to show the specified icons " +
				"in your buddy list.");
		return true;
	}

	/**
	 * Removes the children and drops every reference; save and setValues read these fields, so
	 * neither can run afterwards.
	 */
	public void removeNotify() {
		removeAll();
		core = null;
		changeListener = null;
		soundSignOnCheck = null;
		soundSignOffCheck = null;
		classCheck = null;
		evilCheck = null;
		idleCheck = null;
		signonCheck = null;
		setLayout(null);
		super.removeNotify();
	}

	public boolean save() {
		// String.valueOf turns each box state into the string "true" or "false".
		core.buddyListPrefs.setValue(BuddyCore.SOUND_LOGON, String.valueOf(soundSignOnCheck
				.getState()));
		core.buddyListPrefs.setValue(BuddyCore.SOUND_LOGOFF, String.valueOf(soundSignOffCheck
				.getState()));
		core.buddyListPrefs.setValue(BuddyCore.SHOW_CLASS, String.valueOf(classCheck.getState()));
		core.buddyListPrefs.setValue(BuddyCore.SHOW_EVIL, String.valueOf(evilCheck.getState()));
		core.buddyListPrefs.setValue(BuddyCore.SHOW_IDLE_TIME, String.valueOf(idleCheck.getState()));
		core.buddyListPrefs.setValue(BuddyCore.SHOW_SIGNON_TIME, String.valueOf(signonCheck
				.getState()));
		core.savePreferences();
		setChanged(false);
		return true;
	}

	/**
	 * Only a true value is forwarded; clearing the flag after save or setValues does not reset the
	 * listener.
	 */
	private void setChanged(boolean changed) {
		this.changed = changed;
		if (changed) {
			changeListener.setChanged(true);
		}
	}

	/**
	 * SOUND_LOGON, SOUND_LOGOFF and SHOW_CLASS are read with true as the second argument and the
	 * icon flags with false, the same pairing BuddyDisplay uses. Loading ends with the flag
	 * cleared, since loading is not a user change.
	 */
	public void setValues() {
		soundSignOnCheck.setState(core.getValue(BuddyCore.SOUND_LOGON, true));
		soundSignOffCheck.setState(core.getValue(BuddyCore.SOUND_LOGOFF, true));
		classCheck.setState(core.getValue(BuddyCore.SHOW_CLASS, true));
		evilCheck.setState(core.getValue(BuddyCore.SHOW_EVIL, false));
		idleCheck.setState(core.getValue(BuddyCore.SHOW_IDLE_TIME, false));
		signonCheck.setState(core.getValue(BuddyCore.SHOW_SIGNON_TIME, false));
		setChanged(false);
	}

}

/*
 * Builds a privacy settings sheet that keeps two publishing options in the local "Privacy" config
 * bindings and an email-lookup registration status on the server through the admin tool. The
 * constructor lays out the widgets, registers with the admin tool, applies the online state and
 * loads the current values. Any checkbox toggle marks the sheet changed and notifies the outer
 * change listener. save() writes the local flags, sends a registration change when one radio is
 * selected, and calls the privacy sender. Server errors arrive through the admin callbacks and are
 * shown in dialogs.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import main.AdminConstants;
import main.Oscar;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.ChangeListener;
import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;
import uiutil.UrlViewer;

import util.KeyBindings;

public
class PrivacyProps extends PropertySheet
	implements AdminConstants, AdminUIListener,
	ChoiceListener, ChangeListener, ItemListener {
	private static final String MODULE = "PrivacyProps";

	private Tools tools;
	/**
	 * Looked up under "tool.admin" and registered as a listener in the constructor; removeNotify
	 * unregisters it and clears the reference.
	 */
	private AdminTool admin;

	/**
	 * Told only when the sheet becomes dirty, never when it is reset to clean.
	 */
	private ChangeListener changeListener;
	private boolean changed = false;

	private ACheckbox publishIdleCheck, publishMemberCheck;
	private Label registrationLabel;
	/**
	 * All three share one checkbox group, so at most one is selected; all three can be clear while
	 * the server status is unknown.
	 */
	private ACheckbox showFullCheck, showSomeCheck, showNoneCheck;

	public PrivacyProps(Tools tools, ChangeListener changeListener) {
		this.tools = tools;
		admin = (AdminTool)tools.get("tool.admin");
		admin.addAdminUIListener(this);
		this.changeListener = changeListener;

		setLayout(new BorderLayout());

		// empty space at the top and on the left
		add("North", new Spacer());
		add("West", new Spacer());

		Container c;
		add("Center", c = new TransparentPanel(new BorderLayout()));

		Container c2;
		c.add("North", c2 = new TransparentPanel(new BorderLayout()));
		c2.add("North", new Label("Allow other members to see...", Label.LEFT));
		c2.add("West", new Spacer());

		Container c3;
		c2.add("Center", c3 = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
		c3.add(publishIdleCheck = new ACheckbox("How long I've been idle"));
		publishIdleCheck.addItemListener(this);
		c3.add(publishMemberCheck = new ACheckbox("When I became a member"));
		publishMemberCheck.addItemListener(this);
		c3.add(new Spacer());

		c.add("Center", c2 = new TransparentPanel(new BorderLayout()));
		c2.add("North", c3 = new TransparentPanel(new BorderLayout()));
		c3.add("North", registrationLabel = new Label("When members look me up by email address..."));
		c3.add("West", new Spacer());

		Container c4;
		c3.add("Center", c4 = new TransparentPanel(new GridLayout(0, 1, 0, 0)));
		ACheckboxGroup checkGroup = new ACheckboxGroup();
		c4.add(showFullCheck = new ACheckbox("Show members my nickname", checkGroup, false));
		showFullCheck.addItemListener(this);
		c4.add(showSomeCheck = new ACheckbox("Show members only that I'm a member", checkGroup, false));
		showSomeCheck.addItemListener(this);
		c4.add(showNoneCheck = new ACheckbox("Don't reveal my nickname or membership", checkGroup, false));
		showNoneCheck.addItemListener(this);
		c2.add("Center", new Spacer());

		// Runs before setValues so the label and radio state match the online state before any
		// status request is made.
		setEnabled(Oscar.mainTool.getEnabled());
		setValues();
	}

	/**
	 * Every item event from any of the five boxes marks the sheet dirty; there is no check of
	 * which box changed.
	 */
	public void itemStateChanged(ItemEvent e) {
		setChanged(true);
	}

	public
	boolean changed() {
		return changed;
	}

	public
	boolean help() {
		ChoiceUI.newChoiceUI(
			"Privacy Setup Help",
			"This is where you control access to some of the " +
			"information other members know about you online. " +
			"Publishing your idle time is useful as it lets others " +
			"know when you've stepped away from your computer so they'll " +
			"know you are not reachable. Publishing the date you became " +
			"a member boosts your credibility by showing you are an established member. " +
			"Other members may look you up if they know your email address. " +
			"You may control whether to reveal your nickname, only the fact that " +
			"you are a member or nothing about your membership by selecting " +
			"the corresponding checkbox. You must be online to change this setting.");
		return true;
	}

	/**
	 * Unregisters from the admin tool before dropping widget references, so no admin callback
	 * reaches a sheet whose fields are null.
	 */
	public
	void removeNotify() {
		removeAll();
		tools = null;
		if (admin != null) {
			admin.removeAdminUIListener(this);
			admin = null;
		}
		changeListener = null;
		publishIdleCheck = null;
		publishMemberCheck = null;
		registrationLabel = null;
		showFullCheck = null;
		showSomeCheck = null;
		showNoneCheck = null;
		super.removeNotify();
	}

	/**
	 * Local flags are written first, then the radio choice; if no radio is selected, no
	 * registration change is sent.
	 */
	public boolean save() {
		// save local info
		KeyBindings b = Oscar.config.getKeyBindings("Privacy");
		if (b == null) {
			b = Oscar.config.addKeyBindings("Privacy");
		}
		// Stored as the text "true" or "false", which setValues reads back case-insensitively.
		b.setValue("publishIdleTime", "" + publishIdleCheck.getState());
		b.setValue("publishMemberSince", "" + publishMemberCheck.getState());

		// save remote info
		if (showFullCheck.getState()) {
			admin.changeRegistrationStatus(ADMIN_REGIS_FULL);
		} else if (showSomeCheck.getState()) {
			admin.changeRegistrationStatus(ADMIN_REGIS_LIMITED);
		} else if (showNoneCheck.getState()) {
			admin.changeRegistrationStatus(ADMIN_REGIS_NONE);
		}

		// Called on every save, even when only the local flags changed.
		Oscar.permit.sendPrivacy();
		// Reset after the save calls, so the sheet stays dirty if one of them throws.
		setChanged(false);
		return true;
	}

	/**
	 * Passing false clears only this sheet's flag; the outer listener keeps whatever dirty state
	 * it has.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		if (changed) {
			changeListener.setChanged(true);
		}
	}

	/**
	 * Only the registration label and the three radios follow the online state; the idle and
	 * member boxes stay usable offline.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled) {
			registrationLabel.setText("When members look me up by email address...");
		} else {
			registrationLabel.setText("Change registration status (You must be online)");
		}
		showFullCheck.setEnabled(enabled);
		showSomeCheck.setEnabled(enabled);
		showNoneCheck.setEnabled(enabled);
	}

	/**
	 * Reloads every control from stored state and ends clean, so a load is never reported as a
	 * user change.
	 */
	public void setValues() {
		KeyBindings b = Oscar.config.getKeyBindings("Privacy");
		if (b == null) {
			b = Oscar.config.addKeyBindings("Privacy");
		}
		String v;
		v = b.getValue("publishIdleTime");
		// A missing key counts as true, so both options default to published; any other text, for
		// example "no", gives false.
		if (v == null || v.equalsIgnoreCase("true")) {
			publishIdleCheck.setState(true);
		} else {
			publishIdleCheck.setState(false);
		}
		v = b.getValue("publishMemberSince");
		if (v == null || v.equalsIgnoreCase("true")) {
			publishMemberCheck.setState(true);
		} else {
			publishMemberCheck.setState(false);
		}
		// -1 marks an unknown status: the radios are cleared and, when online, a request is sent
		// to the server.
		if (Oscar.registrationStatus == -1) {
			showFullCheck.setState(false);
			showSomeCheck.setState(false);
			showNoneCheck.setState(false);
			if (Oscar.mainTool.getEnabled()) {
				admin.requestRegistrationStatus();
			}
		} else {
			setRegistrationStatus(Oscar.registrationStatus);
		}
		// Runs after the setState calls so the sheet starts clean.
		setChanged(false);
	}

	public void setNickname(String nickname) {}

	public void setEmailAddress(String emailAddress) {}

	/**
	 * Fills the group only when all three radios are clear, so a user's selection is never
	 * replaced by a server value.
	 */
	public void setRegistrationStatus(int registrationStatus) {
		if (showFullCheck.getState() || showSomeCheck.getState() || showNoneCheck.getState()) {
			// a radio button is set, don't overwrite
			return;
		}
		// The box is chosen from Oscar.registrationStatus; a value matching none of the three
		// constants leaves the group clear.
		if (Oscar.registrationStatus == ADMIN_REGIS_LIMITED) {
			showSomeCheck.setState(true);
		} else if (Oscar.registrationStatus == ADMIN_REGIS_NONE) {
			showNoneCheck.setState(true);
		} else if (Oscar.registrationStatus == ADMIN_REGIS_FULL) {
			showFullCheck.setState(true);
		}
	}

	public void error(int type, String errMsg, String userStr) {
		// Only the registration request is handled. A lookup failure also disables the options
		// and swaps in the "must be online" label.
		if (type == ADMIN_REQ_REGISTRATION) {
			ChoiceUI.newChoiceUI(this, 0, userStr, "Server Request",
				new StringBuffer("Unable to determine your registration status due to ").
				append(errMsg).append(".").toString(),
				"OK", "More Info", null, Oscar.WARNING_SOUND);
			setEnabled(false);
		}
	}

	public void changeSuccessful(int type, Object o) {}

	/**
	 * Unlike error(), a failed change only shows a dialog and leaves the radios enabled.
	 */
	public void changeFailed(int type, String errMsg, String userStr) {
		if (type == ADMIN_REQ_REGISTRATION) {
			ChoiceUI.newChoiceUI(this, 0, userStr, "Privacy Change",
				new StringBuffer("The server failed to process your request " +
				"to change your registration status due to ").append(errMsg).
				append(". Please try again later.").toString(),
				"OK", "More Info", null, Oscar.WARNING_SOUND);
		}
	}

	public void choiceMade(int id, int returnCode, Object returnContext) {
		// "More Info" opens the URL passed as the choice context
		if (returnCode == 1) {
			new UrlViewer((String)returnContext);
		}
	}
}

/*
 * A form that lets the user re-format the screen name. The field starts with reqString or
 * Oscar.nickname. requestChange sends the text through admin.changeNickname only when
 * Oscar.validateNickname accepts it and it normalizes to the same name as the current one;
 * otherwise it shows a warning and returns.
 */
package component;

import java.awt.FlowLayout;
import java.awt.TextField;

import main.AdminConstants;
import main.Nickname;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/**
 * Formats the screen name: only its capitals and spaces may change.
 */
public class AdminNicknameUI extends AdminUI {
	private TextField nicknameField;

	public AdminNicknameUI(AdminTool admin, String reqString) {
		super("Screen Name", "You may change how your screen name is capitalized and spaced.");
		TransparentPanel p = new TransparentPanel(new FlowLayout());
		p.add(new ImageLabel("Screen Name:", 3));
		p.add(nicknameField = new TextField((reqString != null) ? reqString : Oscar.nickname, 16));
		nicknameField.addTextListener(this);
		open(admin, AdminConstants.ADMIN_REQ_NICKNAME, p);
	}

	public void requestChange(boolean warnSavePassword) {
		String nickname = nicknameField.getText();
		// Both sides go through Nickname.normalize, so any difference that normalize removes is
		// accepted. Any other change, or a name validateNickname rejects, gets the warning naming
		// the current screen name.
		if (Oscar.validateNickname(nickname) == null
				|| !Nickname.normalize(nickname).equals(Nickname.normalize(Oscar.nickname))) {
			ChoiceUI.newChoiceUI(getTitle(), "The new format must be a valid screen name "
					+ "that differs from " + Oscar.nickname + " only in capitals and spaces.",
					Oscar.WARNING_SOUND);
			return;
		}
		// requesting runs before the change request is sent, as in the e-mail and password forms.
		requesting(warnSavePassword);
		admin.changeNickname(nickname);
	}

	protected String changedString(Object newValue) {
		return "Your screen name is now " + newValue + ".";
	}
}

/*
 * A three-field password form. requestChange checks the new password with Oscar.validatePassword
 * and then against its confirmation. It shows the first failure as a warning and returns;
 * otherwise it sends the current and new passwords through admin.changePassword. changedString
 * ignores its argument, so the password never appears in the message.
 */
package component;

import java.awt.GridLayout;

import main.AdminConstants;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.PasswordField;
import uiutil.TransparentPanel;

/**
 * Changes the password: the current one, and the new one typed twice.
 */
public class AdminPasswordUI extends AdminUI {
	private PasswordField currentField, newField, confirmField;

	public AdminPasswordUI(AdminTool admin) {
		super("Password", "Enter your current password, then the new password twice.");
		TransparentPanel p = new TransparentPanel(new GridLayout(0, 2));
		p.add(new ImageLabel("Current Password:", 3));
		p.add(currentField = new PasswordField(16));
		p.add(new ImageLabel("New Password:", 3));
		p.add(newField = new PasswordField(16));
		p.add(new ImageLabel("Confirm New Password:", 3));
		p.add(confirmField = new PasswordField(16));
		currentField.addTextListener(this);
		newField.addTextListener(this);
		confirmField.addTextListener(this);
		// All three fields echo '*' in place of the typed characters.
		currentField.setEchoChar('*');
		newField.setEchoChar('*');
		confirmField.setEchoChar('*');
		open(admin, AdminConstants.ADMIN_REQ_PASSWORD, p);
	}

	public void requestChange(boolean warnSavePassword) {
		String password = newField.getPassword();
		// message stays null only when both checks pass. The length check comes first, so a
		// password that is too short and also differs from its confirmation reports only the
		// length problem.
		String message = null;
		if (!Oscar.validatePassword(password))
			message = "A password must be 4 to 16 characters long.";
		else if (!password.equals(confirmField.getPassword()))
			message = "The new password and its confirmation differ.";
		if (message != null) {
			ChoiceUI.newChoiceUI(getTitle(), message, Oscar.WARNING_SOUND);
			return;
		}
		requesting(warnSavePassword);
		// The current password is read only here, at send time; no local check looks at it.
		admin.changePassword(currentField.getPassword(), password);
	}

	protected String changedString(Object newValue) {
		return "Your password has been changed.";
	}
}

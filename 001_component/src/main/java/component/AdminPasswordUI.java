package component;

import java.awt.GridLayout;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.PasswordField;
import uiutil.TransparentPanel;

/**
 * Changes the password: the current one, and the new one typed twice.
 */
public class AdminPasswordUI extends AdminUI implements AdminUIListener, TextListener {
	private AdminTool admin;
	/** OK was pressed: the window closes once the change is made */
	private boolean close;
	private PasswordField currentField, newField, confirmField;

	public AdminPasswordUI(AdminTool admin) {
		super("Password", "Enter your current password, then the new password twice.");
		this.admin = admin;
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
		currentField.setEchoChar('*');
		newField.setEchoChar('*');
		confirmField.setEchoChar('*');
		setContents(p);
		admin.addAdminUIListener(this);
		setVisible(true);
	}

	public void requestChange(boolean warnSavePassword) {
		String password = newField.getPassword();
		String message = null;
		if (!Oscar.validatePassword(password))
			message = "A password must be 4 to 16 characters long.";
		else if (!password.equals(confirmField.getPassword()))
			message = "The new password and its confirmation differ.";
		if (message != null) {
			ChoiceUI.newChoiceUI(getTitle(), message, Oscar.WARNING_SOUND);
			return;
		}
		close = warnSavePassword;
		setStatus(STATUS_WAITING, AdminTool.REQUESTING_STRING);
		admin.changePassword(currentField.getPassword(), password);
	}

	public void textValueChanged(TextEvent e) {
		setChanged(true);
	}

	public void setNickname(String nickname) {}

	public void setEmailAddress(String emailAddress) {}

	public void setRegistrationStatus(int registrationStatus) {}

	public void error(int item, String errorString, String errorUrl) {
		changeFailed(item, errorString, errorUrl);
	}

	public void changeSuccessful(int item, Object newValue) {
		if (item == 1) {
			setStatus(STATUS_SUCCESS, "Your password has been changed.");
			setChanged(false);
			if (close)
				dispose();
		}
	}

	public void changeFailed(int item, String errorString, String errorUrl) {
		if (item == 1)
			setStatus(STATUS_FAILURE, errorString, errorUrl);
	}

	public void removeNotify() {
		admin.removeAdminUIListener(this);
		super.removeNotify();
	}
}

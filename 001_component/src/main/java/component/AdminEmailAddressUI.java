package component;

import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/**
 * Changes the e-mail address registered for the screen name.
 */
public class AdminEmailAddressUI extends AdminUI implements AdminUIListener, TextListener {
	private AdminTool admin;
	/** OK was pressed: the window closes once the change is made */
	private boolean close;
	private TextField emailField;

	public AdminEmailAddressUI(AdminTool admin, String reqString) {
		super("E-Mail Address", "Enter the e-mail address to register for your screen name.");
		this.admin = admin;
		TransparentPanel p = new TransparentPanel(new FlowLayout());
		p.add(new ImageLabel("E-Mail Address:", 3));
		p.add(emailField = new TextField((reqString != null) ? reqString : Oscar.emailAddress, 24));
		emailField.addTextListener(this);
		setContents(p);
		admin.addAdminUIListener(this);
		setVisible(true);
	}

	public void requestChange(boolean warnSavePassword) {
		String address = emailField.getText();
		if (address.indexOf('@') == -1) {
			ChoiceUI.newChoiceUI(getTitle(), "Please enter a valid e-mail address.",
					Oscar.WARNING_SOUND);
			return;
		}
		close = warnSavePassword;
		setStatus(STATUS_WAITING, AdminTool.REQUESTING_STRING);
		admin.changeEmailAddress(address);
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
		if (item == 2) {
			setStatus(STATUS_SUCCESS, "Your e-mail address is now " + newValue + ".");
			setChanged(false);
			if (close)
				dispose();
		}
	}

	public void changeFailed(int item, String errorString, String errorUrl) {
		if (item == 2)
			setStatus(STATUS_FAILURE, errorString, errorUrl);
	}

	public void removeNotify() {
		admin.removeAdminUIListener(this);
		super.removeNotify();
	}
}

package component;

import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import main.Nickname;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/**
 * Formats the screen name: only its capitals and spaces may change.
 */
public class AdminNicknameUI extends AdminUI implements AdminUIListener, TextListener {
	private AdminTool admin;
	/** OK was pressed: the window closes once the change is made */
	private boolean close;
	private TextField nicknameField;

	public AdminNicknameUI(AdminTool admin, String reqString) {
		super("Screen Name", "You may change how your screen name is capitalized and spaced.");
		this.admin = admin;
		TransparentPanel p = new TransparentPanel(new FlowLayout());
		p.add(new ImageLabel("Screen Name:", 3));
		p.add(nicknameField = new TextField((reqString != null) ? reqString : Oscar.nickname, 16));
		nicknameField.addTextListener(this);
		setContents(p);
		admin.addAdminUIListener(this);
		setVisible(true);
	}

	public void requestChange(boolean warnSavePassword) {
		String nickname = nicknameField.getText();
		if (Oscar.validateNickname(nickname) == null
				|| !Nickname.normalize(nickname).equals(Nickname.normalize(Oscar.nickname))) {
			ChoiceUI.newChoiceUI(getTitle(), "The new format must be a valid screen name "
					+ "that differs from " + Oscar.nickname + " only in capitals and spaces.",
					Oscar.WARNING_SOUND);
			return;
		}
		close = warnSavePassword;
		setStatus(STATUS_WAITING, AdminTool.REQUESTING_STRING);
		admin.changeNickname(nickname);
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
		if (item == 0) {
			setStatus(STATUS_SUCCESS, "Your screen name is now " + newValue + ".");
			setChanged(false);
			if (close)
				dispose();
		}
	}

	public void changeFailed(int item, String errorString, String errorUrl) {
		if (item == 0)
			setStatus(STATUS_FAILURE, errorString, errorUrl);
	}

	public void removeNotify() {
		admin.removeAdminUIListener(this);
		super.removeNotify();
	}
}

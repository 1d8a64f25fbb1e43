/*
 * A form with one text field for the e-mail address. requestChange refuses text without '@' with a
 * warning and returns; otherwise it calls requesting and then admin.changeEmailAddress, and
 * changedString words the success message from the new value.
 */
package component;

import java.awt.FlowLayout;
import java.awt.TextField;

import main.AdminConstants;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/**
 * Changes the e-mail address registered for the screen name.
 */
public class AdminEmailAddressUI extends AdminUI {
	private TextField emailField;

	public AdminEmailAddressUI(AdminTool admin, String reqString) {
		super("E-Mail Address", "Enter the e-mail address to register for your screen name.");
		TransparentPanel p = new TransparentPanel(new FlowLayout());
		p.add(new ImageLabel("E-Mail Address:", 3));
		// A non-null reqString takes precedence over Oscar.emailAddress as the starting text.
		p.add(emailField = new TextField((reqString != null) ? reqString : Oscar.emailAddress, 24));
		emailField.addTextListener(this);
		open(admin, AdminConstants.ADMIN_REQ_EMAIL, p);
	}

	public void requestChange(boolean warnSavePassword) {
		String address = emailField.getText();
		// Only the presence of '@' is checked: 'a@' passes, while 'abc' gets the warning and no
		// request is sent.
		if (address.indexOf('@') == -1) {
			ChoiceUI.newChoiceUI(getTitle(), "Please enter a valid e-mail address.",
					Oscar.WARNING_SOUND);
			return;
		}
		requesting(warnSavePassword);
		admin.changeEmailAddress(address);
	}

	protected String changedString(Object newValue) {
		return "Your e-mail address is now " + newValue + ".";
	}
}

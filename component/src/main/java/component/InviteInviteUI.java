/*
 * Takes an e-mail address and a message, checks them, and sends the invitation through MainTool
 * tagged with a new Date. The window listens for answers and changes its status only for the
 * answer or expiry carrying that same Date. While an answer is awaited, no second invitation can
 * be sent. removeNotify unregisters the listener.
 */
package component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.TransparentPanel;

/** A window for inviting a friend by e-mail to sign on */
public class InviteInviteUI extends InviteUI implements InviteUIListener {
	private MainTool invite;
	private TextField emailField;
	private TextArea messageArea;
	/** the Date of the invitation waiting for an answer, or null */
	private Object userReqId;
	private static String ACTION_LABEL = "Send";

	public InviteInviteUI(MainTool invite) {
		super("Sign on a Friend", "Enter your friend's e-mail address and a message to invite "
				+ "your friend to " + Oscar.FULL_NAME + ".", ACTION_LABEL);
		this.invite = invite;
		TransparentPanel middle = new TransparentPanel(new BorderLayout());
		TransparentPanel p = new TransparentPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new ImageLabel("E-Mail Address:", 3));
		p.add(emailField = new TextField(24));
		middle.add("North", p);
		middle.add("Center", messageArea = new TextArea("", 5, 40, TextArea.SCROLLBARS_VERTICAL_ONLY));
		setContents(middle);
		invite.addInviteUIListener(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		Object source = e.getSource();
		if (source instanceof OscarLabelButton
				&& ((OscarLabelButton)source).getLabel().equals(ACTION_LABEL) && userReqId == null) {
			String email = emailField.getText();
			String text = messageArea.getText();
			if (email.length() <= 7 || email.indexOf('@') == -1) {
				ChoiceUI.newChoiceUI("Alert", "Please enter a valid email address.",
						Oscar.WARNING_SOUND);
			} else if (text.length() > invite.getMaximumInviteLength()) {
				ChoiceUI.newChoiceUI("Alert", "Your message is longer than "
						+ invite.getMaximumInviteLength() + " characters.", Oscar.WARNING_SOUND);
			} else {
				// The Date object itself is the request id, compared with equals in the answers,
				// so replies to requests from other windows fall through the checks.
				userReqId = new Date();
				setStatus(STATUS_WAITING, "Sending the invitation to " + email + "...");
				invite.sendInvitation(email, text, userReqId);
			}
		}
	}

	public void invitationSent(String email, Object reqId) {
		if (userReqId != null && userReqId.equals(reqId)) {
			// Clearing the id lets the user send another invitation from this window.
			userReqId = null;
			setStatus(STATUS_SUCCESS, "Your invitation has been sent.");
		}
	}

	public void requestExpired(Object reqId) {
		if (userReqId != null && userReqId.equals(reqId)) {
			userReqId = null;
			setStatus(STATUS_FAILURE, "The server did not respond.");
		}
	}

	/**
	 * E-mail look-up answers don't concern invitations and are ignored here.
	 */
	public void notAMember(String email, Object reqId) {}

	public void isMemberButDeclinesToRevealNickname(String email, Object reqId) {}

	public void setNicknamesForEmail(String email, Vector nicknames, Object reqId) {}

	public void removeNotify() {
		// Nulling invite after unregistering makes a repeated removeNotify skip this step.
		if (invite != null) {
			invite.removeInviteUIListener(this);
			invite = null;
		}
		super.removeNotify();
	}
}

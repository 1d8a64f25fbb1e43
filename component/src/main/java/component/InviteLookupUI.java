package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Date;
import java.util.Vector;

import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.Spacer;
import uiutil.TransparentPanel;

/** A window for finding a buddy's nickname by e-mail address */
public class InviteLookupUI
	extends InviteUI
	implements ActionListener,
	   ComponentListener,
	   InviteUIListener,
	   TextListener
{
	/** the tool that performs the lookup */
	private MainTool invite;
	/** the email address to look up */
	private TextField emailField;
	/** Identifier for 'result' callbacks -- null when we are not waiting for a result */
	private Object userReqId;

	/** symbolic name for the 'Find' button */
	private static String ACTION_LABEL = "Find";
	
	/**
	 * Create a window where the user enterns the email of the buddy to lookup
	 */
	public InviteLookupUI(MainTool invite) {
		super(
			"Find a Buddy",
			IUtil.format(
				new StringBuffer("To find a buddy's name on ").
					append(Oscar.FULL_NAME).
					append(", enter that person's e-mail address below.").
					toString(),
				60
			),
			ACTION_LABEL
		);
		setHelp(
			new StringBuffer("When someone becomes a member of ").
				append(Oscar.FULL_NAME).
				append(", that person chooses a nickname and registers an e-mail ").
				append("address. Thus, if you know a friend's e-mail address, ").
				append("you may find your friend's nickname by using 'Find a Buddy'.").
				toString()
		);
	
		this.invite = invite;
		userReqId = null;

		TransparentPanel middle = new TransparentPanel(new BorderLayout());
		middle.add("West", new Spacer());
		Container p;
		middle.add("Center", p = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)));
		p.add(new ImageLabel("Email Address:", 3));
		p.add(emailField = new TextField(24));
		middle.add("East", new Spacer());
	
		emailField.addActionListener(this);
		emailField.addComponentListener(this);
		emailField.addTextListener(this);
	
		setContents(middle);
	
		// Lookup results arrive through the InviteUIListener callbacks below, matched by reqId.
		this.invite.addInviteUIListener(this);
	
		setVisible(true);
	}

	/**
	 * Listen for button events for starting the lookup
	 */
	public void actionPerformed(ActionEvent e) {
		// The base class handles Help and Cancel first; only Enter in the field or the Find button
		// starts a lookup.
		super.actionPerformed(e);
	
		Object source = e.getSource();
	
		// trigger the lookup if the user hits ENTER
		// in the emailField or clicks the action button
		if (
			(
				source.equals(emailField) ||
				(	source instanceof OscarLabelButton &&
					((OscarLabelButton)source).getLabel().equals(ACTION_LABEL)
				)
			) &&
			userReqId == null
		) {
			// A fresh Date is the token for this lookup. Only callbacks carrying an equal reqId
			// are acted on, and a non-null token blocks further Enter or Find presses until a
			// reply or expiry clears it.
			userReqId = new Date();
			String email = emailField.getText();
			if (
				email != null &&
				email.length() > 7 && // require a minimum length
				email.indexOf('@') != -1 // make sure there is an '@'
			) {
				setStatus(
					STATUS_WAITING,
					new StringBuffer("Looking up ").
						append(email).
						append("...").
						toString()
				);
				invite.lookupBuddy(email, userReqId);
			}
			else {
				// Validation failed after the token was set, so clear it here; otherwise the
				// window would ignore every later attempt.
				userReqId = null;
				ChoiceUI.newChoiceUI(			
					"Alert",
					"Please enter a valid email address.",
					Oscar.WARNING_SOUND
				);
			}
		}
	}
	
	/**
	 * message Object componentHidden(e)
	 */
	public void componentHidden(ComponentEvent e) {
	};
	
	/**
	 * message Object componentMoved(e)
	 */
	public void componentMoved(ComponentEvent e) {
	};
	
	/**
	 * message Object componentResized(e)
	 */
	public void componentResized(ComponentEvent e) {
		// The field is resized when it is laid out, so this gives it focus once the window
		// appears.
		emailField.requestFocus();
	}
	
	/**
	 * message Object componentShown(e)
	 */
	public void componentShown(ComponentEvent e) {
	};
	
	/**
	 * message Object invitationSent(String, Object)
	 */
	public void invitationSent(String email, Object reqId) {
	};
	
	/**
	 * message Object isMemberButDeclinesToRevealNickname(String, Object)
	 */
	public void isMemberButDeclinesToRevealNickname(String email, Object reqId) {
		// Replies for other requests on the same tool are ignored. Clearing the token re-enables
		// lookups and lets typing reset the status again.
		if (userReqId != null && userReqId.equals(reqId)) {
			userReqId = null;
			setStatus(STATUS_SUCCESS, "This person is a member.");
			IUtil.playSound(invite, "Save");
		}
	};
	
	/**
	 * message Object notAMember(String, Object)
	 */
	public void notAMember(String email, Object reqId) {
		if (userReqId != null && userReqId.equals(reqId)) {
			userReqId = null;
			setStatus(STATUS_SUCCESS, "This person is not a member.");
			IUtil.playSound(invite, "Save");
		}
	};
	
	/**
	 * message Object requestExpired(Object)
	 */
	public void requestExpired(Object reqId) {
		if (userReqId != null && userReqId.equals(reqId)) {
			userReqId = null;
			setStatus(STATUS_FAILURE, "The server did not respond.");
			IUtil.playSound(invite, Oscar.ERROR_SOUND);
		}
	};
	
	/**
	 * message Object setNicknamesForEmail(String, Vector, Object)
	 */
	public void setNicknamesForEmail(String email, Vector nicknames, Object reqId) {
		if (userReqId != null && userReqId.equals(reqId)) {
			userReqId = null;
			setStatus(STATUS_SUCCESS, "This person is a member.");
			IUtil.playSound(invite, "Save");
		}
	};

	/**
	 * message Object removeNotify()
	 */
	public void removeNotify() {
		// free resources
		removeAll();
		if (invite != null) {
			// Deregister so the tool no longer calls back into a closed window. The null check
			// lets this run more than once.
			invite.removeInviteUIListener(this);
			invite = null;
		}
		emailField = null;
		userReqId = null;
	
		setLayout(null);
		// Own state is cleared before the base class, whose removeNotify nulls the buttons.
		super.removeNotify();
	}

	/**
	 * message Object textValueChanged(e)
	 * clear the status as soon as the user starts typing
	 */
	public void textValueChanged(TextEvent e) {
		// While a lookup is pending, the "Looking up" status stays in place instead of being
		// cleared by typing.
		if (userReqId == null) {
			setStatus(STATUS_NORMAL, "");
		}
	}

}

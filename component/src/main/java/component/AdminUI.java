/*
 * Base frame for the admin change windows: a message at the top, a subclass panel in the center
 * and OK, Cancel and Apply buttons below. A subclass calls open() to place its panel, show the
 * window and register with AdminTool as a listener, and calls requesting() as it sends a change.
 * AdminTool's broadcasts are filtered by the item given to open(): success shows changedString and
 * may close the window, while failure or error shows the error text. removeNotify unregisters the
 * window from AdminTool.
 */
package component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import uiutil.MultiLineLabel;
import uiutil.TransparentPanel;

/**
 * Base for the admin change windows. Subclasses supply the fields via open() and send the
 * change in requestChange().
 */
public abstract class AdminUI extends StatusFrame
                              implements ActionListener, AdminUIListener, TextListener {
    public AdminUI(String displayString, String msg) {
	// The title is "Change " plus displayString, e.g. "Password" gives "Change Password".
	super("Change " + displayString);

	// dataPanel already exists here, because field initializers run after super() returns and
	// before the rest of this constructor.
	dataPanel.add("North", new MultiLineLabel(msg));

	TransparentPanel p = new TransparentPanel(new BorderLayout());
	dataPanel.add("South", p);

	TransparentPanel buttonPanel = new TransparentPanel();
	p.add("North", buttonPanel);

	buttonPanel.add(okButton = new OscarLabelButton("OK", this, buttonPanel));
	okButton.addActionListener(this);
	buttonPanel.add(cancelButton = new OscarLabelButton("Cancel", this, buttonPanel));
	cancelButton.addActionListener(this);
	buttonPanel.add(applyButton = new OscarLabelButton("Apply", this, buttonPanel));
	applyButton.addActionListener(this);

	// Apply starts disabled until a text edit sets changed.
	setChanged(false);
    }

    private TransparentPanel dataPanel = new TransparentPanel(new BorderLayout());
    private OscarLabelButton okButton;
    private OscarLabelButton cancelButton;
    private OscarLabelButton applyButton;
    private boolean changed;
    protected AdminTool admin;
    /** the AdminUIListener item this window changes */
    private int item;
    /** OK was pressed: the window closes once the change is made */
    private boolean close;


    /**
     * OK and Apply are ignored while a request is waiting. OK with no edits just closes, OK with
     * edits calls requestChange(true), and Apply calls requestChange(false) only when there are
     * edits.
     */
    public void actionPerformed(ActionEvent e) {
	super.actionPerformed(e);
	Object o = e.getSource();

	if (o.equals(okButton)) {
	    if (getStatus() != StatusFrame.STATUS_WAITING) {
		if (changed) {
		    requestChange(true);
		} else {
		    super.dispose();
		}
	    }
	} else if (o.equals(cancelButton)) {
	    super.dispose();
	} else if (o.equals(applyButton)) {
	    if ((changed) &&
		(getStatus() != StatusFrame.STATUS_WAITING)) {
		requestChange(false);
	    }
	}
    }
    
    public String getDisplayName() { return "Administration UI"; }
    public String getName() { return "admin.ui"; }

    public abstract void requestChange(boolean warnSavePassword);

    /** The status shown once the change is made. */
    protected abstract String changedString(Object newValue);

    /** Puts p in the window, shows it and follows admin's answers about item. */
    protected void open(AdminTool admin, int item, TransparentPanel p) {
	this.admin = admin;
	this.item = item;
	setContents(p);
	admin.addAdminUIListener(this);
	setVisible(true);
    }

    /** Called as the change is sent; with close the window closes once it is made. */
    protected void requesting(boolean close) {
	this.close = close;
	setStatus(STATUS_WAITING, AdminTool.REQUESTING_STRING);
    }

    public void textValueChanged(TextEvent e) {
	setChanged(true);
    }

    public void setNickname(String nickname) {}

    public void setEmailAddress(String emailAddress) {}

    public void setRegistrationStatus(int registrationStatus) {}

    /**
     * Errors take the same path as failures, so the same item filter applies.
     */
    public void error(int item, String errorString, String errorUrl) {
	changeFailed(item, errorString, errorUrl);
    }

    public void changeSuccessful(int item, Object newValue) {
	// AdminTool broadcasts to every listener, so answers about other items are ignored.
	if (item == this.item) {
	    setStatus(STATUS_SUCCESS, changedString(newValue));
	    setChanged(false);
	    if (close)
		dispose();
	}
    }

    public void changeFailed(int item, String errorString, String errorUrl) {
	if (item == this.item)
	    setStatus(STATUS_FAILURE, errorString, errorUrl);
    }
    
    public void removeNotify() {
        // admin is set only in open(), and unregistering keeps AdminTool from notifying a closed
        // window.
        admin.removeAdminUIListener(this);
        removeAll();
        okButton = null;
        cancelButton = null;
        applyButton = null;
        setLayout(null);
        super.removeNotify();
    }

    public void setChanged(boolean changed) {
	this.changed = changed;
	// Apply is enabled exactly while there are unsaved edits.
	applyButton.setEnabled(changed);
    }

    public void setContents(TransparentPanel p) {
	// The subclass panel sits in the center, between the message and the buttons.
	dataPanel.add("Center", p);
	super.setContents(dataPanel);
    }
}

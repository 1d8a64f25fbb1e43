package component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uiutil.MultiLineLabel;
import uiutil.TransparentPanel;

/**
 * Base for the admin change windows. Subclasses supply the fields via setContents() and send the
 * change in requestChange().
 */
public abstract class AdminUI extends StatusFrame
                              implements ActionListener {
    public AdminUI(String displayString, String msg) {
	// dataPanel is a field initializer, so it already exists when the constructor body below runs.
	super("Change " + displayString);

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

	// Must come after applyButton is created, because setChanged() enables or disables it.
	setChanged(false);
    }

    private TransparentPanel dataPanel = new TransparentPanel(new BorderLayout());
    private OscarLabelButton okButton;
    private OscarLabelButton cancelButton;
    private OscarLabelButton applyButton;
    private boolean changed;


    /**
     * OK and Apply do nothing while a request is waiting. OK with no changes just closes the
     * window. Cancel always closes the window, even mid-request.
     */
    public void actionPerformed(ActionEvent e) {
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
    
    public void removeNotify() {
        removeAll();
        okButton = null;
        cancelButton = null;
        applyButton = null;
        setLayout(null);
        super.removeNotify();
    }

    public void setChanged(boolean changed) {
	this.changed = changed;
	applyButton.setEnabled(changed);
    }

    public void setContents(TransparentPanel p) {
	dataPanel.add("Center", p);
	super.setContents(dataPanel);
    }
}

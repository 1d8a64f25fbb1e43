package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uiutil.ChoiceUI;
import uiutil.HorizontalRule;
import uiutil.MultiLineLabel;
import uiutil.TransparentPanel;

/**
 * A base class for a StatusFrame for user input.
 */
public class InviteUI
	extends StatusFrame
	implements ActionListener
{
	/** used for access to UIPack resources */
	private static final String[] UIPACK_NAMES = {
		"tool.inviteui"
	};
	
	/** title for the help window */
	private String helpTitle;
	/** text help when user clicks 'Help' */
	private String helpText;
	/** data list panel which holds the user input controls */
	private TransparentPanel dataPanel;
	
	/** 'Help' button */
	private OscarLabelButton helpButton;
	/** the action ('ok') button */
	private OscarLabelButton actionButton;
	/** 'Cancel' button */
	private OscarLabelButton cancelButton;
	
	/**
	 * Create a window for user input.
	 * @param title title bar for the window
	 * @param labelText description for the data input boxes
	 * @param actionButtonLabel label for the 'ok' button
	 */
	public InviteUI(String title, String labelText, String actionButtonLabel) {
		super(title);
		
		// String.valueOf turns a null title into "null", so this never throws; "Find a Buddy"
		// gives "Find a Buddy Help".
		helpTitle = new StringBuffer(String.valueOf(title)).append(" Help").toString();
		helpText = "Help is not yet available for this area.";

		dataPanel = new TransparentPanel(new BorderLayout());
		dataPanel.add("North", new MultiLineLabel(labelText));
		
		// the button panel
		Container p;
		dataPanel.add("South", p = new TransparentPanel(new BorderLayout()));
		p.add("North", new HorizontalRule(5, 5));
		
		// the help button		
		Container left;
		p.add("West", left = new TransparentPanel(new FlowLayout()));
		left.add(helpButton = new OscarLabelButton("Help", this, left));
		helpButton.addActionListener(this);
		
		// the action button		
		Container right;
		p.add("East", right = new TransparentPanel(new FlowLayout()));
		right.add(
			actionButton =
				new OscarLabelButton(
					actionButtonLabel,
					this,
					right
				)
		);
		actionButton.addActionListener(this);
		// An empty label hides the action button, leaving only Help and Cancel. The label must not
		// be null.
		if (actionButtonLabel.length() == 0) {
			actionButton.setVisible(false);
		}
		
		// the cancel button		
		right.add(cancelButton = new OscarLabelButton("Cancel", this, right));
		cancelButton.addActionListener(this);				
	}
	
	
	/**
	 * Listen for the 'Help' and 'Cancel' events
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		
		Object source = e.getSource();
		
		if (source.equals(helpButton)) {
			ChoiceUI.newChoiceUI(helpTitle, helpText);
		}
		else if (source.equals(cancelButton)) {
			// This calls StatusFrame's dispose directly, so a dispose override in a subclass is
			// not run on Cancel.
			super.dispose();
		}
	}
	
	/**
	 * Set the text for the "Help" window
	 */
	public void setHelp(String str) {
		helpText = str;
	}
	
	/**
	 * Overide this method to control button enable/disable state
	 */
	public void setStatus(int kind) {
		// While waiting, Find and Cancel are disabled so a pending request can be neither repeated
		// nor abandoned; Help stays usable.
		actionButton.setEnabled(kind != STATUS_WAITING);
		cancelButton.setEnabled(kind != STATUS_WAITING);
		
		super.setStatus(kind);		
	}
	
	/**
	 * message Object getUIPackNames()
	 */
	public String[] getUIPackNames() {
		return UIPACK_NAMES;
	}

	/**
	 * message Object removeNotify()
	 */
	public void removeNotify() {
		// Children are removed before the fields are cleared, and the superclass runs last.
		removeAll();
		
		helpTitle = null;
		helpText = null;
		dataPanel = null;

		helpButton = null;
		actionButton = null;
		cancelButton = null;
		
		setLayout(null);
		super.removeNotify();
	}
	
	/**
	 * Set the contents of this window
	 */
	public void setContents(TransparentPanel panel) {
		// Subclass controls go in the center, between the description label and the button row.
		dataPanel.add("Center", panel);
		super.setContents(dataPanel);
	}

}

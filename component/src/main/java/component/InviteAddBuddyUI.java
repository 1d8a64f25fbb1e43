/*
 * Shows the screen names found for an e-mail address in a list where several can be picked at
 * once. Pressing the action button adds each selected name to the buddy list through the buddy
 * list tool.
 */
package component;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.util.Vector;

import main.Oscar;

import uiutil.TransparentPanel;

/** A window offering the screen names found for an e-mail address, to add to the buddy list */
public class InviteAddBuddyUI extends InviteUI {
	private static String ACTION_LABEL = "Add Buddy";
	private List nicknameList;

	public InviteAddBuddyUI(MainTool invite, String email, Vector nicknames) {
		super("Add Buddy", "These screen names belong to " + email
				+ ". Select the ones to add to your buddy list.", ACTION_LABEL);
		TransparentPanel middle = new TransparentPanel(new BorderLayout());
		middle.add("Center", nicknameList = new List(5, true));
		for (int i = 0; i < nicknames.size(); i++)
			nicknameList.add((String)nicknames.elementAt(i));
		setContents(middle);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// The superclass handles every event first; the adding below runs only for the button
		// whose label matches ACTION_LABEL.
		super.actionPerformed(e);
		Object source = e.getSource();
		if (source instanceof OscarLabelButton
				&& ((OscarLabelButton)source).getLabel().equals(ACTION_LABEL)) {
			BuddyCore buddyCore = (BuddyCore)Oscar.tools.get("tool.buddylist");
			String[] names = nicknameList.getSelectedItems();
			for (int i = 0; i < names.length; i++)
				buddyCore.addBuddy(names[i]);
			// When nothing is selected, nothing is added and the status stays unchanged.
			if (names.length > 0)
				setStatus(STATUS_SUCCESS, "Added to your buddy list.");
		}
	}
}

package component;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.ListEditor;
import uiutil.PropertySheet;

import util.KeyBindings;

/**
 * Property sheet editing the buddy lists: the groups in one list editor, the buddies of the
 * group selected there in the other. Saved to the config; the server hears of the buddies added
 * and removed.
 */
class BuddyListProps extends PropertySheet implements ChangeListener, ItemListener {

	private BuddyCore core;
	private ChangeListener changeListener;
	private boolean changed = false;

	private ListEditor groupEditor, buddyEditor;
	// the list inside the group editor: its selection picks the group shown in the buddy editor
	private List groupList;
	// group name -> Vector of its buddies, as edited
	private Hashtable groups = new Hashtable();
	private String shown;

	public BuddyListProps(BuddyCore core, ChangeListener changeListener) {
		this.core = core;
		this.changeListener = changeListener;

		setLayout(new GridLayout(1, 2, 5, 0));
		add(groupEditor = new ListEditor("Groups:", "Add", "Remove", this, null));
		groupEditor.setRemoveDefaultEntries(true);
		add(buddyEditor = new ListEditor("Buddies:", "Add", "Remove", this, core));
		buddyEditor.setRemoveDefaultEntries(true);
		groupList = findList(groupEditor);
		groupList.addItemListener(this);

		setValues();
	}

	private static List findList(Container c) {
		Component[] parts = c.getComponents();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] instanceof List)
				return (List) parts[i];
			List list = (parts[i] instanceof Container) ? findList((Container) parts[i]) : null;
			if (list != null)
				return list;
		}
		return null;
	}

	/**
	 * An edit in either editor. The groups follow the group editor; a renamed group keeps its
	 * buddies.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		if (!changed)
			return;
		if (shown != null)
			groups.put(shown, buddyEditor.getListVector());
		Vector names = groupEditor.getListVector();
		Vector gone = new Vector();
		for (Enumeration e = groups.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (!names.contains(name))
				gone.addElement(name);
		}
		for (int i = 0; i < names.size(); i++)
			if (groups.get(names.elementAt(i)) == null) {
				groups.put(names.elementAt(i), (gone.size() == 1) ? groups.get(gone.elementAt(0)) : new Vector());
				if (gone.contains(shown))
					shown = (String) names.elementAt(i);
			}
		for (int i = 0; i < gone.size(); i++)
			groups.remove(gone.elementAt(i));
		if (gone.contains(shown))
			shown = null;
		itemStateChanged(null);
		changeListener.setChanged(true);
	}

	/**
	 * Shows the buddies of the group selected in the group editor.
	 */
	public void itemStateChanged(ItemEvent e) {
		String name = groupList.getSelectedItem();
		if ((name != null) && name.equals(shown))
			return;
		if (shown != null)
			groups.put(shown, buddyEditor.getListVector());
		Vector buddies = (name == null) ? null : (Vector) groups.get(name);
		shown = (buddies == null) ? null : name;
		buddyEditor.setValues((buddies == null) ? new Vector() : (Vector) buddies.clone());
		buddyEditor.setEnabled(shown != null);
	}

	public boolean changed() {
		return changed;
	}

	public boolean help() {
		ChoiceUI.newChoiceUI("Buddy List Setup Help",
				"Your buddies are kept in groups. To add a group, press Add under \"Groups\", " +
				"type the name of the group in the field below the list and press Enter. " +
				"To add a screen name, select its group, press Add under \"Buddies\", type " +
				"the screen name in the field below the list and press Enter. To rename an " +
				"entry, select it, type the new name and press Enter. Remove deletes the " +
				"selected entry. Press OK or Apply to save your buddy lists.");
		return true;
	}

	/**
	 * Writes the groups to the config in the order of the group editor and lets the buddy list
	 * show them. Returns false if a buddy is not a valid screen name.
	 */
	public boolean save() {
		if (shown != null)
			groups.put(shown, buddyEditor.getListVector());
		Vector names = groupEditor.getListVector();
		for (int i = 0; i < names.size(); i++) {
			Vector buddies = (Vector) groups.get(names.elementAt(i));
			for (int j = 0; j < buddies.size(); j++)
				if (!core.validItem((String) buddies.elementAt(j)))
					return false;
		}
		Oscar.config.deleteKey(BuddyCore.BUDDY_LIST_KEY);
		KeyBindings all = Oscar.config.addKeyBindings(BuddyCore.BUDDY_LIST_KEY);
		all.setKeySeparator('\1');
		for (int i = 0; i < names.size(); i++)
			all.setValues((String) names.elementAt(i), (Vector) groups.get(names.elementAt(i)));
		all.setKeySeparator('.');
		core.buddyListsChanged();
		changed = false;
		return true;
	}

	public void setValues() {
		groups.clear();
		Vector names = new Vector();
		KeyBindings all = Oscar.config.getKeyBindings(BuddyCore.BUDDY_LIST_KEY);
		for (int i = 0; (all != null) && (i < all.size()); i++) {
			names.addElement(all.getKeyAt(i));
			groups.put(all.getKeyAt(i), new Vector(all.getValuesAt(i)));
		}
		groupEditor.setValues(names);
		shown = null;
		itemStateChanged(null);
		changed = false;
	}

	public void removeNotify() {
		removeAll();
		core = null;
		changeListener = null;
		groupEditor = null;
		buddyEditor = null;
		groupList = null;
		groups = null;
		setLayout(null);
		super.removeNotify();
	}
}

/*
 * Lets the user edit a list of strings in place and reports what changed compared with a starting
 * list. The constructor lays out an optional title label, an EditableList and add and delete
 * buttons. Button clicks and list edit callbacks set a dirty flag and notify the optional
 * ChangeListener. setValues records the original list. getAddList and getDeleteList then work out
 * the added and deleted entries on demand by comparing the displayed items with that original, and
 * keep the results in the four-slot lists array. Entries equal to initialEntryText are
 * placeholders, and getItems can leave them out.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import util.ItemChecker;

//========================================================================
    /**
     * Widget that permits appending and deleting from a list.  This used
     *         by the buddy list window.  The list is a vector of strings that
     *         can be retrieved using the getList() methods.  Listener functions
     *         are provided to indicate when the list state changes.
     */
//========================================================================
    public class ListEditor extends Container
    implements EListListener, ActionListener
    {

	/**
	 * Indexes into lists; the array has exactly four slots, so these values must stay between 0
	 * and 3.
	 */
	public static int               ORIGLIST          = 0;
	public static int               CURLIST           = 1;
	public static int               ADDLIST           = 2;
	public static int               DELETELIST        = 3;
	/**
	 * Static, so every ListEditor shares this placeholder text; calling setEntryText on one
	 * instance changes it for all of them.
	 */
	public static String            initialEntryText  = "*New Buddy*";

	private ChangeListener          changeListener;
	private EditableList            list;
	private String                  title;
	private Button                  addButton;
	private Button                  deleteButton;
	/**
	 * Slots stay null until they are set: ORIGLIST by setValues, the others by
	 * calculateChangeLists or by the two setters.
	 */
	private Vector[]                lists;
	/**
	 * Set by every add, delete or edit; calculateChangeLists recomputes only while it is true and
	 * clears it afterwards.
	 */
	private boolean                 listHasChanged;
	private Label                   titleLabel;
	/**
	 * When true, getItems leaves out placeholder entries, so untouched new rows never reach
	 * results or the add list.
	 */
	private boolean                 removeDefault = false;
	
//------------------------------------------------------------------------
	public ListEditor()
	{
		// No listener and no item checker, so changes are only recorded in listHasChanged.
		this("List Editor", "Add", "Delete", null, null);
	}
	
//------------------------------------------------------------------------
	public ListEditor(String title, 
		   String addName, 
		   String deleteName, 
		   ChangeListener listener, ItemChecker checker)
	{
		this.changeListener = listener;
		this.title          = title;

		list                = new EditableList();
		list.registerListener(this);
		// The checker, which may be null, is what validItem reaches through the list.
		list.registerItemChecker(checker);

		lists               = new Vector[4];

		setLayout(new BorderLayout());

		// With a null title no label is created, and setEnabled then skips recoloring.
		if (title != null) {
			add("North", titleLabel = new Label(title));
		}

		add("Center", list);

		Panel buttons = new Panel();
		addButton = new Button(addName);
		addButton.addActionListener(this);
		buttons.add(addButton);

		deleteButton = new Button(deleteName);
		deleteButton.addActionListener(this);
		buttons.add(deleteButton);


		add("South", buttons);
	}

//------------------------------------------------------------------------
	public void setButtonLabel(String addLabel, String delLabel)
	{
		addButton.setLabel(addLabel);
		deleteButton.setLabel(delLabel);
	}
																		
//------------------------------------------------------------------------
	/** Set the text used for newly added entries.
	*/
//------------------------------------------------------------------------
	public void setEntryText(String rs)
	{
		initialEntryText = rs;
	}

//------------------------------------------------------------------------
	public void removeNotify() 
	{
		// Releases the list and every reference when the container leaves the display; afterwards
		// list and lists are null, so methods that use them must not be called.
		if (list != null) {
			list.destroy();
			list = null;
		}
		addButton = null;
		deleteButton = null;
		changeListener = null;
		for (int i=0; i<lists.length; i++) {
			if (lists[i] != null) {
				lists[i] = null;
			}
		}
		lists       = null;
		super.removeNotify();
	}
	
//------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == addButton) {
			addItem();
		} else if (source == deleteButton) {
			delItem();
		}
	}

//------------------------------------------------------------------------
	/** Check item for characters considered illegal by subclass 
		*/
//------------------------------------------------------------------------
	public boolean validItem(String item) 
	{
		return list.validItem(item);
	}
	
//------------------------------------------------------------------------
	public void addItem()
	{
		int index = list.getSelectedIndex();
		if (index >= 0) {
			String selectedItem = list.getItem(index);
			// An invalid selected entry blocks the add, with no change and no notification, so the
			// user must correct it first.
			if (!validItem(selectedItem)) {
				return;
			} else {
				// The placeholder is inserted at the selected position and that position is
				// selected again, so the new row receives the selection.
				list.addItem(initialEntryText, index);
				list.select(index);
			}
		} else {
			// With no selection the placeholder is appended and the last row, count() - 1, is
			// selected.
			list.addItem(initialEntryText);
			index = list.count() - 1;
			list.select(index);
		}
		if (changeListener != null) {
			changeListener.setChanged(true);
		}
		listHasChanged = true;
	}

//------------------------------------------------------------------------
	public void entryChanged(int index)
	{
		// A negative index from the list callback carries no edit and is ignored.
		if (index < 0) {
			return;
		}
		if (changeListener != null) {
			changeListener.setChanged(true);
		}
		listHasChanged = true;
	}
	
//------------------------------------------------------------------------
	public void delItem()
	{
		int index = list.getSelectedIndex();
		if (index >= 0) {
			list.delItem(index);
		} else {
			// With no selection, the list's no-argument delItem decides what is removed; the
			// change is flagged in either case.
			list.delItem();
		}

		if (changeListener != null) {
			changeListener.setChanged(true);
		}

		listHasChanged = true;
	}

//------------------------------------------------------------------------
	private void showItems() 
	{
		calculateChangeLists();
		Vector v = list.getItems();
		if (v != null ) {
			System.out.println("Current list.. " + v);
		}
		if (lists[ADDLIST] != null) {
			System.out.println("Add list <<< " + lists[ADDLIST]);
		}
		if (lists[DELETELIST] != null) {
			System.out.println("Delete list >>> " + lists[DELETELIST]);
		}
	}
	
//------------------------------------------------------------------------
	public void clear()
	{
		if (list != null) {
			list.clear();
		}
		// The vectors are emptied but kept; because ORIGLIST may be the very vector passed to
		// setValues, that caller's vector is emptied too.
		for (int i=0; i< lists.length; i++) {
			if (lists[i] != null) {
				lists[i].removeAllElements();
			}
		}
	}

//------------------------------------------------------------------------
	public void setValues(Vector v)
	{
		// The caller's vector becomes the original without copying; a null argument gives an empty
		// original and leaves the displayed entries as they are.
		lists[ORIGLIST] = v;
		if (v != null) {
			list.clear();
			list.addItems(v);
		} else {
			lists[ORIGLIST] = new Vector();
		}
	}

//------------------------------------------------------------------------
	public void setValues(String[] strings)
	{
		// A null array changes neither the original nor the display.
		if (strings == null) {
			return;
		}
		lists[ORIGLIST] = new Vector(strings.length);
		for (int i=0; i<strings.length; i++) {
			lists[ORIGLIST].addElement(strings[i]);
		}
		list.clear();
		list.addItems(lists[ORIGLIST]);
	}

//------------------------------------------------------------------------
/** Figure out Add list, 
    Delete list and Current list.  
    These three vectors are used by applications 
    that want to know about changes in the list.
    The Current list contains the Original list with deleted
    items removed, and modified items plus items that have been added
       to the list.
*/  
//------------------------------------------------------------------------
	private void calculateChangeLists()
	{
		// Without a change since the last run, earlier results are kept, so the getters return
		// null for any slot never computed or set.
		if (!listHasChanged) {
			return;
		}
		// Matched items are removed from this vector during the comparison, and what remains
		// becomes the add list.
		Vector v = getItems();
		if (v == null) {
			return;
		}
		int n = v.size();
		lists[CURLIST]      = new Vector(v.size());
		lists[DELETELIST]   = new Vector(10);
  
		int o = lists[ORIGLIST] == null ? 0 : lists[ORIGLIST].size();

		String item  = null;

		/** Remove deleted and modified items from list */
		for (int i=0; i<o; i++) {
			// Example: original [a, b, c] and displayed [b, d, a]. a and b are removed from v and
			// kept in CURLIST, c is not found and goes to DELETELIST, which leaves ADDLIST [d] and
			// CURLIST [a, b, d].
			item = (String)lists[ORIGLIST].elementAt(i);
			// removeElement takes only the first equal entry, so duplicates are matched one for
			// one; an edited row counts as a delete of its old text plus an add of its new text.
			if (!v.removeElement(item)) {
				lists[DELETELIST].addElement(item);
			} else {
				lists[CURLIST].addElement(item);
			}
		}
		
		/** Now, whatever is left is type new */
		lists[ADDLIST] = v;

		/** Append remainder to current list */
		n       = v.size();
		for (int i=0; i<n; i++) {
			item = (String)v.elementAt(i);
			lists[CURLIST].addElement(item);
		}
		     
		// Cleared only after a full recompute, so an early return above leaves the flag set.
		listHasChanged = false;
	}
	
//------------------------------------------------------------------------
	public boolean hasChanged()
	{
		// Unlike calculateChangeLists, this ignores listHasChanged and compares on every call;
		// order does not matter, so original [a, b] against displayed [b, a] gives false.
		Vector current = getItems();
		String item;
		int o = lists[ORIGLIST] == null ? 0 : lists[ORIGLIST].size();
		for (int i=0; i<o; i++) {
			item = (String)lists[ORIGLIST].elementAt(i);
			if (!current.removeElement(item)) {
				return true;
			}
		}
		/** If anything is left, then its "new" */
		if (current.size() > 0) {
			return true;
		}
		return false;
	}

//------------------------------------------------------------------------
	public void setEnabled(boolean enable) 
	{
		super.setEnabled(enable);
		addButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
		list.setEnabled(enable);
		if (title != null) {
			if (enable) {
				titleLabel.setForeground(Color.black);
			} else {
				titleLabel.setForeground(Color.gray);
			}
		}
		// Focus is requested even when the editor is being disabled.
		list.requestFocus();
	}
	
//------------------------------------------------------------------------
	public void setAddList(Vector v)
	{
		// A null argument is replaced by an empty vector, so this slot holds a vector after the
		// call.
		lists[ADDLIST] = v == null ? new Vector() : v;
	}
	
//------------------------------------------------------------------------
	public void setDeleteList(Vector v)
	{
		lists[DELETELIST] = v == null ? new Vector() : v;
	}
	
//------------------------------------------------------------------------
	private final Vector getItems()
	{
		// EditableList.getItems hands out a copy, so callers may remove from the result.
		Vector items = list.getItems();
		/** 
		*   Make copy of items and remove known default entries (New Buddy)
		 */
		if (items != null && this.removeDefault) {
			// Builds a filtered vector holding every entry except those equal to initialEntryText.
			Vector copy = new Vector(items.size());
			int n = items.size();
			for (int i=0; i<n; i++) {
				String ent = (String)items.elementAt(i);
				if (!ent.equals(initialEntryText)) {
					copy.addElement(ent);
				}
			}
			return copy;
		}
		return items;
	}

//------------------------------------------------------------------------
	public void setRemoveDefaultEntries(boolean state)
	{
		this.removeDefault = state;
	}
	
//------------------------------------------------------------------------
	public int getDefaultEntryCount()
	{
		int count = 0;
		// Counts placeholders in the raw list items, whether or not removeDefault filters them out
		// of getItems.
		Vector items = list.getItems();
		if (items == null)
			return 0;
		int n = items.size();
		for (int i=0; i<n; i++) {
			String ent = (String)items.elementAt(i);
			if (ent.equals(initialEntryText)) {
				count++;
			}
		}
		return count;
	}

//------------------------------------------------------------------------
	public Vector getListVector()
	{
		return getItems();
	}


//------------------------------------------------------------------------		
	public String[] getList()
	{
		String[] rs = null;
		Vector items = getItems();
		int n = items.size();
		// An empty list yields null rather than a zero-length array.
		if (n > 0) {
			rs = new String[n];
			for (int i=0; i<n; i++) {
				rs[i] = (String)items.elementAt(i);
			}
		} 
		return rs;
	}
	
//------------------------------------------------------------------------
	public Vector getAddList()
	{
		// Recomputes only if the list changed since the last comparison; otherwise it returns the
		// stored slot.
		calculateChangeLists();
		return lists[ADDLIST];
	}
	
//------------------------------------------------------------------------
	public Vector getDeleteList()
	{
		calculateChangeLists();
		return lists[DELETELIST];
	}
}

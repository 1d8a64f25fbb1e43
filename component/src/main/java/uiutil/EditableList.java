package uiutil;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import util.ItemChecker;

/**
 * A list whose entries are edited in place: the selected entry shows in the field below the
 * list, and Enter there puts the typed text back into the list, if the item checker allows it,
 * and tells the listener.
 */
public class EditableList extends Panel implements ActionListener, ItemListener {
	private List list = new List(4);
	private TextField field = new TextField();
	private EListListener listener;
	private ItemChecker checker;

	public EditableList() {
		super(new BorderLayout());
		add("Center", list);
		add("South", field);
		list.addItemListener(this);
		field.addActionListener(this);
	}

	public void registerListener(EListListener l) { listener = l; }

	public void registerItemChecker(ItemChecker checker) { this.checker = checker; }

	public boolean validItem(String item) {
		return checker == null || checker.validItem(item);
	}

	public int getSelectedIndex() { return list.getSelectedIndex(); }

	public String getItem(int index) { return list.getItem(index); }

	public int count() { return list.getItemCount(); }

	/** Selects the entry and puts it in the field, ready to be typed over. */
	public void select(int index) {
		list.select(index);
		field.setText(list.getItem(index));
		field.selectAll();
	}

	public void addItem(String item) { list.add(item); }

	public void addItem(String item, int index) { list.add(item, index); }

	public void addItems(Vector items) {
		for (int i = 0; i < items.size(); i++) list.add((String) items.elementAt(i));
	}

	public void delItem(int index) {
		list.remove(index);
		field.setText("");
	}

	/** With nothing selected, deletes the last entry. */
	public void delItem() {
		if (list.getItemCount() > 0) delItem(list.getItemCount() - 1);
	}

	public void clear() {
		list.removeAll();
		field.setText("");
	}

	/** A copy of the entries, which the caller may change. */
	public Vector getItems() {
		String[] items = list.getItems();
		Vector v = new Vector(items.length);
		for (int i = 0; i < items.length; i++) v.addElement(items[i]);
		return v;
	}

	public void destroy() {
		listener = null;
		checker = null;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		list.setEnabled(b);
		field.setEnabled(b);
	}

	public void requestFocus() { field.requestFocus(); }

	public void itemStateChanged(ItemEvent e) {
		int i = list.getSelectedIndex();
		if (i >= 0) select(i);
	}

	public void actionPerformed(ActionEvent e) {
		int i = list.getSelectedIndex();
		String text = field.getText().trim();
		if (i < 0 || text.length() == 0 || !validItem(text)) return;
		list.replaceItem(text, i);
		list.select(i);
		if (listener != null) listener.entryChanged(i);
	}
}

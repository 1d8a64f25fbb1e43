package uiutil;

import java.util.Vector;

/**
 * One row of an ImageTree: a name it is found by, and the images and strings drawn for it, with
 * another set for when it is selected. A group row holds child rows and may be collapsed.
 */
public class TreeNode {
	private String name;
	private Vector items, selectedItems;
	private boolean dim;
	boolean collapsed;
	TreeNode parent;
	Vector children = new Vector();

	public TreeNode(String name, Vector items) { this(name, items, null); }

	public TreeNode(String name, Vector items, Vector selectedItems) {
		this.name = name;
		setContents(items, selectedItems);
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public void setContents(Vector items) { setContents(items, null); }

	public void setContents(Vector items, Vector selectedItems) {
		this.items = items;
		this.selectedItems = selectedItems;
	}

	public Vector getItems() { return items; }

	/** The items drawn when the row is selected: the selected set if there is one. */
	Vector getSelectedItems() { return selectedItems != null ? selectedItems : items; }

	/** The first string among the items, or null. */
	public String getFirstString() {
		for (int i = 0; items != null && i < items.size(); i++)
			if (items.elementAt(i) instanceof String) return (String) items.elementAt(i);
		return null;
	}

	public boolean isDim() { return dim; }
	public void setDim(boolean dim) { this.dim = dim; }

	public boolean isCollapsed() { return collapsed; }
}

/*
 * Shows group nodes, each followed by its children unless collapsed, as fixed-height rows in a
 * double-buffered panel with a vertical scrollbar. rows() flattens the shown rows again for each
 * paint and mouse press, so the scroll value plus y over row height maps a press to a node. The
 * group list and the selection are guarded by the tree's monitor, and the mutators repaint. Double
 * clicks fire an item event for the selected node.
 */
package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A two-level list of rows: groups, each with a toggle, and the rows inside them. Each row draws
 * its images and strings left to right. A mouse press selects the row under it, before any mouse
 * listener hears of the press; a double click fires an item event for the row's node. A
 * collapsed group hides its rows.
 */
public class ImageTree extends Panel implements ItemSelectable, AdjustmentListener {
	/**
	 * Width of the triangle column: group text starts at 16 pixels and child text at 22.
	 */
	private static final int TOGGLE = 12;

	private Vector groups = new Vector();
	private TreeNode selected;
	/**
	 * Lower bound on row height beside the font height; see rowHeight.
	 */
	private int minHeight;
	private Color fg = Color.black, bg = Color.white, dimColor = Color.gray;
	private Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);
	private ItemListener itemListener;
	private Image buffer;

	public ImageTree() {
		super(new BorderLayout());
		add("East", scrollbar);
		scrollbar.addAdjustmentListener(this);
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setMinHeight(int h) { minHeight = h; }

	public void setColors(Color fg, Color bg, Color dim) {
		this.fg = fg;
		this.bg = bg;
		this.dimColor = dim;
		repaint();
	}

	public synchronized void add(TreeNode group) {
		groups.addElement(group);
		repaint();
	}

	public synchronized void add(TreeNode parent, TreeNode child) {
		// The parent link set here is what marks a node as a child; nodes with a null parent are
		// drawn and deleted as groups.
		child.parent = parent;
		parent.children.addElement(child);
		repaint();
	}

	/** The group, or else the row in any group, with that name. */
	public synchronized TreeNode get(String name) {
		for (int i = 0; i < groups.size(); i++) {
			TreeNode g = (TreeNode) groups.elementAt(i);
			// Groups are searched before any child, so a group name shadows a child of the same
			// name; among children, the earliest group wins.
			if (name.equals(g.getName())) return g;
		}
		for (int i = 0; i < groups.size(); i++) {
			TreeNode n = get((TreeNode) groups.elementAt(i), name);
			if (n != null) return n;
		}
		return null;
	}

	/** The row of that name in the group; null when the group is null. */
	public synchronized TreeNode get(TreeNode parent, String name) {
		if (parent == null) return null;
		for (int i = 0; i < parent.children.size(); i++) {
			TreeNode n = (TreeNode) parent.children.elementAt(i);
			if (name.equals(n.getName())) return n;
		}
		return null;
	}

	/** Removes a group with its rows, or a row from its group. */
	public synchronized void delete(TreeNode node) {
		// Deleting a group drops its children with it, and the selection is cleared if it was the
		// node or one of that group's children.
		if (node.parent != null) node.parent.children.removeElement(node);
		else groups.removeElement(node);
		if (selected == node || (selected != null && selected.parent == node)) selected = null;
		repaint();
	}

	public synchronized void delete(String parentName, String childName) {
		TreeNode group = null;
		for (int i = 0; i < groups.size() && group == null; i++)
			if (parentName.equals(((TreeNode) groups.elementAt(i)).getName())) group = (TreeNode) groups.elementAt(i);
		TreeNode child = get(group, childName);
		if (child != null) delete(child);
	}

	/** The number of groups and rows, shown or not. */
	public synchronized int getCount() {
		// Collapsed groups' children still count, so this can exceed the number of rows shown.
		int count = groups.size();
		for (int i = 0; i < groups.size(); i++) count += ((TreeNode) groups.elementAt(i)).children.size();
		return count;
	}

	/** The rows on show, groups first in each run, collapsed groups' rows left out. */
	private Vector rows() {
		Vector rows = new Vector();
		for (int i = 0; i < groups.size(); i++) {
			TreeNode g = (TreeNode) groups.elementAt(i);
			rows.addElement(g);
			if (!g.collapsed)
				for (int j = 0; j < g.children.size(); j++) rows.addElement(g.children.elementAt(j));
		}
		return rows;
	}

	/** The node's place among the rows on show, or -1. */
	public synchronized int getIndex(TreeNode node) { return rows().indexOf(node); }

	public synchronized TreeNode getSelectedNode() { return selected; }

	public synchronized void setGroupCollapsed(TreeNode group, boolean collapsed) {
		group.collapsed = collapsed;
		// A collapsed group hides its selected child, so the selection is dropped rather than left
		// on a row that is not shown.
		if (collapsed && selected != null && selected.parent == group) selected = null;
		repaint();
	}

	public void redrawItems() { repaint(); }

	public Object[] getSelectedObjects() {
		TreeNode n = getSelectedNode();
		return (n == null) ? null : new Object[] { n };
	}

	public void addItemListener(ItemListener l) { itemListener = AWTEventMulticaster.add(itemListener, l); }
	public void removeItemListener(ItemListener l) { itemListener = AWTEventMulticaster.remove(itemListener, l); }

	public void adjustmentValueChanged(AdjustmentEvent e) { repaint(); }

	private Font font() {
		return getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
	}

	private int rowHeight() {
		FontMetrics fm = getFontMetrics(font());
		// Two pixels of spacing are added; for example a 15-pixel font and minHeight 16 give
		// 18-pixel rows.
		return Math.max(minHeight, fm.getHeight()) + 2;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			synchronized (this) {
				Vector rows = rows();
				// The scroll value counts rows, not pixels; for example y 40 with 18-pixel rows
				// and scroll value 3 gives row 2 + 3 = 5.
				int row = e.getY() / rowHeight() + scrollbar.getValue();
				selected = (row >= 0 && row < rows.size()) ? (TreeNode) rows.elementAt(row) : null;
			}
			repaint();
		}
		// The selection is updated before listeners hear of the press, so they can read
		// getSelectedNode.
		super.processMouseEvent(e);
		// A double click acts on the node picked by the press before it, not on the click position
		// itself.
		if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2) {
			TreeNode n = getSelectedNode();
			if (n != null && itemListener != null)
				itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, n, ItemEvent.SELECTED));
		}
	}

	public Dimension getPreferredSize() { return new Dimension(150, 200); }

	public void update(Graphics g) { paint(g); }

	public void paint(Graphics g) {
		Dimension d = getSize();
		int w = d.width - scrollbar.getSize().width;
		if (w <= 0 || d.height <= 0) return;
		if (buffer == null || buffer.getWidth(this) != w || buffer.getHeight(this) != d.height)
			buffer = createImage(w, d.height);
		Graphics b = buffer.getGraphics();
		b.setFont(font());
		b.setColor(bg);
		b.fillRect(0, 0, w, d.height);
		int h = rowHeight();
		synchronized (this) {
			Vector rows = rows();
			// At least one row counts as visible, so a panel shorter than a row still gives the
			// scrollbar a valid page size.
			int visible = Math.max(1, d.height / h);
			// The scrollbar is reset only when the row count or page size changes; the value is
			// capped so the last page stays full, for example 30 rows with 10 visible caps it at
			// 20.
			if (scrollbar.getMaximum() != rows.size() || scrollbar.getVisibleAmount() != visible)
				scrollbar.setValues(Math.min(scrollbar.getValue(), Math.max(0, rows.size() - visible)),
				                    visible, 0, Math.max(rows.size(), visible));
			for (int r = scrollbar.getValue(), y = 0; r < rows.size() && y < d.height; r++, y += h)
				drawRow(b, (TreeNode) rows.elementAt(r), y, h, w);
		}
		b.dispose();
		g.drawImage(buffer, 0, 0, this);
	}

	private void drawRow(Graphics g, TreeNode n, int y, int h, int w) {
		FontMetrics fm = g.getFontMetrics();
		boolean sel = (n == selected);
		int x = 2;
		if (sel) {
			g.setColor(SystemColor.textHighlight);
			g.fillRect(0, y, w, h);
		}
		// Selected rows use the system highlight colours; otherwise dimmed nodes use the dim
		// colour.
		Color text = sel ? SystemColor.textHighlightText : n.isDim() ? dimColor : fg;
		g.setColor(text);
		if (n.parent == null) {
			int m = y + (h - TOGGLE) / 2;
			// Collapsed groups show a right-pointing triangle and expanded ones a downward one,
			// centred vertically in the row.
			if (n.collapsed) g.fillPolygon(new int[] { x + 3, x + 9, x + 3 }, new int[] { m + 2, m + 6, m + 10 }, 3);
			else g.fillPolygon(new int[] { x + 2, x + 10, x + 6 }, new int[] { m + 3, m + 3, m + 9 }, 3);
			x += TOGGLE + 2;
		} else x += TOGGLE + 8;
		// A selected node draws its selected item vector instead of the normal one; objects other
		// than images and strings are skipped.
		Vector items = sel ? n.getSelectedItems() : n.getItems();
		for (int i = 0; items != null && i < items.size(); i++) {
			Object o = items.elementAt(i);
			if (o instanceof Image) {
				Image img = (Image) o;
				// Images are centred vertically and followed by a 2-pixel gap, strings by a
				// 4-pixel gap.
				g.drawImage(img, x, y + (h - img.getHeight(this)) / 2, this);
				x += img.getWidth(this) + 2;
			} else if (o instanceof String) {
				g.setColor(text);
				g.drawString((String) o, x, y + (h + fm.getAscent() - fm.getDescent()) / 2);
				x += fm.stringWidth((String) o) + 4;
			}
		}
	}
}

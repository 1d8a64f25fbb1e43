/*
 * Builds an ImageTree inside a packed Frame with two groups and three rows, then checks lookup by
 * name and by group, row indexes, mouse selection and double-click item events. It also covers
 * collapsing a group and deleting rows and groups. Row positions are computed from the minimum
 * height, so the test depends on setMinHeight being called first.
 */
package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

/**
 * The buddy list tree: groups and their rows, collapsing, and selection by mouse.
 */
public class ImageTreeTest implements ItemListener {
	/**
	 * seenOnPress is the selection as a mouse listener sees it during the press; fired is the node
	 * from the last item event.
	 */
	private TreeNode seenOnPress, fired;

	public void itemStateChanged(ItemEvent e) { fired = (TreeNode) e.getItem(); }

	/**
	 * Each node's items hold null and then the name with a leading space, which getFirstString
	 * returns.
	 */
	private static TreeNode node(String name) {
		Vector items = new Vector();
		items.addElement(null);
		items.addElement(" " + name);
		return new TreeNode(name, items);
	}

	@Test
	public void groupsCollapseAndSelection() throws Exception {
		final ImageTree tree = new ImageTree();
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { seenOnPress = tree.getSelectedNode(); }
		});
		tree.addItemListener(this);
		tree.setMinHeight(16);
		Frame f = new Frame();
		f.add(tree);
		f.pack();
		try {
			TreeNode friends = node("Friends"), family = node("Family");
			TreeNode ann = node("ann"), bob = node("bob"), cat = node("cat");
			tree.add(friends);
			tree.add(friends, ann);
			tree.add(friends, bob);
			tree.add(family);
			tree.add(family, cat);
			assertEquals(5, tree.getCount());
			assertTrue(tree.get("bob") == bob);
			assertTrue(tree.get(family, "cat") == cat);
			assertNull(tree.get(family, "bob"));
			assertNull(tree.get(null, "bob"));
			assertEquals(2, tree.getIndex(bob));
			assertEquals(" bob", bob.getFirstString());

			// Each row is taken to be the minimum height plus 2 pixels, so 18; y = 2*18+3 = 39
			// lands in row 2, which is bob after Friends and ann.
			int row = 16 + 2;
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 2 * row + 3, 1, false));
			assertTrue("not selected before the listener ran", seenOnPress == bob);
			// A click count of 2 makes the tree fire an item event for the row under the mouse.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 2 * row + 3, 2, false));
			assertTrue(fired == bob);

			// collapsing hides the group's rows and drops a hidden selection
			tree.setGroupCollapsed(friends, true);
			assertTrue(friends.isCollapsed());
			// With Friends collapsed the visible rows are Friends, Family and cat, so cat moves up
			// to row 2 and bob has no row.
			assertEquals(-1, tree.getIndex(bob));
			assertEquals(2, tree.getIndex(cat));
			assertNull(tree.getSelectedNode());
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 2 * row + 3, 1, false));
			assertTrue(tree.getSelectedNode() == cat);
			// y = 9*18 = 162 lies below the last row, so the press clears the selection.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 9 * row, 1, false));
			assertNull(tree.getSelectedNode());

			tree.delete("Friends", "bob");
			assertEquals(4, tree.getCount());
			// bob is not in Family, so nothing is removed.
			tree.delete("Family", "bob");
			assertEquals(4, tree.getCount());
			// Deleting the group also removes its remaining row ann, leaving Family and cat.
			tree.delete(friends);
			assertEquals(2, tree.getCount());
			assertNull(tree.get("ann"));
			assertFalse(tree.getIndex(cat) < 0);
		} finally {
			f.dispose();
		}
	}
}

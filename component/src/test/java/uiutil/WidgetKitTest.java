package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

import component.LabelButton;
import component.OscarLabelButton;

/**
 * J91: the widget kit as the setup sheets and buttons use it.
 */
public class WidgetKitTest implements ChangeListener {
	private boolean changed;

	public void setChanged(boolean changed) { this.changed = changed; }

	private static Component child(java.awt.Container c, Class type) {
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (type.isInstance(k[i])) return k[i];
			if (k[i] instanceof java.awt.Container) {
				Component found = child((java.awt.Container) k[i], type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The list editor of the buddy and permit sheets: add, edit in place and delete entries. */
	@Test
	public void listEditorTracksEdits() throws Exception {
		ListEditor editor = new ListEditor("Buddies", "Add", "Delete", this, new util.ItemChecker() {
			public boolean validItem(String item) { return item.indexOf('!') < 0; }
		});
		Frame f = new Frame();
		f.add(editor);
		f.pack();
		try {
			Vector names = new Vector();
			names.addElement("ann");
			names.addElement("bob");
			editor.setValues(names);
			EditableList list = (EditableList) child(editor, EditableList.class);
			TextField field = (TextField) child(list, TextField.class);

			list.select(1);
			assertEquals("bob", field.getText());
			field.setText("b!b");
			field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
			assertFalse("refused entry taken", changed);
			field.setText("carl");
			field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
			assertTrue(changed);

			editor.addItem();
			assertEquals(ListEditor.initialEntryText, list.getItem(1));
			assertEquals("[" + ListEditor.initialEntryText + ", carl]", editor.getAddList().toString());
			assertEquals("[bob]", editor.getDeleteList().toString());
			editor.delItem();
			assertEquals("[ann, carl]", editor.getListVector().toString());
		} finally {
			f.dispose();
		}
	}

	/** Deleting every entry puts them all in the delete list. */
	@Test
	public void listEditorDeletingEveryEntry() {
		ListEditor editor = new ListEditor();
		editor.setValues(new String[] { "ann", "bob" });
		editor.delItem();
		editor.delItem();
		assertEquals("[ann, bob]", String.valueOf(editor.getDeleteList()));
	}

	/** A popup's two-column label takes a new text, and an empty one. */
	@Test
	public void attributeLabelTakesANewText() {
		MultiLineLabel label = new MultiLineLabel("Name:ann", ':');
		label.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		label.setLabel("Name:bob\nIdle:5");
		assertEquals("bob", label.lines[2]);
		// an empty text has nothing to split
		new MultiLineLabel("", ':').setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	}

	/** A button's popup text shows while the mouse is over it. */
	@Test
	public void buttonPopupTextShowsOnHover() throws Exception {
		// loaded before the window shows (see ChoiceUITest)
		Class.forName(MouseEvent.class.getName());
		Frame f = new Frame();
		ImageButton b = new ImageButton(16, 16);
		b.setPopupText("Text color");
		f.add(b);
		f.pack();
		f.setVisible(true);
		try {
			for (int i = 0; i < 50 && !b.isShowing(); i++) Thread.sleep(100);
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
			MultiLineLabel label = null;
			java.awt.Window[] w = java.awt.Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i].isShowing() && child(w[i], MultiLineLabel.class) != null)
					label = (MultiLineLabel) child(w[i], MultiLineLabel.class);
			assertTrue("no popup", label != null && label.getWidth() > 0);
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_EXITED, 0, 0, 30, 30, 0, false));
			assertFalse(label.isShowing());
		} finally {
			f.dispose();
		}
	}

	/** A labelled button taken out of its panel and put back keeps its text and its images. */
	@Test
	public void labelButtonAddedAgain() throws Exception {
		MediaFixture.load();
		Frame f = new Frame();
		Panel p = new Panel();
		f.add(p);
		ImageButton[] b = {new OscarLabelButton("OK", null, p),
			new LabelButton(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "Send")};
		try {
			for (int i = 0; i < b.length; i++) {
				p.add(b[i]);
				f.pack();
				Dimension d = b[i].getPreferredSize();
				p.remove(b[i]);
				p.add(b[i]);
				assertEquals(i == 0 ? "OK" : "Send", b[i].getLabel());
				assertEquals(d, b[i].getPreferredSize());
			}
		} finally {
			f.dispose();
		}
	}
}

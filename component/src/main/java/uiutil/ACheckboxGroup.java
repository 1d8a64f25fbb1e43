package uiutil;

import java.util.Vector;

/**
 * A set of ACheckboxes of which at most one is on.
 */
public class ACheckboxGroup {
	private Vector boxes = new Vector();

	public ACheckboxGroup() {
	}

	void add(ACheckbox box) { boxes.addElement(box); }

	/** Turns box on and every other box of the group off, without item events. */
	public void setCurrent(ACheckbox box) {
		for (int i = 0; i < boxes.size(); i++) {
			ACheckbox b = (ACheckbox) boxes.elementAt(i);
			b.setOn(b == box);
		}
	}
}

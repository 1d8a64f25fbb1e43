/*
 * Paints and handles a check box as a lightweight AWT component: a square with a tick, or a circle
 * with a dot when it belongs to an ACheckboxGroup, followed by an optional image and a label.
 * setState on a grouped box asks the group to switch every member, so only one stays on. setOn
 * only stores the state and repaints. Clicks arrive in processMouseEvent, which flips the state
 * and then notifies the item listeners.
 */
package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/**
 * A lightweight check box with an optional image before its label, drawn over the panel's
 * tile. In a group it works as a radio button. A click fires an item event whose item is the
 * check box itself; setState fires nothing.
 */
public class ACheckbox extends Component implements ItemSelectable {
	/**
	 * Side in pixels of the box or circle; sizing and painting both use it.
	 */
	private static final int BOX = 12;

	private String label;
	private Image image;
	private ACheckboxGroup group;
	private boolean state;
	/**
	 * Left margin in pixels before the box. It is added to the preferred width and to the x where
	 * painting starts.
	 */
	private int pad;
	private ItemListener itemListener;

	public ACheckbox() { this(null, null, null, false, 0); }
	public ACheckbox(String label) { this(null, label, null, false, 0); }
	public ACheckbox(String label, ACheckboxGroup group) { this(null, label, group, false, 0); }
	public ACheckbox(String label, ACheckboxGroup group, boolean state) { this(null, label, group, state, 0); }
	public ACheckbox(String label, ACheckboxGroup group, boolean state, int pad) { this(null, label, group, state, pad); }
	public ACheckbox(String label, boolean state, int pad) { this(null, label, null, state, pad); }
	public ACheckbox(Image image, String label) { this(image, label, null, false, 0); }

	private ACheckbox(Image image, String label, ACheckboxGroup group, boolean state, int pad) {
		this.image = image;
		this.label = label;
		this.group = group;
		this.pad = pad;
		// The box must join the group before setState, because setCurrent only switches boxes
		// already in the group's list.
		if (group != null) group.add(this);
		setState(state);
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
	}

	public boolean getState() { return state; }

	/** Sets the state without an item event; turning on a grouped box turns the others off. */
	public void setState(boolean state) {
		if (state && group != null) group.setCurrent(this);
		else setOn(state);
	}

	void setOn(boolean state) {
		this.state = state;
		repaint();
	}

	public Object[] getSelectedObjects() {
		return state ? new Object[] { this } : null;
	}

	public void addItemListener(ItemListener l) { itemListener = AWTEventMulticaster.add(itemListener, l); }
	public void removeItemListener(ItemListener l) { itemListener = AWTEventMulticaster.remove(itemListener, l); }

	protected void processMouseEvent(MouseEvent e) {
		// A click on a grouped box that is already on does nothing, so a radio choice can only
		// move by clicking another box. Disabled boxes ignore clicks.
		if (e.getID() == MouseEvent.MOUSE_CLICKED && isEnabled() && !(state && group != null)) {
			setState(!state);
			if (itemListener != null)
				itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
					state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		}
		super.processMouseEvent(e);
	}

	private FontMetrics metrics() {
		Font f = getFont();
		// Before a font is set, sizing falls back to 12-point Dialog.
		return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = metrics();
		// Example with pad 0, no image, a 15-pixel font height and a 40-pixel label: width is
		// 0+12+4+40=56 and height is max(12,15)=15. The 2-pixel margin makes the result 58 by 17.
		int w = pad + BOX + 4, h = Math.max(BOX, fm.getHeight());
		if (image != null && image.getWidth(this) > 0) {
			w += image.getWidth(this) + 4;
			h = Math.max(h, image.getHeight(this));
		}
		if (label != null) w += fm.stringWidth(label);
		return new Dimension(w + 2, h + 2);
	}

	public Dimension getMinimumSize() { return getPreferredSize(); }

	public void paint(Graphics g) {
		// The box is centred vertically; in a 17-pixel-high component, y=(17-12)/2=2.
		int h = getSize().height, x = pad, y = (h - BOX) / 2;
		g.setColor(isEnabled() ? Color.white : Color.lightGray);
		if (group != null) g.fillOval(x, y, BOX, BOX); else g.fillRect(x, y, BOX, BOX);
		g.setColor(Color.black);
		if (group != null) {
			g.drawOval(x, y, BOX, BOX);
			if (state) g.fillOval(x + 3, y + 3, BOX - 5, BOX - 5);
		} else {
			g.drawRect(x, y, BOX, BOX);
			if (state) {
				g.drawLine(x + 3, y + 6, x + 5, y + 9);
				g.drawLine(x + 5, y + 9, x + 9, y + 3);
			}
		}
		x += BOX + 4;
		if (image != null) {
			g.drawImage(image, x, (h - image.getHeight(this)) / 2, this);
			x += image.getWidth(this) + 4;
		}
		if (label != null) {
			FontMetrics fm = g.getFontMetrics();
			g.setColor(isEnabled() ? getForeground() : Color.gray);
			g.drawString(label, x, (h + fm.getAscent() - fm.getDescent()) / 2);
		}
	}
}

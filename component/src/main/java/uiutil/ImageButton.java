/*
 * Turns mouse events into button state and actions. A press sets a passing pressing flag, and a
 * release inside the bounds flips a sticky button and sends one ActionEvent to the chained
 * listeners. Hover sets the flag that shows the highlighted image and may show a popup. paint
 * picks one image from the enabled, pressed and hover state and falls back to a drawn bevel;
 * swatch mode ignores images entirely.
 */
package uiutil;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * A lightweight button drawn from four images: normal, pressed (while the mouse is down),
 * highlighted (mouse over) and disabled. A state with no image is drawn as a raised box with the
 * label. A sticky button stays down after a click until clicked again. With only a size it is a
 * colour swatch showing its background colour.
 */
public class ImageButton extends Component {
	/** Label text; subclasses clear it once it is drawn into their images. */
	protected String label;
	/** Preferred size when above 0. */
	protected int width, height;

	private Image normal, pressed, disabled, highlighted;
	private ActionListener actionListener;
	private String actionCommand;
	private String popupText;
	/**
	 * pressing lasts only from a press to its release; down is the lasting state of a sticky
	 * button or one set by setPushed; over follows the pointer for the highlighted image.
	 */
	private boolean sticky, down, pressing, over, swatch, traversable = true;

	public ImageButton() {
		// Enabling mouse events makes processMouseEvent run even when no mouse listener is
		// registered.
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
	}

	public ImageButton(int w, int h) {
		this();
		width = w;
		height = h;
		// Swatch mode makes paint fill with the background colour and skip images and label.
		swatch = true;
	}

	public ImageButton(Image normal, Image pressed, Image disabled, Image highlighted) {
		this();
		setImages(normal, pressed, disabled, highlighted);
	}

	public void setImages(Image normal, Image pressed, Image disabled, Image highlighted) {
		this.normal = normal;
		this.pressed = pressed;
		this.disabled = disabled;
		this.highlighted = highlighted;
		invalidate();
		repaint();
	}

	public String getLabel() { return label; }

	public void setActionCommand(String command) { actionCommand = command; }

	public void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public void setPopupText(String text) { popupText = text; }

	public void setSticky(boolean sticky) { this.sticky = sticky; }

	public boolean isDown() { return down; }

	public void setPushed() { down = true; repaint(); }

	public void setNormal() { down = false; repaint(); }

	public void setFocusTraversable(boolean b) { traversable = b; }

	public boolean isFocusTraversable() { return traversable; }

	public void destroy() {
		normal = pressed = disabled = highlighted = null;
		actionListener = null;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		repaint();
	}

	public void setBackground(Color c) {
		super.setBackground(c);
		repaint();
	}

	public Dimension getPreferredSize() {
		// An explicit size wins, then the normal image once its width is known, then the label
		// plus padding; for example a 40-pixel label in a 15-pixel-high font gives 56 by 23.
		if (width > 0 && height > 0) return new Dimension(width, height);
		if (normal != null && normal.getWidth(this) > 0)
			return new Dimension(normal.getWidth(this), normal.getHeight(this));
		FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		String s = (getLabel() == null) ? "" : getLabel();
		return new Dimension(fm.stringWidth(s) + 16, fm.getHeight() + 8);
	}

	public Dimension getMinimumSize() { return getPreferredSize(); }

	protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			over = true;
			if (popupText != null && isShowing()) {
				Point p = getLocationOnScreen();
				// The popup sits two pixels under the button's bottom-left corner on screen;
				// isShowing guards getLocationOnScreen, which fails for a component not on screen.
				Popup.showPopup(popupText, p.x, p.y + getSize().height + 2);
			}
			repaint();
			break;
		case MouseEvent.MOUSE_EXITED:
			over = false;
			if (popupText != null) Popup.hidePopup();
			repaint();
			break;
		case MouseEvent.MOUSE_PRESSED:
			// A press on a disabled button leaves pressing false, so its release fires nothing.
			if (isEnabled()) { pressing = true; repaint(); }
			break;
		case MouseEvent.MOUSE_RELEASED:
			if (pressing) {
				pressing = false;
				// Releasing outside the button cancels the click: pressing is cleared, but no
				// action fires and a sticky state does not flip.
				if (contains(e.getX(), e.getY())) {
					if (sticky) down = !down;
					repaint();
					fireAction();
				}
				repaint();
			}
			break;
		}
		super.processMouseEvent(e);
	}

	private void fireAction() {
		ActionListener l = actionListener;
		if (l != null)
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
			                                  actionCommand != null ? actionCommand : getLabel()));
	}

	public void update(Graphics g) { paint(g); }

	public void paint(Graphics g) {
		Dimension d = getSize();
		boolean in = pressing || down;
		if (swatch) {
			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
			g.setColor(Color.black);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			return;
		}
		Image img;
		// Disabled beats pressed, which beats hover; a missing image for the chosen state falls to
		// the bevel, not to another image.
		if (!isEnabled()) img = disabled;
		else if (in) img = pressed;
		else if (over) img = highlighted;
		else img = normal;
		if (img != null) {
			g.drawImage(img, 0, 0, this);
			return;
		}
		g.setColor(Color.lightGray);
		g.fill3DRect(0, 0, d.width, d.height, !in);
		String s = getLabel();
		if (s != null) {
			FontMetrics fm = g.getFontMetrics();
			g.setColor(isEnabled() ? Color.black : Color.gray);
			// The label is centred and shifted one pixel right and down while in, so it looks
			// pushed.
			g.drawString(s, (d.width - fm.stringWidth(s)) / 2 + (in ? 1 : 0),
			             (d.height + fm.getAscent() - fm.getDescent()) / 2 + (in ? 1 : 0));
		}
	}
}

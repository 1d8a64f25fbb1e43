/*
 * Wraps a single component in a panel that draws a sunken 3D edge with a black line just inside
 * it. The 3-pixel inset keeps the child from covering that border.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Holds one component inside a sunken border. Enabling or disabling it does the same to
 * everything inside.
 */
public class BoundedPanel extends Panel {
	public BoundedPanel(Component inner) {
		super(new BorderLayout());
		add("Center", inner);
	}

	public Insets getInsets() { return new Insets(3, 3, 3, 3); }

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		setEnabled(this, b);
	}

	/**
	 * Walks the whole component tree depth first, so nested containers and all their children take
	 * the new enabled state, not just the direct child.
	 */
	private static void setEnabled(Container c, boolean b) {
		Component[] kids = c.getComponents();
		for (int i = 0; i < kids.length; i++) {
			kids[i].setEnabled(b);
			if (kids[i] instanceof Container) setEnabled((Container) kids[i], b);
		}
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
		g.setColor(Color.black);
		g.drawRect(1, 1, d.width - 3, d.height - 3);
		super.paint(g);
	}
}

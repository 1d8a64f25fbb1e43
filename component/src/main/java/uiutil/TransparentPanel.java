package uiutil;

import java.awt.Container;
import java.awt.LayoutManager;

/**
 * A lightweight container: it paints nothing of its own, so the tile of the panel beneath shows
 * through around its children.
 */
public class TransparentPanel extends Container {
	public TransparentPanel() {
		setLayout(new java.awt.FlowLayout());
	}

	public TransparentPanel(LayoutManager layout) {
		setLayout(layout);
	}

	/** Drops the children; safe to call again. */
	public void destroy() {
		removeAll();
	}
}

package component;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Shows how buddy list text looks in the colors and font chosen on the BuddyWindowProps sheet.
 */
class SampleTextPanelB extends Canvas {
	private BuddyWindowProps parent;

	SampleTextPanelB(BuddyWindowProps parent) {
		this.parent = parent;
	}

	public void paint(Graphics g) {
		Color[] color = parent.getColor();
		g.setColor(color[1]);
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(color[0]);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		g.drawString("Buddies 1/2", 2, fm.getAscent() + 2);
		g.drawString("   Buddy", 2, fm.getHeight() + fm.getAscent() + 2);
	}
}

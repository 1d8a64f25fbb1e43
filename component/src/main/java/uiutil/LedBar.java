package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A rate meter: a row of segments lit from the disconnect level (none lit) up to the maximum
 * (all lit). Lit segments below the limit level are red, up to the alert level yellow, above it
 * green.
 */
public class LedBar extends Component {
	private static final int SEGMENTS = 20;
	private int disconnect, limit, alert, max = 1, value;

	public LedBar() {
	}

	public void setLimits(int disconnect, int limit, int alert, int max) {
		this.disconnect = disconnect;
		this.limit = limit;
		this.alert = alert;
		this.max = max;
		repaint();
	}

	public void setValue(int value) {
		this.value = value;
		repaint();
	}

	public Dimension getPreferredSize() { return new Dimension(170, 22); }
	public Dimension getMinimumSize() { return getPreferredSize(); }

	public void paint(Graphics g) {
		Dimension d = getSize();
		int span = Math.max(1, max - disconnect);
		int w = (d.width - 4) / SEGMENTS;
		for (int i = 0; i < SEGMENTS; i++) {
			int level = disconnect + (span * (i + 1)) / SEGMENTS;
			boolean lit = value >= level;
			Color c = (level <= limit) ? Color.red : (level <= alert) ? Color.yellow : Color.green;
			g.setColor(lit ? c : c.darker().darker().darker());
			g.fillRect(2 + i * w, 3, w - 2, d.height - 6);
		}
	}
}

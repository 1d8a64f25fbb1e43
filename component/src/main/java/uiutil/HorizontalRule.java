/*
 * Draws a two-pixel etched rule across the component's width, a grey line over a white one, inset
 * by the horizontal and vertical padding.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An etched line across the full width: dark above light, inside the given padding.
 */
public class HorizontalRule extends Component {
	private int hPad, vPad;

	public HorizontalRule() { this(0, 0); }

	public HorizontalRule(int hPad, int vPad) {
		this.hPad = hPad;
		this.vPad = vPad;
	}

	/**
	 * The height holds both lines plus vPad above and below; with no padding the preferred size is
	 * 10 by 2.
	 */
	public Dimension getPreferredSize() { return new Dimension(2 * hPad + 10, 2 * vPad + 2); }
	public Dimension getMinimumSize() { return getPreferredSize(); }

	public void paint(Graphics g) {
		int w = getSize().width;
		g.setColor(Color.gray);
		g.drawLine(hPad, vPad, w - hPad - 1, vPad);
		g.setColor(Color.white);
		g.drawLine(hPad, vPad + 1, w - hPad - 1, vPad + 1);
	}
}

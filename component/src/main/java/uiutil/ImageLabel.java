package uiutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A lightweight one-line label that draws only its text, so the tile beneath shows through.
 * Alignment: 1 = center, 2 = left, 3 = right. Its preferred size comes from the text it was made
 * with, so a later setText does not resize it.
 */
public class ImageLabel extends Component {
	private String text, sizeText;
	private int align, hPad, vPad;
	private int style = Font.BOLD;

	public ImageLabel(String text) { this(text, 2, 0, 0); }
	public ImageLabel(String text, int align) { this(text, align, 0, 0); }

	public ImageLabel(String text, int align, int hPad, int vPad) {
		this.text = sizeText = text;
		this.align = align;
		this.hPad = hPad;
		this.vPad = vPad;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void setTextStyle(int style) {
		this.style = style;
		invalidate();
		repaint();
	}

	private Font labelFont() {
		Font f = getFont();
		if (f == null) f = new Font("Dialog", Font.PLAIN, 12);
		return new Font(f.getName(), style, f.getSize());
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(labelFont());
		return new Dimension(fm.stringWidth(sizeText == null ? "" : sizeText) + 2 * hPad,
		                     fm.getHeight() + 2 * vPad);
	}

	public Dimension getMinimumSize() { return getPreferredSize(); }

	public void paint(Graphics g) {
		if (text == null) return;
		g.setFont(labelFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Dimension d = getSize();
		int x = hPad;
		if (align == 1) x = (d.width - fm.stringWidth(text)) / 2;
		else if (align == 3) x = d.width - hPad - fm.stringWidth(text);
		g.drawString(text, x, (d.height + fm.getAscent() - fm.getDescent()) / 2);
	}
}

package uiutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A lightweight component of fixed size showing one image at its top left corner, or nothing.
 */
public class Icon extends Component {
	private Image image;
	private Dimension size;

	public Icon(int w, int h) { size = new Dimension(w, h); }

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public Image getImage() { return image; }

	public Dimension getPreferredSize() { return new Dimension(size); }
	public Dimension getMinimumSize() { return new Dimension(size); }

	public void paint(Graphics g) {
		if (image != null) g.drawImage(image, 0, 0, this);
	}
}

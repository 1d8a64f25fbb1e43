package uiutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows one of a row of images, chosen by index; an index out of range or a missing image
 * shows nothing.
 */
public class IconMeter extends Component {
	private Image[] images;
	private int index = -1;

	public IconMeter(String name, Image[] images) {
		setName(name);
		this.images = images;
	}

	public void set(int index) {
		this.index = index;
		repaint();
	}

	public Dimension getPreferredSize() {
		int w = ImageStore.MINI_ICON_SIZE, h = ImageStore.MINI_ICON_SIZE;
		for (int i = 0; images != null && i < images.length; i++) {
			if (images[i] == null) continue;
			w = Math.max(w, images[i].getWidth(this));
			h = Math.max(h, images[i].getHeight(this));
		}
		return new Dimension(w, h);
	}

	public Dimension getMinimumSize() { return getPreferredSize(); }

	public void paint(Graphics g) {
		if (images != null && index >= 0 && index < images.length && images[index] != null)
			g.drawImage(images[index], 0, 0, this);
	}
}

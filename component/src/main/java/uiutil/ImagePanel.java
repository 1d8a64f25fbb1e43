package uiutil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

/**
 * A lightweight panel (so mouse presses on it reach the window, as LoginUI's version click
 * needs) that paints a tile image repeated across itself, or its background colour when it has
 * no tile, under its children.
 */
public class ImagePanel extends Container {
	private Image tile;

	public ImagePanel() { this(new FlowLayout()); }
	public ImagePanel(LayoutManager layout) { setLayout(layout); }

	public void setTile(Image tile) {
		this.tile = tile;
		repaint();
	}

	public Image getTile() { return tile; }

	public void update(Graphics g) { paint(g); }

	public void paint(Graphics g) {
		int w = getSize().width, h = getSize().height;
		int tw = (tile == null) ? -1 : tile.getWidth(this);
		int th = (tile == null) ? -1 : tile.getHeight(this);
		if (tw > 0 && th > 0) {
			for (int y = 0; y < h; y += th)
				for (int x = 0; x < w; x += tw)
					g.drawImage(tile, x, y, this);
		} else {
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
		}
		super.paint(g);
	}
}

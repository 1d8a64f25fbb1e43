package uiutil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel that paints a tile image repeated across itself, or its background colour when it has
 * no tile, under its lightweight children.
 */
public class ImagePanel extends Panel {
	private Image tile;

	public ImagePanel() { super(); }
	public ImagePanel(LayoutManager layout) { super(layout); }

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

/*
 * A fixed-size canvas that serves as one ad spot. addNotify registers the spot and offers it to
 * Oscar.adCore, which hands back an ad through displayAd. paint draws that ad's image scaled to
 * the spot, a click reports the ad to adCore, and removeNotify withdraws the spot along with its
 * current ad. Each adCore call is skipped while Oscar.adCore is null.
 */
package component;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import main.Ad;
import main.AdListener;
import main.Oscar;

/**
 * A place in a window that shows the image ads of one ad spot; a click opens the ad's URL.
 */
public class BillBoard extends Canvas implements AdListener {
	private int width, height, adId, adType;
	private Ad ad;

	public BillBoard(int width, int height, int adId, int adType) {
		this.width = width;
		this.height = height;
		this.adId = adId;
		this.adType = adType;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (ad != null && Oscar.adCore != null)
					Oscar.adCore.adClicked(ad, ad.url);
			}
		});
		// signing off drops the spot: the window showing again offers it anew
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// Reacts only when the showing state changed and the canvas is now showing, so
				// becoming hidden does not offer the spot.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && Oscar.adCore != null)
					Oscar.adCore.spotAvailable(adId, BillBoard.this);
			}
		});
	}

	/**
	 * The minimum size is the same as this preferred size, so layouts keep the constructor's width
	 * and height.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void addNotify() {
		super.addNotify();
		if (Oscar.adCore != null) {
			// The spot is registered with its ad type before it is offered.
			Oscar.adCore.registerSpot(adId, adType);
			Oscar.adCore.spotAvailable(adId, this);
		}
	}

	public void removeNotify() {
		// The ad currently shown, which may be null, goes back with the spot.
		if (Oscar.adCore != null)
			Oscar.adCore.spotUnavailable(adId, this, ad);
		super.removeNotify();
	}

	public void displayAd(int spot, Ad ad) {
		this.ad = ad;
		repaint();
	}

	public void paint(Graphics g) {
		// Nothing is drawn until an ad with an image arrives; the image is stretched to width by
		// height.
		if (ad != null && ad.getImage() != null)
			g.drawImage(ad.getImage(), 0, 0, width, height, this);
	}
}

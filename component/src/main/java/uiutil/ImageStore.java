package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import util.Log;

/**
 * The program's image cache. Images are found in the UI packs by name (".gif" is added) and
 * loaded before they are handed out. Images made here (button states, dimmed and transparent
 * copies, warning and idle icons) are kept in the table under their keys. When a button image
 * is missing a plain bevelled piece is drawn instead, so buttons show without any art.
 */
public class ImageStore extends Hashtable {
	private static final String MODULE = "ImageStore";

	/** Suffixes added to a button's base name for each state. */
	public static final String NORMAL = "N";
	public static final String PRESSED = "D";
	public static final String HIGHLIGHTED = "H";
	public static final String DISABLED = "S";
	/** Pixels a labelled button keeps clear on each side of its text. */
	public static final int BUTTON_MARGIN = 2;
	/** Size of the buddy list icons. */
	public static final int MINI_ICON_SIZE = 16;
	/** Class icons and names, indexed by user class + 1 (unknown, unregistered, free, pay, member, admin). */
	public static final String[] CLASS_ICON_FILES =
		{ "ClassUnknown", "ClassUnregistered", "ClassFree", "ClassPay", "ClassMember", "ClassAdmin" };
	public static final String[] CLASS_ICON_LABELS =
		{ "Unknown", "Unregistered", "Free", "Pay", "Member", "Administrator" };

	private static final Component tracker = new Component() {};

	public ImageStore() {
	}

	/** The named image of the pack, fully loaded, or null when there is none. */
	public Image getImage(UIPack pack, String name, Component observer, boolean cache) {
		Image image = MediaStore.getImage(pack == null ? null : pack.getUIPackNames(), name + ".gif", cache);
		if (image == null) return null;
		MediaTracker mt = new MediaTracker(tracker);
		mt.addImage(image, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
		}
		return mt.isErrorID(0) ? null : image;
	}

	public Image[] getImages(UIPack pack, String[] names, Component observer, boolean cache) {
		return getImages(pack, names, observer, cache, false, new String[names.length]);
	}

	/**
	 * Loads each named image (a null name or a missing image gives a null slot) and fills keys
	 * with the cache key of each name, which is the first pack name plus the image name.
	 */
	public Image[] getImages(UIPack pack, String[] names, Component observer, boolean cache,
	                         boolean warn, String[] keys) {
		Image[] images = new Image[names.length];
		String[] packs = (pack == null) ? null : pack.getUIPackNames();
		String prefix = (packs == null || packs.length == 0) ? "" : packs[0] + "/";
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null) continue;
			keys[i] = prefix + names[i];
			images[i] = getImage(pack, names[i], observer, cache);
			if (images[i] == null && warn) Log.log(MODULE, Log.WARNING, "missing image " + names[i]);
		}
		return images;
	}

	/**
	 * Fills the gaps in groups of four button images (normal, pressed, highlighted, unused):
	 * a missing pressed or highlighted image is the normal one, and a missing normal image is a
	 * plain piece. Twelve images are the left, center and right pieces of a labelled button.
	 */
	public Image[] getMissingButtonImages(Image[] images, Component observer) {
		Image[] out = new Image[images.length];
		for (int g = 0; g + 3 < images.length; g += 4) {
			int edges = (images.length == 12) ? (g == 0 ? 1 : g == 8 ? 2 : 0) : 3;
			for (int s = 0; s < 3; s++) {
				out[g + s] = images[g + s];
				if (out[g + s] == null)
					out[g + s] = (images[g] != null) ? images[g] : blankPiece(s, edges);
			}
			out[g + 3] = images[g + 3];
		}
		return out;
	}

	/** A bevelled piece for state s (0 normal, 1 pressed, 2 highlighted), with left (1) and right (2) edges. */
	private Image blankPiece(int s, int edges) {
		String key = "blank" + s + edges;
		Image image = (Image) get(key);
		if (image != null) return image;
		int w = (edges == 3) ? 22 : 8, h = 22;
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = b.getGraphics();
		g.setColor(s == 1 ? new Color(0x22, 0x3c, 0x6e) : s == 2 ? new Color(0x4a, 0x6e, 0xb4) : new Color(0x33, 0x55, 0x99));
		g.fillRect(0, 0, w, h);
		Color light = (s == 1) ? Color.black : Color.white, dark = (s == 1) ? Color.white : Color.black;
		g.setColor(light);
		g.drawLine(0, 0, w - 1, 0);
		if ((edges & 1) != 0) g.drawLine(0, 0, 0, h - 1);
		g.setColor(dark);
		g.drawLine(0, h - 1, w - 1, h - 1);
		if ((edges & 2) != 0) g.drawLine(w - 1, 0, w - 1, h - 1);
		g.dispose();
		put(key, b);
		return b;
	}

	/** A greyed copy of src, kept under key; null for a null src. */
	public Image makeDimImage(Image src, Component observer, String key) {
		if (src == null) return null;
		Image image = (Image) get(key);
		if (image != null) return image;
		BufferedImage b = copy(src, observer);
		if (b == null) return src;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getRGB(x, y);
				int grey = (((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff)) / 3;
				grey = (grey + 0xc0) / 2;
				b.setRGB(x, y, (p & 0xff000000) | (grey << 16) | (grey << 8) | grey);
			}
		put(key, b);
		return b;
	}

	/** A copy of src in which the pixels of colour key are see-through. */
	public static Image makeTransparent(Image src, Color key, Component observer) {
		BufferedImage b = copy(src, observer);
		if (b == null) return src;
		int rgb = key.getRGB() & 0xffffff;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getRGB(x, y) & 0xffffff) == rgb) b.setRGB(x, y, 0);
		return b;
	}

	private static BufferedImage copy(Image src, Component observer) {
		int w = src.getWidth(observer), h = src.getHeight(observer);
		if (w <= 0 || h <= 0) return null;
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = b.getGraphics();
		g.drawImage(src, 0, 0, observer);
		g.dispose();
		return b;
	}

	/**
	 * The warning level icon: a yellow square that fills with red bars, one for each quarter of
	 * the level. None for no warning. The selected form has a white outline.
	 */
	public Image evilIcon(int evilPercent, Component observer, boolean normal) {
		if (evilPercent <= 0) return null;
		return miniIcon(true, Math.min(4, (evilPercent + 24) / 25), normal);
	}

	/**
	 * The idle icon: a blue circle filled a quarter more for each quarter hour idle, full at an
	 * hour. None when not idle. The selected form has a white outline.
	 */
	public Image idleIcon(int idleMinutes, Component observer, boolean normal) {
		if (idleMinutes <= 0) return null;
		return miniIcon(false, Math.min(4, (idleMinutes + 14) / 15), normal);
	}

	/** The warning (evil) or idle icon filled to quarters of four, kept in the table. */
	private Image miniIcon(boolean evil, int quarters, boolean normal) {
		String key = (evil ? "evil" : "idle") + quarters + normal;
		Image image = (Image) get(key);
		if (image != null) return image;
		int n = MINI_ICON_SIZE;
		BufferedImage b = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
		Graphics g = b.getGraphics();
		if (evil) {
			g.setColor(Color.yellow);
			g.fillRect(2, 2, n - 4, n - 4);
			g.setColor(Color.red);
			for (int i = 0; i < quarters; i++) g.fillRect(3 + i * 3, 3, 2, n - 6);
			g.setColor(normal ? Color.black : Color.white);
			g.drawRect(2, 2, n - 5, n - 5);
		} else {
			g.setColor(Color.blue);
			g.fillArc(2, 2, n - 4, n - 4, 90, -90 * quarters);
			g.setColor(normal ? Color.blue : Color.white);
			g.drawOval(2, 2, n - 5, n - 5);
		}
		g.dispose();
		put(key, b);
		return b;
	}
}

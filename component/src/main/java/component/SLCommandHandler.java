/*
 * Turns text layout commands into AWT components and settings on a container while a layout is
 * being built. processCommand checks the command's prefix; the add commands parse "key=value"
 * arguments with parseCommand, where the first two bare words are the command and the layout
 * position, while the colour, include, size and tile commands split on spaces. Buttons that get a
 * URL report clicks back to this handler, which opens the URL. Minimum frame sizes are kept in a
 * table keyed by frame and enforced from resize events.
 */
package component;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Hashtable;

import main.Oscar;

import uiutil.ColorSelector;
import uiutil.HorizontalRule;
import uiutil.Icon;
import uiutil.ImageButton;
import uiutil.ImageLabel;
import uiutil.ImagePanel;
import uiutil.SLCommandListener;
import uiutil.Spacer;
import uiutil.SuperLayout;
import uiutil.UIPack;
import uiutil.UrlViewer;

import util.JUtil;
import util.Log;

public
class SLCommandHandler implements SLCommandListener, ActionListener, ComponentListener {
	/**
	 * Frame to Dimension; filled by *SET_FMINSIZE and read in componentResized, which only fires
	 * for frames added here.
	 */
	Hashtable minSizes = new Hashtable();
	private static final String MODULE = "SLCommandHandler";

	/**
	 * Returns false for a malformed command of a known kind; a command that matches no prefix
	 * still returns true.
	 */
	public
	boolean processCommand(SuperLayout sl, UIPack uiPack, Container c, String cmd) {
		Log.log(MODULE, Log.DB3, new StringBuffer("Processing Command: ").append(cmd).toString());
		String args[];
		if (cmd.startsWith("*ADD_AD")) {
			Hashtable h = parseCommand(cmd);
			if (h == null) {
				return false;
			}
			// Missing or unparsable sizes fall back to 120 by 60.
			int width = getInt(h, "Width", 120);
			int height = getInt(h, "Height", 60);
			int adId = getInt(h, "AdId", 0);
			// AdId is required; missing, unparsable or 0 rejects the command.
			if (adId == 0) {
				return false;
			}
			int adType = 0;
			// "BUDDY" maps to type 2, other text is read as a number, and an absent key leaves
			// type 0.
			String s = (String)h.get("AdType");
			if (s != null) {
				if (s.equals("BUDDY")) {
					adType = 2;
				} else {
					adType = getInt(h, "AdType", 0);
				}
			}
			c.add((String)h.get("COMPONENT"), new BillBoard(width, height, adId, adType));
		} else if (cmd.startsWith("*ADD_BUTTON")) {
			Hashtable h = parseCommand(cmd);
			if (h == null) {
				return false;
			}
			// ButtonType picks one of four kinds, each needing its own arguments; an unknown kind
			// returns false.
			String buttonType = (String)h.get("ButtonType");
			if (buttonType == null) {
				return false;
			}
			String label = (String)h.get("Label");
			String image = (String)h.get("Image");
			String actionCommand = (String)h.get("URL");
			String caption = (String)h.get("Caption");
			// Only LabelButton uses this colour; an unknown name is whatever ColorSelector returns
			// for it.
			Color depressedColor = Color.black;
			String colorStr = (String)h.get("DepressedColor");
			if (colorStr != null) {
				depressedColor = ColorSelector.getColor(colorStr.toLowerCase());
			}

			if (buttonType.equals("ImageButton")) {
				if (image != null) {
					ImageButton b = OscarLabelButton.makeImageButton(uiPack, c, image);

					if (caption != null) {
						b.setPopupText(caption);
					}

					// The URL becomes the action command, so actionPerformed can open it when the
					// button is clicked.
					if (actionCommand != null) {
						b.addActionListener(this);
						b.setActionCommand(actionCommand);
					}

					c.add((String)h.get("COMPONENT"), b);
				} else {
					return false;
				}
			} else if (buttonType.equals("OscarLabelButton")) {
				if (label != null) {
					ImageButton b = new OscarLabelButton(label, uiPack, c);

					if (caption != null) {
						b.setPopupText(caption);
					}

					if (actionCommand != null) {
						b.addActionListener(this);
						b.setActionCommand(actionCommand);
					}

					c.add((String)h.get("COMPONENT"), b);
				} else {
					return false;
				}
			} else if (buttonType.equals("LabelButton")) {
				if ((label != null) && (image != null)) {
					ImageButton b = new LabelButton(image, label, depressedColor, uiPack, c);

					if (caption != null) {
						b.setPopupText(caption);
					}

					if (actionCommand != null) {
						b.addActionListener(this);
						b.setActionCommand(actionCommand);
					}

					c.add((String)h.get("COMPONENT"), b);
				} else {
					return false;
				}
			} else if (buttonType.equals("Button")) {
				if (label != null) {
					// A plain AWT button takes no caption or image.
					Button b = new Button(label);

					if (actionCommand != null) {
						b.addActionListener(this);
						b.setActionCommand(actionCommand);
					}

					c.add((String)h.get("COMPONENT"), b);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (cmd.startsWith("*ADD_IMAGE")) {
			Hashtable h = parseCommand(cmd);
			if (h == null) {
				return false;
			}
			String imageName = (String)h.get("Image");
			String cacheOption = (String)h.get("Cache");
			if (imageName == null) {
				return false;
			}
			// Images are cached unless Cache is given and JUtil.isTrue rejects it.
			boolean cache = true;
			if (cacheOption != null) {
				cache = JUtil.isTrue(cacheOption);
			}
			Image image = Oscar.images.getImage(uiPack, imageName, c, cache);
			if (image == null) {
				return false;
			}

			Dimension size = new Dimension(
				image.getWidth(c),
				image.getHeight(c));
			// The icon takes the image's own width and height as reported against the container.
			Icon icon = new Icon(size.width, size.height);
			icon.setImage(image);
			c.add((String)h.get("COMPONENT"), icon);
		} else if (cmd.startsWith("*ADD_HR")) {
			Hashtable h = parseCommand(cmd);
			if (h == null) {
				return false;
			}
			c.add((String)h.get("COMPONENT"), new HorizontalRule());
		} else if (cmd.startsWith("*ADD_AWT")) {
			Hashtable h = parseCommand(cmd);
			if (h == null) {
				return false;
			}
			// Alignment is matched case-insensitively; anything other than right or center stays
			// left.
			String label = (String)h.get("Label");

			if (label == null) {
				return false;
			}

			String labelAlign = (String)h.get("Alignment");
			int labelAlignVal = Label.LEFT;

			if (labelAlign != null) {
				labelAlign = labelAlign.toLowerCase();
				if (labelAlign.equals("right")) {
					labelAlignVal = Label.RIGHT;
				} else if (labelAlign.equals("center")) {
					labelAlignVal = Label.CENTER;
				}
			}

			Label l = new Label(label, labelAlignVal);

			c.add((String)h.get("COMPONENT"), l);
		} else if (cmd.startsWith("*ADD_LABEL")) {
			Hashtable h = parseCommand(cmd);
			if (h == null) {
				return false;
			}
			String label = (String)h.get("Label");

			if (label == null) {
				return false;
			}

			String labelAlign = (String)h.get("Alignment");
			// Both pads default to 5 when absent or unparsable.
			int vPad = getInt(h, "VPad", 5);
			int hPad = getInt(h, "HPad", 5);
			// ImageLabel alignment: 2 = left, 3 = right, 1 = center
			int labelAlignVal = 2;

			if (labelAlign != null) {
				labelAlign = labelAlign.toLowerCase();
				if (labelAlign.equals("right")) {
					labelAlignVal = 3;
				} else if (labelAlign.equals("center")) {
					labelAlignVal = 1;
				}
			}

			ImageLabel l = new ImageLabel(label, labelAlignVal, hPad, vPad);

			c.add((String)h.get("COMPONENT"), l);
		} else if (cmd.startsWith("*ADD_SPACER")) {
			// The second space-separated word is the layout position.
			args = JUtil.smartSplit(cmd, ' ');
			if (args.length < 2) {
				return false;
			}
			c.add(args[1], new Spacer());
		} else if (cmd.startsWith("*SET_BGCOLOR") || cmd.startsWith("*SET_FGCOLOR")) {
			args = JUtil.smartSplit(cmd, ' ');
			if (args.length < 2) {
				return false;
			}
			// With a third word, the colour goes to the named layout component instead of the
			// container; an unknown name returns false.
			Component comp = c;
			if (args.length == 3) {
				comp = sl.getLayoutComponent(args[2]);
				if (comp == null) {
					return false;
				}
			}
			Color color = null;
			color = ColorSelector.getColor(args[1].toLowerCase());
			// An unrecognised colour name changes nothing but still returns true.
			if (color != null) {
				if (cmd.startsWith("*SET_BGCOLOR")) {
					comp.setBackground(color);
				} else {
					comp.setForeground(color);
				}
			}
		} else if (cmd.startsWith("*INCLUDE")) {
			args = JUtil.smartSplit(cmd, ' ');
			if (args.length < 2) {
				return false;
			}
			// Loads the named layout through the same SuperLayout.
			sl.loadLayout(args[1]);
		} else if (cmd.startsWith("*SET_FMINSIZE")) {
			args = JUtil.smartSplit(cmd, ' ');
			if (args.length < 3) {
				return false;
			}
			int width, height;
			// Any exception, such as a non-numeric size, makes the command return false.
			try {
				width = Integer.parseInt(args[1]);
				height = Integer.parseInt(args[2]);
				Dimension d = new Dimension(width, height);
				Component frame = c.getParent();
				// Walks up the parents until it reaches the enclosing Frame.
				while (!(frame instanceof Frame)) {
					frame = frame.getParent();
				}
				// The minimum is enforced on later resizes, and the layout also gets it as a hint.
				minSizes.put(frame, d);
				frame.addComponentListener(this);
				sl.setMinHint(width, height);
			} catch (Exception _err) {
				return false;
			}
		} else if (cmd.startsWith("*SET_FDEFSIZE")) {
			args = JUtil.smartSplit(cmd, ' ');
			if (args.length < 3) {
				return false;
			}
			int width, height;
			try {
				width = Integer.parseInt(args[1]);
				height = Integer.parseInt(args[2]);
				// Sets the frame size once; nothing is recorded for later resizes.
				Component frame = c.getParent();
				while (!(frame instanceof Frame)) {
					frame = frame.getParent();
				}
				frame.setSize(width, height);
			} catch (Exception _err) {
				return false;
			}
		} else if (cmd.startsWith("*SET_TILE")) {
			args = JUtil.smartSplit(cmd, ' ');
			if (args.length < 2) {
				return false;
			}
			Image image = Oscar.images.getImage(uiPack, args[1], c, true);
			if (image == null) {
				return false;
			}
			// A tile on a container that is not an ImagePanel is ignored and the command still
			// succeeds.
			if (c instanceof ImagePanel) {
				((ImagePanel)c).setTile(image);
			}
		}
		return true;
	}

	public
	void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The action command carries the URL set when the button was added.
		new UrlViewer(cmd);
	}

	public
	void componentResized(ComponentEvent e) {
		// Grows only the sides below the minimum; for example, a 400x300 minimum and a resize to
		// 350x500 gives 400x500.
		Component comp = e.getComponent();
		Dimension minSize = (Dimension)minSizes.get(comp);
		Dimension size = comp.getSize();
		boolean change = false;
		if (minSize.width > size.width) {
			size.width = minSize.width;
			change = true;
		}
		if (minSize.height > size.height) {
			size.height = minSize.height;
			change = true;
		}
		if (change) {
			Log.log(MODULE, Log.DB3, new StringBuffer("Making bigger to ").append(size).toString());
			// The frame is hidden, resized and shown again instead of resized in place.
			comp.setVisible(false);
			comp.setSize(size.width, size.height);
			comp.setVisible(true);
		}
	}

	public
	void componentMoved(ComponentEvent e) {}

	public
	void componentShown(ComponentEvent e) {}

	public
	void componentHidden(ComponentEvent e) {}

	/**
	 * Components other than Button or ImageButton are left without the listener.
	 */
	public static
	void addActionListener(Component comp, ActionListener listener) {
		if (comp instanceof Button) {
			((Button)comp).addActionListener(listener);
		} else {
			if (comp instanceof ImageButton) {
				((ImageButton)comp).addActionListener(listener);
			}
		}
	}

	/**
	 * Returns def for a missing or unparsable value; only a lowercase "0x" prefix is read as hex,
	 * so "0x1F" gives 31.
	 */
	public static
	int getInt(Hashtable h, String key, int def) {
		String val = (String)h.get(key);
		if (val == null) {
			return def;
		}
		try {
			if (val.startsWith("0x")) {
				return Integer.parseInt(val.substring(2), 16);
			}
			return Integer.parseInt(val);
		} catch (Exception _err) {
			return def;
		}
	}

	public static
	Hashtable parseCommand(String cmd) {
		// Tracing "*ADD_BUTTON Center Label='Go now'": "*ADD_BUTTON" is stored as COMMAND,
		// "Center" as COMPONENT, and Label as "Go now" with the quotes removed.
		Hashtable h = new Hashtable();
		int cmdPos = 0;
		int curPos = 0;
		int len = cmd.length();
		for (; (curPos < len) && (cmd.charAt(curPos) == ' '); curPos++) {
		}
		for (; curPos < len;) {
			int keyStart = curPos;

			for (; (curPos < len) &&
				(cmd.charAt(curPos) != ' ') &&
				(cmd.charAt(curPos) != '='); curPos++) {
			}
			int keyEnd = curPos;
			char quote = 0;
			// A word with no '=' is positional; only the first two are stored, and later ones are
			// counted and skipped.
			if ((curPos == len) || (cmd.charAt(curPos) == ' ')) {
				if (cmdPos == 0) {
					h.put("COMMAND", cmd.substring(keyStart, keyEnd));
				} else if (cmdPos == 1) {
					h.put("COMPONENT", cmd.substring(keyStart, keyEnd));
				}

				for (; (curPos < len) && (cmd.charAt(curPos) == ' '); curPos++) {
				}
				cmdPos++;
				continue;
			} else {
				// Steps past '='; a key ending the string stops parsing with nothing stored for
				// it.
				curPos++;
				if (curPos >= len) {
					break;
				}
				if ((cmd.charAt(curPos) == '\'') || (cmd.charAt(curPos) == '"')) {
					quote = cmd.charAt(curPos);
					curPos++;
				} else {
					quote = 0;
				}
			}
			if (curPos >= len) {
				break;
			}

			// Unquoted values end at a space; quoted values may contain spaces and end at the
			// matching quote.
			for (; (curPos < len) &&
				(((cmd.charAt(curPos) != ' ') || (quote != 0)) &&
				(cmd.charAt(curPos) != quote)); curPos++) {
			}

			if (quote == 0) {
				h.put(cmd.substring(keyStart, keyEnd),
					cmd.substring(keyEnd + 1, curPos));
			} else {
				// Skips the '=' and the opening quote, then steps past the closing quote.
				h.put(cmd.substring(keyStart, keyEnd),
					cmd.substring(keyEnd + 2, curPos));
				curPos++;
			}

			for (; (curPos < len) && (cmd.charAt(curPos) == ' '); curPos++) {
			}
		}
		// Fewer than two positional words means there is no component position, so the command is
		// rejected.
		if (cmdPos < 2) {
			return null;
		}
		return h;
	}
}

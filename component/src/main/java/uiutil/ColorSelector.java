/*
 * Shows a non-modal palette dialog and reports the picked colour to a ColorSelectorListener.
 * Palette buttons only change the working foreground or background colour, chosen by isForeground,
 * and repaint the sample. OK closes the window and passes source, isForeground and that one colour
 * to the listener. The static getColor turns colour names or hex strings into Colors.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window for picking a text or background colour from a palette, with a sample of the text in
 * the current colours. OK hands the colour to the listener; Cancel or closing the window does
 * not. It shows itself when made.
 */
public class ColorSelector extends Dialog implements ActionListener {
	/**
	 * NAMES and COLORS are parallel arrays: getColor returns COLORS[i] for a match on NAMES[i], so
	 * both must keep the same length and order.
	 */
	private static final String[] NAMES = { "black", "blue", "cyan", "darkgray", "gray", "green",
		"lightgray", "magenta", "orange", "pink", "red", "white", "yellow" };
	private static final Color[] COLORS = { Color.black, Color.blue, Color.cyan, Color.darkGray,
		Color.gray, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink,
		Color.red, Color.white, Color.yellow };
	/** Extra palette entries beyond the named colours. */
	private static final Color[] MORE = { new Color(0x000080), new Color(0x008000),
		new Color(0x800000), new Color(0x800080), new Color(0x808000), new Color(0x008080),
		new Color(0xFFFFE0), new Color(0xC0C0FF) };

	private ColorSelectorListener listener;
	/**
	 * Passed back unchanged in setColor; the dialog itself never reads it.
	 */
	private Object source;
	private boolean isForeground;
	private Color fg, bg;
	private Component sample;
	private Button ok, cancel;

	public ColorSelector(ColorSelectorListener l, String title, Color fg, Color bg, boolean isForeground) {
		this(l, null, title, fg, bg, isForeground);
	}

	public ColorSelector(ColorSelectorListener l, Object source, String title, Color fg, Color bg,
	                     boolean isForeground) {
		super(ownerOf(l), title, false);
		this.listener = l;
		this.source = source;
		// Null colours default to black text on white.
		this.fg = (fg == null) ? Color.black : fg;
		this.bg = (bg == null) ? Color.white : bg;
		this.isForeground = isForeground;

		// The 13 named and 8 extra colours make 21 buttons, which exactly fill the 3 by 7 grid.
		Panel palette = new Panel(new GridLayout(3, 7, 2, 2));
		for (int i = 0; i < COLORS.length + MORE.length; i++) {
			Button b = new Button();
			b.setBackground(i < COLORS.length ? COLORS[i] : MORE[i - COLORS.length]);
			b.addActionListener(this);
			palette.add(b);
		}
		add("North", palette);
		add("Center", sample = new Component() {
			public java.awt.Dimension getPreferredSize() { return new java.awt.Dimension(200, 40); }
			public void paint(Graphics g) {
				g.setColor(ColorSelector.this.bg);
				g.fillRect(0, 0, getSize().width, getSize().height);
				g.setColor(ColorSelector.this.fg);
				g.drawString("Sample text", 10, getSize().height / 2 + 5);
			}
		});
		Panel buttons = new Panel();
		buttons.add(ok = new Button("OK"));
		buttons.add(cancel = new Button("Cancel"));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		add("South", buttons);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { dispose(); }
		});
		pack();
		setVisible(true);
	}

	private static Frame ownerOf(Object l) {
		// When the listener is a component, the owner is the nearest Frame above it. Otherwise the
		// owner is the top OFrame, or the default frame when none is on top.
		for (Object c = l; c instanceof Component; c = ((Component) c).getParent())
			if (c instanceof Frame) return (Frame) c;
		Frame f = OFrame.getTopOFrame();
		return (f != null) ? f : OFrame.defaultFrame;
	}

	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		if (s == ok) {
			dispose();
			// Only the colour being edited is reported; the other one only served the sample.
			if (listener != null) listener.setColor(source, isForeground, isForeground ? fg : bg);
		} else if (s == cancel) {
			dispose();
		} else {
			// Any other source is a palette button, whose background is the colour it stands for.
			if (isForeground) fg = ((Component) s).getBackground();
			else bg = ((Component) s).getBackground();
			sample.repaint();
		}
	}

	/** The colour written as "#RRGGBB" (the '#' may be left out) or as an AWT colour name; null if neither. */
	public static Color getColor(String s) {
		if (s == null) return null;
		s = s.trim();
		// Names match case-insensitively and are tried before hex, so "red" and "#FF0000" both
		// give red. "00ff00" works without the hash, but any other length, such as "#FFF", gives
		// null.
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(s)) return COLORS[i];
		if (s.startsWith("#")) s = s.substring(1);
		if (s.length() != 6) return null;
		try {
			return new Color(Integer.parseInt(s, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

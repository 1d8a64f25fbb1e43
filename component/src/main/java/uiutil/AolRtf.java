package uiutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import util.JUtil;

/**
 * Styled message text read from and written as the HTML subset messages use: B, I, U, FONT
 * (COLOR, SIZE 1 to 7, FACE, BACK), BR, P and A HREF, plus the common entities. Unknown tags are
 * skipped and badly nested ones are tolerated. Written HTML uses upper-case tags.
 * mode 0 sends on Enter (to the listener), other modes insert a line break.
 */
public class AolRtf extends Panel {
	/** Point sizes of HTML font sizes 1 to 7. */
	static final int[] POINTS = { 8, 10, 12, 14, 18, 24, 36 };
	static final String HREF = "href";

	static String defaultFace = "Dialog";
	static int defaultSize = 12;
	static Color defaultFg = Color.black, defaultBg;

	JTextPane pane = new JTextPane();
	DefaultStyledDocument doc = new DefaultStyledDocument();
	AolRtfListener listener;
	int mode;

	/**
	 * scroller is the scroll pane the text sits in, or null for none; rows is a height hint in
	 * lines, -1 for the default.
	 */
	public AolRtf(String name, AolRtfListener l, JScrollPane scroller, boolean editable, int rows, int mode) {
		super(new BorderLayout());
		setName(name);
		this.listener = l;
		this.mode = mode;
		// the pane hands its font and colour on to the document's default style
		pane.setDocument(doc);
		pane.setFont(new Font(defaultFace, Font.PLAIN, defaultSize));
		pane.setForeground(defaultFg);
		if (defaultBg != null) StyleConstants.setBackground(doc.getStyle(StyleContext.DEFAULT_STYLE), defaultBg);
		pane.setEditable(editable);
		if (rows > 0) pane.setPreferredSize(new Dimension(300, rows * (defaultSize + 4)));
		if (scroller != null) {
			scroller.setViewportView(pane);
			add("Center", scroller);
		} else add("Center", pane);
		pane.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && AolRtf.this.mode == 0 && listener != null) {
					e.consume();
					listener.sendKeyPressed();
				}
			}
		});
		pane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if (listener != null) listener.styleUpdate();
			}
		});
		pane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object href = doc.getCharacterElement(pane.viewToModel2D(e.getPoint())).getAttributes().getAttribute(HREF);
				if (href != null && !pane.isEditable()) new UrlViewer((String) href);
			}
		});
	}

	/** Adds the HTML at the end of the text. */
	public void appendHTML(String html) {
		insertHTML(html);
		pane.setCaretPosition(doc.getLength());
	}

	/** The size of the text laid out in lines at most wrapWidth wide. */
	public Dimension getBoundingBox(int wrapWidth) {
		pane.setSize(wrapWidth, Short.MAX_VALUE);
		Dimension d = pane.getPreferredSize();
		return new Dimension(Math.min(d.width, wrapWidth), d.height);
	}

	static int htmlSize(int points) {
		int best = 0;
		for (int i = 1; i < POINTS.length; i++)
			if (Math.abs(POINTS[i] - points) < Math.abs(POINTS[best] - points)) best = i;
		return best + 1;
	}

	/** Reads the HTML into styled runs at the end of the text. */
	void insertHTML(String html) {
		if (html == null) return;
		int bold = 0, italic = 0, underline = 0;
		String href = null;
		Vector fonts = new Vector();
		SimpleAttributeSet font = new SimpleAttributeSet();
		StringBuffer text = new StringBuffer();
		int i = 0, n = html.length();
		while (i <= n) {
			char c = (i < n) ? html.charAt(i) : 0;
			if (i < n && c != '<' && c != '&') {
				text.append(c == '\n' || c == '\r' ? ' ' : c);
				i++;
				continue;
			}
			if (i < n && c == '&') {
				int semi = html.indexOf(';', i);
				String ent = (semi > i && semi - i < 8) ? html.substring(i + 1, semi).toLowerCase() : "";
				String s = ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("amp") ? "&"
					: ent.equals("quot") ? "\"" : ent.equals("nbsp") ? " " : null;
				if (s == null && ent.startsWith("#")) {
					try { s = String.valueOf((char) Integer.parseInt(ent.substring(1))); } catch (NumberFormatException e) { }
				}
				if (s == null) { text.append('&'); i++; }
				else { text.append(s); i = semi + 1; }
				continue;
			}
			// a tag, or the end: the text so far goes in with the style so far
			if (text.length() > 0) {
				SimpleAttributeSet a = new SimpleAttributeSet(font);
				if (bold > 0) StyleConstants.setBold(a, true);
				if (italic > 0) StyleConstants.setItalic(a, true);
				if (underline > 0 || href != null) StyleConstants.setUnderline(a, true);
				if (href != null) {
					StyleConstants.setForeground(a, Color.blue);
					a.addAttribute(HREF, href);
				}
				try {
					doc.insertString(doc.getLength(), text.toString(), a);
				} catch (BadLocationException e) {
				}
				text.setLength(0);
			}
			if (i >= n) break;
			int end = html.indexOf('>', i);
			if (end < 0) end = n;
			String tag = html.substring(i + 1, end).trim();
			i = end + 1;
			boolean close = tag.startsWith("/");
			if (close) tag = tag.substring(1);
			int sp = tag.indexOf(' ');
			String tname = (sp < 0 ? tag : tag.substring(0, sp)).toUpperCase();
			if (tname.equals("B")) bold = Math.max(0, bold + (close ? -1 : 1));
			else if (tname.equals("I")) italic = Math.max(0, italic + (close ? -1 : 1));
			else if (tname.equals("U")) underline = Math.max(0, underline + (close ? -1 : 1));
			else if (tname.equals("BR") || (tname.equals("P") && !close && doc.getLength() > 0)) text.append('\n');
			else if (tname.equals("A")) href = close ? null : attribute(tag, "HREF");
			else if (tname.equals("FONT") && close) {
				if (fonts.size() > 0) {
					font = (SimpleAttributeSet) fonts.lastElement();
					fonts.removeElementAt(fonts.size() - 1);
				}
			} else if (tname.equals("FONT")) {
				fonts.addElement(font);
				font = new SimpleAttributeSet(font);
				Color color = ColorSelector.getColor(attribute(tag, "COLOR"));
				if (color != null) StyleConstants.setForeground(font, color);
				Color back = ColorSelector.getColor(attribute(tag, "BACK"));
				if (back != null) StyleConstants.setBackground(font, back);
				String face = attribute(tag, "FACE");
				if (face != null) StyleConstants.setFontFamily(font, face);
				String size = attribute(tag, "SIZE");
				try {
					int s = (size.startsWith("+") || size.startsWith("-")) ? 3 + Integer.parseInt(size.substring(size.startsWith("+") ? 1 : 0)) : Integer.parseInt(size);
					StyleConstants.setFontSize(font, POINTS[Math.max(1, Math.min(7, s)) - 1]);
				} catch (Exception e) {
				}
			}
		}
	}

	/** The value of the tag's attribute, quoted or bare, or null. */
	private static String attribute(String tag, String name) {
		String up = tag.toUpperCase();
		int p = up.indexOf(" " + name);
		while (p >= 0) {
			int q = p + 1 + name.length();
			while (q < tag.length() && tag.charAt(q) == ' ') q++;
			if (q < tag.length() && tag.charAt(q) == '=') {
				q++;
				while (q < tag.length() && tag.charAt(q) == ' ') q++;
				if (q < tag.length() && (tag.charAt(q) == '"' || tag.charAt(q) == '\'')) {
					int e = tag.indexOf(tag.charAt(q), q + 1);
					return tag.substring(q + 1, e < 0 ? tag.length() : e);
				}
				int e = q;
				while (e < tag.length() && tag.charAt(e) != ' ') e++;
				return tag.substring(q, e);
			}
			p = up.indexOf(" " + name, p + 1);
		}
		return null;
	}

	/** The text as HTML: one FONT per run of like style, B, I and U inside it, BR for line breaks. */
	String toHTML() {
		StringBuffer out = new StringBuffer("<HTML>");
		String open = null, close = "";
		int len = doc.getLength();
		for (int i = 0; i < len; ) {
			Element run = doc.getCharacterElement(i);
			int end = Math.min(run.getEndOffset(), len);
			AttributeSet a = run.getAttributes();
			String text;
			try {
				text = doc.getText(i, end - i);
			} catch (BadLocationException e) {
				break;
			}
			i = end;
			StringBuffer o = new StringBuffer("<FONT COLOR=\"").append(IUtil.getStringFromColor(StyleConstants.getForeground(a)))
				.append("\" SIZE=").append(htmlSize(StyleConstants.getFontSize(a)));
			Object back = a.getAttribute(StyleConstants.Background);
			if (back != null) o.append(" BACK=\"").append(IUtil.getStringFromColor((Color) back)).append('"');
			o.append('>').append(StyleConstants.isBold(a) ? "<B>" : "").append(StyleConstants.isItalic(a) ? "<I>" : "")
				.append(StyleConstants.isUnderline(a) ? "<U>" : "");
			if (!o.toString().equals(open)) {
				out.append(close).append(open = o.toString());
				close = (StyleConstants.isUnderline(a) ? "</U>" : "") + (StyleConstants.isItalic(a) ? "</I>" : "")
					+ (StyleConstants.isBold(a) ? "</B>" : "") + "</FONT>";
			}
			JUtil.escapeHtml(out, text);
		}
		return out.append(close).append("</HTML>").toString();
	}

	/** Sets attributes on the selection, or on the style of what is typed next. */
	void applyStyle(AttributeSet a) {
		int s = pane.getSelectionStart(), e = pane.getSelectionEnd();
		if (e > s) doc.setCharacterAttributes(s, e - s, a, false);
		else pane.getInputAttributes().addAttributes(a);
		if (listener != null) listener.styleUpdate();
	}

	/** The style at the start of the selection, or the style of what is typed next. */
	AttributeSet currentStyle() {
		int s = pane.getSelectionStart(), e = pane.getSelectionEnd();
		if (e > s) return doc.getCharacterElement(s).getAttributes();
		MutableAttributeSet in = pane.getInputAttributes();
		if (in.getResolveParent() == null) in.setResolveParent(doc.getStyle(StyleContext.DEFAULT_STYLE));
		return in;
	}
}

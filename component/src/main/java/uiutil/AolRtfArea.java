package uiutil;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The message area: styled text in a scrolling pane, which the user may edit. Bold, italic,
 * underline, colours and size apply to the selection, or else to what is typed next.
 */
public class AolRtfArea extends AolRtf {
	/**
	 * scroll gives a vertical scroll bar; rows is a height hint in lines, -1 for the default;
	 * mode 0 sends on Enter.
	 */
	public AolRtfArea(String name, AolRtfListener l, boolean scroll, boolean editable, int rows, int mode) {
		super(name, l, scroll ? new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) : null, editable, rows, mode);
	}

	/** Font of the areas made from now on. */
	public static void setDefaultFont(String face, int pointSize) {
		if (face != null) defaultFace = face;
		if (pointSize > 0) defaultSize = pointSize;
	}

	/** Text colours of the areas made from now on. */
	public static void setDefaultColor(Color fg, Color bg) {
		if (fg != null) defaultFg = fg;
		if (bg != null) defaultBg = bg;
	}

	/** Replaces the text with the HTML; "" clears it. */
	public void setHTML(String html) {
		try {
			doc.remove(0, doc.getLength());
		} catch (BadLocationException e) {
		}
		insertHTML(html);
		pane.setCaretPosition(0);
	}

	public String getTextAsHTML() { return toHTML(); }

	public String getText() { return pane.getText(); }

	public boolean isEmpty() { return getText().trim().length() == 0; }

	public void setEditable(boolean b) { pane.setEditable(b); }

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		pane.setEnabled(b);
	}

	/** Turns bold ('b'), italic ('i') or underline ('u') on or off. */
	public void setStyle(char c, boolean on) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		if (c == 'b') StyleConstants.setBold(a, on);
		else if (c == 'i') StyleConstants.setItalic(a, on);
		else if (c == 'u') StyleConstants.setUnderline(a, on);
		applyStyle(a);
	}

	public boolean selectionIsInStyle(char c) {
		AttributeSet a = currentStyle();
		return (c == 'b') ? StyleConstants.isBold(a) : (c == 'i') ? StyleConstants.isItalic(a)
			: (c == 'u') && StyleConstants.isUnderline(a);
	}

	public void setFG(Color c) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setForeground(a, c);
		applyStyle(a);
	}

	public void setBG(Color c) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setBackground(a, c);
		applyStyle(a);
	}

	/** The colour of the whole area behind the text. */
	public void setWindowColor(Color c) {
		if (c != null) pane.setBackground(c);
	}

	public void shrinkFont() { stepFont(-1); }

	public void enlargeFont() { stepFont(1); }

	public void resetFontSize() {
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setFontSize(a, defaultSize);
		applyStyle(a);
	}

	private void stepFont(int step) {
		int size = Math.max(1, Math.min(7, htmlSize(StyleConstants.getFontSize(currentStyle())) + step));
		SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setFontSize(a, POINTS[size - 1]);
		applyStyle(a);
	}

	public void destroy() {
		listener = null;
	}
}

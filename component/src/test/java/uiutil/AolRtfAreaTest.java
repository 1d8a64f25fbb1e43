/*
 * Drives AolRtfArea through setHTML, appendHTML, typing on the event thread and key events. It
 * checks that incoming HTML is parsed into plain text plus styles, and that getTextAsHTML writes
 * each styled run back as its own FONT element with upper-case tags, colour as #RRGGBB and an
 * absolute size. The test also serves as the area's AolRtfListener, counting the sends that Enter
 * triggers.
 */
package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

/**
 * The message area's HTML: what it reads from messages and what it writes for sending.
 */
public class AolRtfAreaTest implements AolRtfListener {
	/**
	 * Counts sendKeyPressed calls; enterKeyModes expects exactly one across both areas.
	 */
	private int sends;

	public void sendKeyPressed() { sends++; }
	public void styleUpdate() { }

	private static void assertHas(String html, String part) {
		assertTrue(html + " lacks " + part, html.indexOf(part) >= 0);
	}

	@Test
	public void readsStylesColoursAndSizes() {
		AolRtfArea a = new AolRtfArea("Info", null, true, false, -1, 0);
		a.setHTML("<HTML><BODY BGCOLOR=\"#ffffff\"><b>bold</b> <I>it</i> <u>under</U>"
			+ " <font color=\"#ff0000\" size=5>red</font> <FONT COLOR=blue SIZE=+1 FACE=\"Serif\">up</FONT>"
			+ " <p>new<br>line</BODY></HTML>");
		// Tags vanish from the plain text, and both <p> and <br> turn into a newline.
		assertEquals("bold it under red up \nnew\nline", a.getText());
		String html = a.getTextAsHTML();
		assertHas(html, "<B>bold</B>");
		assertHas(html, "<I>it</I>");
		assertHas(html, "<U>under</U>");
		assertHas(html, "COLOR=\"#FF0000\" SIZE=5>red</FONT>");
		// SIZE=+1 is taken relative to the default size 3, giving 4, and the colour name blue
		// becomes #0000FF.
		assertHas(html, "COLOR=\"#0000FF\" SIZE=4>up</FONT>");
		assertHas(html, "<BR>new<BR>line");
	}

	@Test
	public void entitiesInAndOut() {
		AolRtfArea a = new AolRtfArea("Info", null, true, false, -1, 0);
		a.setHTML("a &lt;b&gt; &amp; &quot;c&quot;&nbsp;d &#65; &bogus; x");
		// Known entities are decoded, &nbsp; becomes a plain space, and the unknown &bogus; is
		// kept as literal text.
		assertEquals("a <b> & \"c\" d A &bogus; x", a.getText());
		// On output only the ampersand and angle brackets are escaped again, so &bogus; comes back
		// as &amp;bogus; and the quotes stay bare.
		assertHas(a.getTextAsHTML(), ">a &lt;b&gt; &amp; \"c\" d A &amp;bogus; x</FONT>");
	}

	/** The history lines the IM window appends: badly nested, with whole messages inside. */
	@Test
	public void misnestedTagsStayInTheirMessage() {
		AolRtfArea a = new AolRtfArea("DialogArea", null, true, false, -1, 0);
		a.appendHTML("<FONT COLOR=\"#0000FF\" SIZE=2><B><I>ann (1:00)</B></I>:   </FONT>"
			+ "<HTML><BODY>hi <B>there</HTML><BR>");
		a.appendHTML("<FONT COLOR=\"#00FF00\" SIZE=2><B><I>bob</B></I>:   </FONT></FONT></I>yo<BR>");
		assertEquals("ann (1:00):   hi there\nbob:   yo\n", a.getText());
		String html = a.getTextAsHTML();
		// The closing tags arrive as </B></I> but are written back properly nested, and the colour
		// and size carry on into the colon run that follows.
		assertHas(html, "<FONT COLOR=\"#0000FF\" SIZE=2><B><I>ann (1:00)</I></B></FONT>");
		assertHas(html, "<FONT COLOR=\"#0000FF\" SIZE=2>:   </FONT>");
		// Text after the inner <HTML><BODY> is back at the default size 3, and the bold that
		// </HTML> leaves open covers the <BR> and ends with that append.
		assertHas(html, "SIZE=3>hi </FONT>");
		assertHas(html, "<B>there<BR></B>");
		// The second append's surplus </FONT></I> leave its own message text at the default style.
		assertHas(html, "SIZE=3>yo<BR></FONT>");
	}

	/** Styles apply to the selection, or else to what is typed next; unstyled text stays as typed. */
	@Test
	public void typingStyleAndSelection() throws Exception {
		final AolRtfArea a = new AolRtfArea("InputArea", this, true, true, 10, 0);
		final String[] html = new String[2];
		final boolean[] style = new boolean[5];
		// typing happens on the event thread, where the caret follows the text
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// replaceSelection inserts at the caret, which stands in for typing.
				a.pane.replaceSelection("plain words ");
				html[0] = a.getTextAsHTML();
				// With nothing selected, the style is armed for the next typed text, so
				// selectionIsInStyle reports it at the caret.
				a.setStyle('b', true);
				style[0] = a.selectionIsInStyle('b');
				a.pane.replaceSelection("Hi");
				a.setStyle('b', false);
				a.pane.replaceSelection(" all");
				// The text is now "plain words Hi all", so characters 15 to 18 are "all";
				// underline and the larger font apply to it alone.
				a.pane.select(15, 18);
				a.setStyle('u', true);
				a.enlargeFont();
				style[1] = a.selectionIsInStyle('u');
				style[2] = a.selectionIsInStyle('b');
				html[1] = a.getTextAsHTML();
				style[3] = a.isEmpty();
				a.setHTML("");
				style[4] = a.isEmpty();
			}
		});
		assertHas(html[0], ">plain words </FONT>");
		assertTrue(style[0]);
		assertTrue(style[1]);
		assertFalse(style[2]);
		assertHas(html[1], "SIZE=3>plain words </FONT><FONT COLOR=\"#000000\" SIZE=3><B>Hi</B></FONT>");
		assertHas(html[1], "SIZE=3> </FONT><FONT COLOR=\"#000000\" SIZE=4><U>all</U></FONT>");
		assertFalse(style[3]);
		assertTrue(style[4]);
	}

	/** Enter sends in mode 0 instead of breaking the line, and is left alone in mode 2. */
	@Test
	public void enterKeyModes() {
		// The last argument is the Enter mode: 0 sends, 2 leaves the key alone.
		AolRtfArea send = new AolRtfArea("InputArea", this, true, true, 10, 0);
		AolRtfArea type = new AolRtfArea("InputArea", this, true, true, 10, 2);
		KeyEvent[] enter = new KeyEvent[2];
		AolRtfArea[] areas = { send, type };
		for (int i = 0; i < areas.length; i++) {
			enter[i] = new KeyEvent(areas[i].pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			KeyListener[] l = areas[i].pane.getKeyListeners();
			// The area's own key listeners are called directly, so no window has to show.
			for (int j = 0; j < l.length; j++) l[j].keyPressed(enter[i]);
		}
		assertEquals(1, sends);
		assertTrue(enter[0].isConsumed());
		assertFalse(enter[1].isConsumed());
	}
}

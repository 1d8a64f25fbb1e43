package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;

import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Instant messages between two clients signed on to the stand-in (parts 002 and 004). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImTest {
	static StandIn server;
	static Client alice, bob;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", "");
		bob = new Client(server, "Bob Jones", "bob1", "IM {\n viewTimestamp = true\n}");
		alice.online();
		bob.online();
	}

	/** Opens a new IM window from the buddy window's IM button, addressed to to. */
	static Window compose(Client c, String to) throws Exception {
		click(button(c.waitWindow("component.MainUI", null), "IM"));
		Window im = c.waitWindow("module.aolim.ui.ImUI", "IM");
		((TextField)find(im, "java.awt.TextField")).setText(to);
		return im;
	}

	/** The editable text pane of an IM window, where the user types. */
	static JTextComponent input(Container w) {
		Component[] k = w.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (k[i] instanceof JTextComponent && ((JTextComponent)k[i]).isEditable() && k[i].isShowing())
				return (JTextComponent)k[i];
			if (k[i] instanceof Container && input((Container)k[i]) != null)
				return input((Container)k[i]);
		}
		return null;
	}

	static void type(Window w, String text) throws Exception {
		Client.type(input(w), text);
	}

	/** J57 compose and send; J58 receive (time stamp), respond and converse. */
	@Test
	public void j57j58SendReceiveRespond() throws Exception {
		Window im = compose(alice, "Bob Jones");
		type(im, "Hello Bob");
		click(button(im, "Send"));

		Window atBob = bob.waitWindow("module.aolim.ui.ImUI", "IM From: Alice Smith");
		String shown = waitText(atBob, "Hello Bob");
		assertTrue(shown, shown.matches("(?s).*Alice Smith \\(\\d{1,2}[:.]\\d\\d.*"));
		assertFalse(im.isShowing());

		click(button(atBob, "Respond"));
		type(atBob, "Hi Alice");
		click(button(atBob, "Send"));
		waitText(atBob, "Hi Alice");
		Window atAlice = alice.waitWindow("module.aolim.ui.ImUI", "IM From: Bob Jones");
		waitText(atAlice, "Hi Alice");

		click(button(atAlice, "Respond"));
		type(atAlice, "How are you?");
		click(button(atAlice, "Send"));
		waitText(atBob, "How are you?");
		click(button(atBob, "Cancel"));
		click(button(atAlice, "Cancel"));
	}

	/** The HTML an IM window shows, from its display area. */
	static String shownHTML(Window w) throws Exception {
		Component[] k = ((Container)find(w, "uiutil.AolRtfArea").getParent()).getComponents();
		for (int i = 0; i < k.length; i++)
			if (k[i].getName() != null && k[i].getName().equals("DialogArea"))
				return (String)call(k[i], "getTextAsHTML");
		return null;
	}

	/** J59: bold, italic, underline, colour and size arrive as sent. */
	@Test
	public void j59Formatting() throws Exception {
		Window im = compose(alice, "Bob Jones");
		type(im, "plain ");
		click(button(im, "B"));
		type(im, "bold");
		click(button(im, "B"));
		click(button(im, "I"));
		type(im, " italic");
		click(button(im, "I"));
		click(button(im, "U"));
		type(im, " under");
		click(button(im, "U"));
		click(button(im, "A+"));
		type(im, " big");
		click(button(im, "A"));
		click(button(im, "Fg"));
		Window colours = alice.waitWindow("uiutil.ColorSelector", null);
		Component[] k = ((Container)colours.getComponent(0)).getComponents();
		for (int i = 0; i < k.length; i++)
			if (k[i].getBackground().equals(java.awt.Color.red))
				click(k[i]);
		click(button(colours, "OK"));
		type(im, " red");
		click(button(im, "Send"));

		Window atBob = bob.waitWindow("module.aolim.ui.ImUI", "IM From: Alice Smith");
		waitText(atBob, "red");
		String html = shownHTML(atBob);
		assertTrue(html, html.indexOf("<B>bold</B>") > 0 && html.indexOf("<I> italic</I>") > 0
			&& html.indexOf("<U> under</U>") > 0);
		assertTrue(html, html.matches(".*SIZE=4[^>]*> big<.*") && html.matches(".*COLOR=\"#FF0000\"[^>]*> red<.*"));
		click(button(atBob, "Cancel"));
	}

	static String dialogs(Client c) {
		StringBuffer b = new StringBuffer();
		Window[] w = Window.getWindows();
		for (int i = 0; i < w.length; i++)
			if (w[i].isShowing() && c.owns(w[i]) && w[i] instanceof java.awt.Dialog)
				b.append("[" + ((java.awt.Dialog)w[i]).getTitle() + "] " + text(w[i]).replace('\n', ' ') + "\n");
		return b.toString();
	}

	@Test
	public void j60toj62Explore() throws Exception {
		Window im = compose(alice, "Bob Jones");
		Thread.sleep(1500);
		Component led = find(im, "uiutil.LedBar");
		System.out.println("LED max=" + field(led, "max") + " value=" + field(led, "value"));
		type(im, "one");
		click(button(im, "Send"));
		Window atBob = bob.waitWindow("module.aolim.ui.ImUI", "IM From: Alice Smith");
		click(button(atBob, "Zap"));
		Window zap = bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith");
		click(button(zap, "Warn"));
		Thread.sleep(2000);
		System.out.println("AFTER WARN bob: " + dialogs(bob) + " alice: " + dialogs(alice));
		System.out.println("alice evil " + field(alice.get("main.Oscar", "mainTool"), "localEvil"));
		click(button(atBob, "Zap"));
		zap = bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith");
		click(find(zap, "uiutil.ACheckbox"));
		System.out.println("anon state " + call(find(zap, "uiutil.ACheckbox"), "getState"));
		click(button(zap, "Warn"));
		Thread.sleep(2000);
		System.out.println("AFTER WARN2 bob: " + dialogs(bob) + " alice: " + dialogs(alice));
		System.out.println("alice evil " + field(alice.get("main.Oscar", "mainTool"), "localEvil"));

		im = compose(alice, "Dave");
		type(im, "are you there");
		click(button(im, "Send"));
		Thread.sleep(2000);
		System.out.println("OFFLINE alice: " + dialogs(alice));

		im = compose(alice, "Bob Jones");
		StringBuffer big = new StringBuffer();
		for (int i = 0; i < 600; i++) big.append("0123456789");
		type(im, big.toString());
		click(button(im, "Send"));
		Thread.sleep(2000);
		System.out.println("LARGE alice: " + dialogs(alice) + " bob: " + dialogs(bob));

		click(button(atBob, "Respond"));
		for (int i = 0; i < 15; i++) {
			type(atBob, "fast " + i);
			click(button(atBob, "Send"));
			Component l2 = find(atBob, "uiutil.LedBar");
			System.out.println("LED value=" + field(l2, "value"));
		}
		Thread.sleep(2000);
		System.out.println("FAST alice: " + dialogs(alice) + " bob: " + dialogs(bob));

		click(button(atBob, "Zap"));
		zap = bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith");
		click(button(zap, "Ignore"));
		Thread.sleep(2000);
		System.out.println("IGNORE bob: " + dialogs(bob));
		im = compose(alice, "Bob Jones");
		type(im, "blocked?");
		click(button(im, "Send"));
		Thread.sleep(2000);
		System.out.println("BLOCKED alice: " + dialogs(alice) + " bob: " + dialogs(bob));
	}
}

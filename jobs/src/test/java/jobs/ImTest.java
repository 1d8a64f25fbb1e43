package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;

import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Instant messages between two clients signed on to the stand-in (parts aolim and ui). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImTest {
	static final String IM = "module.aolim.ui.ImUI";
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

	/** Opens a new IM window from the buddy window's IM button and addresses it. */
	static Window compose(Client c, String to) throws Exception {
		click(button(c.waitWindow("component.MainUI", null), "IM"));
		Window im = c.waitWindow(IM, "IM");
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

	static void send(Window w, String text) throws Exception {
		type(input(w), text);
		click(button(w, "Send"));
	}

	/** The HTML the display area of an IM window shows. */
	static String shownHTML(Window w) throws Exception {
		Component[] k = ((Container)find(w, "uiutil.AolRtfArea").getParent()).getComponents();
		for (int i = 0; i < k.length; i++)
			if ("DialogArea".equals(k[i].getName()))
				return (String)call(k[i], "getTextAsHTML");
		return null;
	}

	static int led(Window w, String name) {
		return ((Integer)field(find(w, "uiutil.LedBar"), name)).intValue();
	}

	/** J57 compose and send; J58 receive (with time stamp), respond and converse. */
	@Test
	public void t1SendReceiveRespond() throws Exception {
		Window im = compose(alice, "Bob Jones");
		send(im, "Hello Bob");

		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		String shown = waitText(atBob, "Hello Bob");
		assertTrue(shown, shown.matches("(?s).*Alice Smith \\(\\d{1,2}[:.]\\d\\d.*"));
		assertFalse(im.isShowing());

		click(button(atBob, "Respond"));
		send(atBob, "Hi Alice");
		waitText(atBob, "Hi Alice");
		Window atAlice = alice.waitWindow(IM, "IM From: Bob Jones");
		waitText(atAlice, "Hi Alice");

		click(button(atAlice, "Respond"));
		send(atAlice, "How are you?");
		waitText(atBob, "How are you?");
		click(button(atBob, "Cancel"));
		click(button(atAlice, "Cancel"));
	}

	/** J59: bold, italic, underline, size and colour arrive as sent. */
	@Test
	public void t2Formatting() throws Exception {
		Window im = compose(alice, "Bob Jones");
		JTextComponent in = input(im);
		type(in, "plain ");
		click(button(im, "B"));
		type(in, "bold");
		click(button(im, "B"));
		click(button(im, "I"));
		type(in, " italic");
		click(button(im, "I"));
		click(button(im, "U"));
		type(in, " under");
		click(button(im, "U"));
		click(button(im, "A+"));
		type(in, " big");
		click(button(im, "A"));
		click(button(im, "Fg"));
		Window colours = alice.waitWindow("uiutil.ColorSelector", null);
		Component[] k = ((Container)colours.getComponent(0)).getComponents();
		for (int i = 0; i < k.length; i++)
			if (k[i].getBackground().equals(Color.red))
				click(k[i]);
		click(button(colours, "OK"));
		send(im, " red");

		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		waitText(atBob, "red");
		String html = shownHTML(atBob);
		assertTrue(html, html.indexOf("<B>bold</B>") > 0 && html.indexOf("<I> italic</I>") > 0
			&& html.indexOf("<U> under</U>") > 0 && html.indexOf("plain ") > 0);
		assertTrue(html, html.matches(".*SIZE=4[^>]*> big<.*") && html.matches(".*COLOR=\"#FF0000\"[^>]*> red<.*"));
		click(button(atBob, "Cancel"));
	}

	/** J60: the rate bar shows the server's rate for IMs and falls as IMs go out quickly. */
	@Test
	public void t3RateBar() throws Exception {
		send(compose(alice, "Bob Jones"), "rate 0");
		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		for (long end = System.currentTimeMillis() + 5000; led(atBob, "max") != 3000; Thread.sleep(100))
			assertTrue("rate bar not fed", System.currentTimeMillis() < end);
		int before = led(atBob, "value");
		assertTrue(before > 0);
		click(button(atBob, "Respond"));
		for (int i = 1; i <= 5; i++)
			send(atBob, "rate " + i);
		for (long end = System.currentTimeMillis() + 5000; led(atBob, "value") >= before; Thread.sleep(100))
			assertTrue("rate bar did not fall", System.currentTimeMillis() < end);
		click(button(atBob, "Cancel"));
		click(button(alice.waitWindow(IM, "IM From: Bob Jones"), "Cancel"));
	}

	/** J61: a warning, named and then anonymous, raises the other's level. */
	@Test
	public void t4Warn() throws Exception {
		send(compose(alice, "Bob Jones"), "you will warn me");
		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		click(button(atBob, "Zap"));
		click(button(bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith"), "Warn"));
		bob.answer("You Warned Alice Smith with 100 units");
		alice.answer("You were just warned by Bob Jones");
		assertEquals(100, field(alice.get("main.Oscar", "mainTool"), "localEvil"));

		click(button(atBob, "Zap"));
		Window zap = bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith");
		click(find(zap, "uiutil.ACheckbox"));
		click(button(zap, "Warn"));
		bob.answer("You Warned Alice Smith with 30 units");
		alice.answer("You were just warned anonymously");
		assertEquals(130, field(alice.get("main.Oscar", "mainTool"), "localEvil"));
		click(button(atBob, "Cancel"));
	}

	/** J62: an IM to a member who is not on, one too large, and IMs sent too fast are reported. */
	@Test
	public void t5DeliveryProblems() throws Exception {
		send(compose(alice, "Dave"), "are you there?");
		assertTrue(alice.answer("not logged on").indexOf("Dave") >= 0);

		StringBuffer big = new StringBuffer();
		for (int i = 0; i < 820; i++)
			big.append("0123456789");
		send(compose(alice, "Bob Jones"), big.toString());
		assertTrue(alice.answer("reply too big").indexOf("Bob Jones") >= 0);
		bob.answer("missed 1 icbms from Alice Smith because they were too large");

		send(compose(alice, "Bob Jones"), "fast 0");
		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		click(button(atBob, "Respond"));
		for (int i = 1; bob.window("uiutil.ChoiceUI", null) == null; i++) {
			assertTrue("never too fast", i < 40);
			send(atBob, "fast " + i);
			Thread.sleep(20);
		}
		assertTrue(text(bob.window("uiutil.ChoiceUI", null)).indexOf("rate to host exceeded") >= 0);
		bob.answerAll("rate to host exceeded");
		click(button(atBob, "Cancel"));
		click(button(alice.waitWindow(IM, "IM From: Bob Jones"), "Cancel"));
	}

	/** J57 J62: after an IM to a member who is not on, the next IM reaches them once they are on. */
	@Test
	public void t5bAfterNotOn() throws Exception {
		send(compose(alice, "Carol"), "are you there?");
		assertTrue(alice.answer("not logged on").indexOf("Carol") >= 0);
		Client carol = new Client(server, "Carol", "carol1", "").online();
		send(compose(alice, "Carol"), "now you are on");
		waitText(carol.waitWindow(IM, "IM From: Alice Smith"), "now you are on");
	}

	/** J61: Ignore puts the other on the block list; their IMs no longer arrive. */
	@Test
	public void t6Ignore() throws Exception {
		send(compose(alice, "Bob Jones"), "ignore me");
		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		click(button(atBob, "Zap"));
		click(button(bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith"), "Ignore"));
		bob.answer("You have blocked Alice Smith.");
		click(button(atBob, "Cancel"));

		send(compose(alice, "Bob Jones"), "still there?");
		assertTrue(alice.answer("not logged on").indexOf("Bob Jones") >= 0);
		assertNull(bob.window(IM, "IM From: Alice Smith"));
	}
}

package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Window;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Away and idle replies of part responder between clients signed on to the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResponderTest {
	static final String IM = "module.aolim.ui.ImUI";
	static StandIn server;
	static Client alice, bob, carol;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1",
			"im {\n AolImModules {\n  \"aolim.ui.jar\"\n  \"aolim.responder.jar\"\n }\n}",
			new String[] { "Idle.msg", "%n: %N has been idle %i minutes.\n%(n=bob jones; Back soon, Bob.;)" });
		bob = new Client(server, "Bob Jones", "bob1", "");
		carol = new Client(server, "Carol", "carol1", "");
		alice.online();
		bob.online();
		carol.online();
	}

	/** Sends an IM to Alice and returns the window it comes back in, with what it shows. */
	static Window ask(Client from, String text) throws Exception {
		ImTest.send(ImTest.compose(from, "Alice Smith"), text);
		return from.waitWindow(IM, "IM From: Alice Smith");
	}

	static int count(String in, String s) {
		int n = 0;
		for (int i = in.indexOf(s); i >= 0; i = in.indexOf(s, i + 1))
			n++;
		return n;
	}

	static void idleFor(Client c, long seconds) throws Exception {
		c.loader.loadClass("uiutil.OFrame").getField("lastEventTime").setLong(null,
			System.currentTimeMillis() - seconds * 1000);
	}

	/** J72 and J14: after 20 idle minutes each sender gets Idle.msg once, its %-codes filled in. */
	@Test
	public void t1IdleReply() throws Exception {
		idleFor(alice, 21 * 60);
		Window atBob = ask(bob, "are you there?");
		waitText(atBob, "Back soon, Bob.");
		assertTrue(text(atBob), text(atBob).indexOf("Bob Jones: Alice Smith has been idle 21 minutes. Back soon, Bob.") >= 0);
		ask(bob, "hello?");
		Window atCarol = ask(carol, "hi");
		waitText(atCarol, "Carol: Alice Smith has been idle");
		assertTrue(text(atCarol).indexOf("Back soon") < 0);
		Thread.sleep(1000);
		assertEquals(1, count(text(atBob), "has been idle"));
		click(button(atBob, "Cancel"));
		click(button(atCarol, "Cancel"));
		answerIMs();
	}

	/** Alice closes the IM windows that came in. */
	static void answerIMs() throws Exception {
		for (Window w; (w = alice.window(IM, null)) != null; )
			click(button(w, "Cancel"));
	}

	/** J70: a new away message, saved for later; each sender gets one reply until "I'm back!". */
	@Test
	public void t2NewAwayMessage() throws Exception {
		idleFor(alice, 0);
		alice.menu("People", "Away", "New Message");
		Window away = alice.waitWindow(null, "New Away Message");
		type(ImTest.input(away), "Out to lunch.");
		click(find(away, "uiutil.ACheckbox"));
		click(button(away, "I'm Away"));
		Window note = alice.waitWindow(null, "Away");
		waitText(note, "Out to lunch.");

		Window atBob = ask(bob, "lunch?");
		waitText(atBob, "Out to lunch.");
		ask(bob, "where?");
		Window atCarol = ask(carol, "hi");
		waitText(atCarol, "Out to lunch.");
		Thread.sleep(1000);
		assertEquals(1, count(text(atBob), "Out to lunch."));

		click(button(note, "I'm back!"));
		ask(bob, "back?");
		Thread.sleep(1000);
		assertEquals(1, count(text(atBob), "Out to lunch."));
		click(button(atBob, "Cancel"));
		click(button(atCarol, "Cancel"));
		answerIMs();
	}

	/** J71: the saved away message is on the Away menu and makes Alice away at once. */
	@Test
	public void t3SavedAwayMessage() throws Exception {
		alice.menu("People", "Away", "Out to lunch.");
		waitText(alice.waitWindow(null, "Away"), "Out to lunch.");
		waitText(ask(bob, "still at lunch?"), "Out to lunch.");
	}
}

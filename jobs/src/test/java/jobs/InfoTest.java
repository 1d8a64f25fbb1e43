package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Get Info on another member (J26, J63, J64), from the buddy list, the query window and an IM window. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InfoTest {
	static final String INFO = "component.LocateUI";
	static StandIn server;
	static Client alice, bob;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1",
			"Buddy {\n lists {\n  Buddies = \"Bob Jones\"\n }\n}\nLocate {\n profile = \"Tea & <b>cake</b>\"\n}");
		bob = new Client(server, "Bob Jones", "bob1",
			"Locate {\n profile = \"<HTML>I like <B>sailing</B>.</HTML>\"\n}");
		alice.online();
		bob.online();
	}

	/** Picks a name in the buddy list with the mouse. */
	static void pick(Client c, String name) throws Exception {
		final Component tree = find(c.waitWindow("component.MainUI", null), "uiutil.ImageTree");
		for (int y = 1; y < tree.getHeight(); y += 4) {
			final int at = y;
			onEventThread(new Runnable() {
				public void run() {
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						MouseEvent.BUTTON1_DOWN_MASK, 2, at, 1, false, MouseEvent.BUTTON1));
				}
			});
			if (name.equals(call(c.get("main.Oscar", "mainTool"), "getSelectedNickname")))
				return;
		}
		fail(name + " not in the buddy list");
	}

	/** J63: with no buddy picked, Info asks for a name; a member not signed on gets the client's message. */
	@Test
	public void t1QueryWindow() throws Exception {
		click(button(alice.waitWindow("component.MainUI", null), "Info"));
		Window query = alice.waitWindow(INFO, "Info");
		((TextField)find(query, "java.awt.TextField")).setText("Carol");
		click(button(query, "Send"));
		String said = alice.answer("not logged on");
		assertTrue(said, said.indexOf("Carol") >= 0);
		assertFalse(query.isShowing());
	}

	/** J26, J64: a buddy's class, member since, warnings, idle, online time and HTML profile; IM and Close. */
	@Test
	public void t2FromBuddyList() throws Exception {
		pick(alice, "Bob Jones");
		click(button(alice.waitWindow("component.MainUI", null), "Info"));
		Window info = alice.waitWindow(INFO, "Info: Bob Jones");
		String shown = waitText(info, "I like sailing.");
		assertTrue(shown, shown.indexOf("Pay") >= 0 && shown.indexOf("Jul 1, 1999") >= 0);
		assertTrue(shown, shown.indexOf("Warning Level:") >= 0 && shown.indexOf("0 min") >= 0);

		click(button(info, "IM"));
		Window im = alice.waitWindow("module.aolim.ui.ImUI", "IM");
		assertEquals("Bob Jones", ((TextField)find(im, "java.awt.TextField")).getText());
		click(button(im, "Cancel"));
		click(button(info, "Close"));
		assertFalse(info.isShowing());
	}

	/** J63 from an IM window: the Info button there shows the other's plain-text profile. */
	@Test
	public void t3FromImWindow() throws Exception {
		Window im = ImTest.compose(bob, "Alice Smith");
		click(button(im, "Info"));
		Window info = bob.waitWindow(INFO, "Info: Alice Smith");
		String shown = waitText(info, "Tea & <b>cake</b>");
		assertTrue(shown, shown.indexOf("Free") >= 0);
		click(button(info, "Close"));
		click(button(im, "Cancel"));
	}
}

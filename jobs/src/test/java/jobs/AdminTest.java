package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account, changed and read over admin connections of its own (J65-J69), with the status
 * line of the admin windows (J74).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminTest {
	static StandIn server;
	static Client alice, bob;
	static Frame main, setup;

	@BeforeClass
	public static void signOn() throws Exception {
		ServerLog.keep();
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", Browser.CFG);
		bob = new Client(server, "Bob Jones", "bob1", "Buddy {\n lists {\n  Buddies = \"Alice Smith\"\n }\n}");
		alice.online();
		bob.online();
		main = (Frame)alice.waitWindow("component.MainUI", null);
	}

	/** The i-th text field of a window. */
	static TextField input(Container c, int i) {
		java.util.Vector all = new java.util.Vector();
		fields(c, all);
		return (TextField)all.elementAt(i);
	}

	static void fields(Container c, java.util.Vector all) {
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++)
			if (k[i] instanceof TextField)
				all.addElement(k[i]);
			else if (k[i] instanceof Container)
				fields((Container)k[i], all);
	}

	/** Shows a group of the setup window and the i-th tab of it, as clicks on them do. */
	static void folder(String group, final int tab) throws Exception {
		final List l = (List)find(setup, "java.awt.List");
		final String[] groups = l.getItems();
		onEventThread(new Runnable() {
			public void run() {
				for (int i = 0; i < groups.length; i++)
					if (groups[i].equals(group)) {
						l.select(i);
						l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, new Integer(i), ItemEvent.SELECTED));
					}
			}
		});
		final Component f = find(setup, "component.Folders");
		onEventThread(new Runnable() {
			public void run() {
				f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					3 + tab * 80 + 40, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/**
	 * J65, J74: a wrong old password is refused, and More Info hands the stand-in's error page to
	 * the browser; the new one, saved for login, signs on next time.
	 */
	@Test
	public void t1Password() throws Exception {
		menu(main, "Change Password");
		Window w = alice.waitWindow("component.AdminPasswordUI", "Change Password");
		input(w, 0).setText("wrong");
		input(w, 1).setText("alice2");
		input(w, 2).setText("alice2");
		click(button(w, "Apply"));
		waitText(w, "the old password is not valid");
		assertEquals(3, call(w, "getStatus"));
		new FileWriter(Browser.PAGES).close();
		click(button(w, "More Info"));
		Browser.waitFor("http://help.example/errors.html");

		input(w, 0).setText("alice1");
		click(button(w, "OK"));
		alice.answer("save your new password for login");
		assertFalse(w.isShowing());

		menu(main, "Sign Off");
		alice.answer("sign off");
		click(button(alice.waitWindow("main.LoginUI", null), "Sign On"));
		alice.online();
	}

	/** J68, J66: the Personal sheet shows the e-mail address fetched; a new one is sent. */
	@Test
	public void t2Email() throws Exception {
		menu(main, "Edit Preferences");
		setup = (Frame)alice.waitWindow("component.OscarSetup", "Setup");
		folder("Login", 0);
		waitText(setup, "alice@example.com");
		click(button(setup, "Email..."));
		Window w = alice.waitWindow("component.AdminEmailAddressUI", "Change E-Mail Address");
		input(w, 0).setText("alice@new.example");
		click(button(w, "OK"));
		ServerLog.waitFor("Alice Smith admin change 17 done");
		for (long end = System.currentTimeMillis() + 10000; w.isShowing(); Thread.sleep(100))
			assertTrue("still open", System.currentTimeMillis() < end);
	}

	/** J67: capitals and spaces of the screen name change; the saved login name and Bob's buddy list follow. */
	@Test
	public void t3ScreenName() throws Exception {
		click(button(setup, "Nickname..."));
		Window w = alice.waitWindow("component.AdminNicknameUI", "Change Screen Name");
		input(w, 0).setText("ALICE SMITH");
		click(button(w, "OK"));
		waitText(setup, "ALICE SMITH");
		assertEquals("ALICE SMITH", call(alice.get("main.Oscar", "config"), "getValue", "Login.nickname"));

		Object tree = find(bob.waitWindow("component.MainUI", null), "uiutil.ImageTree");
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Object row = call(tree, "get", call(tree, "get", "Buddies"), "alicesmith");
			if (" ALICE SMITH".equals(call(row, "getFirstString")))
				break;
			assertTrue("Bob's buddy list shows " + call(row, "getFirstString"), System.currentTimeMillis() < end);
		}
	}

	/** J68: the Privacy sheet shows the registration status fetched. */
	@Test
	public void t4Registration() throws Exception {
		folder("Privacy", 1);
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Component full = checkbox(setup, "Show members my nickname");
			if (full != null && ((Boolean)call(full, "getState")).booleanValue())
				break;
			assertTrue("registration not shown", System.currentTimeMillis() < end);
		}
	}

	static Component checkbox(Container c, String label) {
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (k[i].isShowing() && label.equals(field(k[i], "label")))
				return k[i];
			if (k[i] instanceof Container && checkbox((Container)k[i], label) != null)
				return checkbox((Container)k[i], label);
		}
		return null;
	}

	/** J69: an account confirmation (no menu asks for it) is answered with the notice. */
	@Test
	public void t5Confirmation() throws Exception {
		call(call(alice.get("main.Oscar", "tools"), "get", "tool.admin"), "requestAccountConfirmation");
		alice.answer("A confirmation e-mail has been sent");
	}
}

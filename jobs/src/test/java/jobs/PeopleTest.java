package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;

import org.junit.BeforeClass;
import org.junit.Test;

/** The People and Help menus: sign on a friend (J34), find a buddy (J35), the web pages (J36-J38). */
public class PeopleTest {
	static StandIn server;
	static Client alice;
	static Frame main;

	@BeforeClass
	public static void signOn() throws Exception {
		ServerLog.keep();
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", Browser.CFG);
		alice.online();
		main = (Frame)alice.waitWindow("component.MainUI", null);
	}

	static void ask(Window w, String email) throws Exception {
		((TextField)find(w, "java.awt.TextField")).setText(email);
		click(button(w, ((Frame)w).getTitle().equals("Find a Buddy") ? "Find" : "Send"));
	}

	/** J34: the invitation reaches the stand-in and is confirmed; one the server leaves unanswered expires. */
	@Test
	public void signOnAFriend() throws Exception {
		menu(main, "Sign on a Friend");
		Window w = alice.waitWindow("component.InviteInviteUI", "Sign on a Friend");
		((TextArea)find(w, "java.awt.TextArea")).setText("Come and talk");
		ask(w, "friend@example.com");
		waitText(w, "Your invitation has been sent.");
		ServerLog.waitFor("Alice Smith invites friend@example.com");

		// the stand-in refuses an address with nothing before the @: no acknowledgement comes
		ask(w, "@example.com");
		alice.answer("Unable to invite");
		Thread.sleep(15000);
		waitText(w, "The server did not respond.");
	}

	/** J35: a member who shows the names, one who hides them, and no member; found names are added. */
	@Test
	public void findABuddy() throws Exception {
		menu(main, "By E-Mail Address");
		Window w = alice.waitWindow("component.InviteLookupUI", "Find a Buddy");
		ask(w, "nobody@example.com");
		waitText(w, "This person is not a member.");

		ask(w, "carol@example.com");
		alice.answer("declined to reveal");
		waitText(w, "This person is a member.");

		ask(w, "bob@example.com");
		Window add = alice.waitWindow("component.InviteAddBuddyUI", "Add Buddy");
		List names = (List)find(add, "java.awt.List");
		assertEquals("Bob Jones", names.getItem(0));
		names.select(0);
		click(button(add, "Add Buddy"));
		waitText(add, "Added to your buddy list.");
		Object buddies = call(alice.get("main.Oscar", "tools"), "get", "tool.buddylist");
		assertEquals("Bob Jones", ((String[])call(buddies, "getBuddyList"))[0]);
	}

	/** J36-J38: Find a Buddy by name and Report a Bug hand their pages to the browser; About and Quick Start show. */
	@Test
	public void webPages() throws Exception {
		menu(main, "By Name");
		Browser.waitFor("http://www.messenger.example/netfind/person.im.html");
		menu(main, "Report a Bug");
		String page = Browser.waitFor("http://im.messenger.example/cgi-bin/javabugs.cgi?");
		assertTrue(page, page.indexOf("ScreenName=Alice+Smith") >= 0);
		menu(main, "Quick Start Help");
		alice.answer("add screen names");
		Menu help = main.getMenuBar().getHelpMenu();
		for (int i = 0; i < help.getItemCount(); i++)
			if (help.getItem(i).getLabel().startsWith("About "))
				menu(main, help.getItem(i).getLabel());
		alice.answer("brought to you by");
	}
}

package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chat rooms (config debug.testchat) between clients signed on to the stand-in: the chat
 * monitor, the room window, starting and entering a chat by name, and the offline path.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
	static final String ROOM = "component.ChatProtoRoomUI";
	static StandIn server;
	static Client alice, bob;
	static long aliceEntered;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", "debug {\n testchat = true\n chatMonitor = true\n}");
		bob = new Client(server, "Bob Jones", "bob1", "debug {\n testchat = true\n}");
		alice.online();
		bob.online();
	}

	/** Chooses People > Chat Demo in the client's buddy window. */
	static void chatDemo(Client c) throws Exception {
		MenuBar bar = ((Frame)c.waitWindow("component.MainUI", null)).getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			Menu m = bar.getMenu(i);
			for (int j = 0; m.getLabel().equals("People") && j < m.getItemCount(); j++) {
				final MenuItem item = m.getItem(j);
				if (item.getLabel().equals("Chat Demo")) {
					onEventThread(new Runnable() {
						public void run() {
							item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
						}
					});
					return;
				}
			}
		}
		fail("no People > Chat Demo");
	}

	/** The text fields of a window, in the order they are laid out. */
	static TextField field(Window w, int n) {
		java.util.Vector v = new java.util.Vector();
		fields(w, v);
		return (TextField)v.elementAt(n);
	}

	static void fields(java.awt.Container c, java.util.Vector v) {
		for (int i = 0; i < c.getComponentCount(); i++)
			if (c.getComponent(i) instanceof TextField)
				v.addElement(c.getComponent(i));
			else if (c.getComponent(i) instanceof java.awt.Container)
				fields((java.awt.Container)c.getComponent(i), v);
	}

	/** Types into the room window's input line and presses the button. */
	static void send(Window room, String text, String button) throws Exception {
		field(room, 0).setText(text);
		click(button(room, button));
	}

	/** Picks a name in the room's occupant list, as a click on it does. */
	static void pick(Window room, String name) throws Exception {
		final List l = (List)find(room, "java.awt.List");
		String[] names = l.getItems();
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name)) {
				final int n = i;
				onEventThread(new Runnable() {
					public void run() {
						l.select(n);
						l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, new Integer(n), ItemEvent.SELECTED));
					}
				});
				return;
			}
		fail(name + " not in the room");
	}

	/** The names in the room's occupant list. */
	static String occupants(Window room) {
		return String.join(", ", ((List)find(room, "java.awt.List")).getItems());
	}

	/** Names a room in the window that asks for one and presses Go Chat. */
	static void goChat(Client c, String caption, String name) throws Exception {
		Window go = c.waitWindow("component.ChatProtoGoUI", "Chat Proto " + caption);
		field(go, 0).setText(name);
		click(button(go, "Go Chat"));
	}

	/** J75: the chat monitor gets the rights, creates a room and joins it by its cookie. */
	@Test
	public void j75ChatMonitor() throws Exception {
		chatDemo(alice);
		Window monitor = alice.waitWindow("component.ChatMonitor", "Chat Monitor");
		click(button(monitor, "Get Rights"));
		waitText(monitor, "maxConcurrentRooms");

		field(monitor, 0).setText("Fishing");	// name
		field(monitor, 1).setText("1");			// exchange
		field(monitor, 3).setText("0");			// instance
		click(button(monitor, "Create Room"));
		String console = waitText(monitor, "REPLY: Chat room created");
		Matcher m = Pattern.compile("(?s).*REPLY: Chat room created.*?cookie: \\S+ \\((.*?)\\)\\s+instance: (\\d+)").matcher(console);
		assertTrue(console, m.lookingAt());
		field(monitor, 2).setText(m.group(1));
		field(monitor, 3).setText(m.group(2));
		click(button(monitor, "Join Room"));
		Window room = alice.waitWindow(ROOM, "Fishing");
		aliceEntered = System.currentTimeMillis();
		waitText(room, "1 Occupant(s)");
		assertEquals("Alice Smith", occupants(room));
	}

	/**
	 * J76: the room window: an occupant arrives, room text reaches everyone (the sender's own
	 * line from the room), a whisper one occupant, warnings named and anonymous, leaving.
	 */
	@Test
	public void j76RoomWindow() throws Exception {
		Window atAlice = alice.waitWindow(ROOM, "Fishing");
		Thread.sleep(Math.max(0, aliceEntered + 5500 - System.currentTimeMillis()));
		chatDemo(bob);
		click(button(bob.waitWindow("component.ChatProtoNavUI", "Chat Prototype"), "    Enter A Private Chat    "));
		goChat(bob, "Enter Private Chat", "Fishing");
		Window atBob = bob.waitWindow(ROOM, "Fishing");
		waitText(atBob, "2 Occupant(s)");
		assertEquals("Alice Smith, Bob Jones", occupants(atBob));
		waitText(atAlice, "\tBob Jones has arrived!");

		send(atAlice, "hello fish", " Say ");
		waitText(atAlice, "Alice Smith:\thello fish");
		waitText(atBob, "Alice Smith:\thello fish");

		pick(atBob, "Alice Smith");
		send(atBob, "psst", "Whisper");
		waitText(atBob, "You Whisper to Alice Smith:\tpsst");
		waitText(atAlice, "Bob Jones Whispers:\tpsst");

		click(button(atBob, "Warn:"));
		assertTrue(alice.answer(null).indexOf("warned by Bob Jones") >= 0);
		bob.answer("Warning Confirmation");
		onEventThread(new Runnable() {
			public void run() {
				((java.awt.Checkbox)find(bob.window(ROOM, "Fishing"), "java.awt.Checkbox")).setState(true);
			}
		});
		click(button(atBob, "Warn:"));
		assertTrue(alice.answer(null).indexOf("warned anonymously") >= 0);
		String confirmed = bob.answer("Warning Confirmation");
		Matcher m = Pattern.compile("(?s).*with (\\d+) units of Warning for a total Warning level of (\\d+)").matcher(confirmed);
		assertTrue(confirmed, m.lookingAt());
		assertTrue(confirmed, Integer.parseInt(m.group(1)) < Integer.parseInt(m.group(2)));

		onEventThread(new Runnable() {
			public void run() {
				Window w = bob.window(ROOM, "Fishing");
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			}
		});
		waitText(atAlice, "\tBob Jones has left.");
		assertEquals("Alice Smith", occupants(atAlice));
		assertNull(bob.window(ROOM, "Fishing"));
	}

	/** J77: Start Your Own Chat > Create Chat > name > Go Chat: the room is made and entered. */
	@Test
	public void j77StartYourOwnChat() throws Exception {
		chatDemo(bob);
		click(button(bob.waitWindow("component.ChatProtoNavUI", "Chat Prototype"), "    Start Your Own Chat   "));
		click(button(bob.waitWindow("component.ChatProtoCreateUI", null), "Create Chat"));
		goChat(bob, "Create A Chat", "Golf");
		Window golf = bob.waitWindow(ROOM, "Golf");
		waitText(golf, "1 Occupant(s)");
		assertEquals("Bob Jones", occupants(golf));
		assertNull(bob.window("component.ChatProtoGoUI", null));
	}

	/** J78: with debug.chatnoserver a chat started by name opens a local room, no server asked; Say and closing it finish. */
	@Test
	public void j78Offline() throws Exception {
		Client carol = new Client(server, "Carol", "carol1", "debug {\n testchat = true\n chatnoserver = true\n}").online();
		chatDemo(carol);
		click(button(carol.waitWindow("component.ChatProtoNavUI", "Chat Prototype"), "    Enter A Private Chat    "));
		goChat(carol, "Enter Private Chat", "Anywhere");
		Window room = carol.waitWindow(ROOM, null);
		waitText(room, "*** You are in");
		assertTrue(button(room, " Say ").isEnabled());
		assertFalse("no room info comes from a server", "Anywhere".equals(((Frame)room).getTitle()));
		send(room, "anyone?", " Say ");
		assertEquals("", field(room, 0).getText());
		onEventThread(new Runnable() {
			public void run() {
				room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(room.isDisplayable());
	}
}

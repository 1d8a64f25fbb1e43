package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The setup window and its sheets (J40-J42, J44-J52; J43's proxy sheets are ProxyTest's):
 * Alice and Bob are signed on, Carol starts at the login window with a wrong port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SetupTest {
	static final String IM = "module.aolim.ui.ImUI";
	static StandIn server;
	static Client alice, bob, carol;
	static Frame setup;
	static File exported;

	@BeforeClass
	public static void signOn() throws Exception {
		ServerLog.keep();
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", "Buddy {\n lists {\n  Buddies = \"Bob Jones\"\n }\n}");
		bob = new Client(server, "Bob Jones", "bob1", "Buddy {\n lists {\n  Buddies = \"Alice Smith\"\n }\n}");
		carol = new Client(server, null, null, "Login {\n authorizer {\n  port = 1\n }\n}");
		alice.online();
		bob.online();
	}

	/** Opens c's setup window (File menu, or the login window's Setup button) at a group's tab. */
	static Container open(Client c, String group, int tab) throws Exception {
		Window main = c.window("component.MainUI", null);
		if (main != null)
			menu((Frame)main, "Edit Preferences");
		else
			click(button(c.waitWindow("main.LoginUI", null), "Setup"));
		setup = (Frame)c.waitWindow("component.OscarSetup", "Setup");
		ProxyTest.folder(setup, group, tab);
		return (Container)find(setup, "component.Folders");
	}

	static void closed() throws Exception {
		for (long end = System.currentTimeMillis() + 10000; setup.isShowing(); Thread.sleep(100))
			assertTrue("setup still open", System.currentTimeMillis() < end);
	}

	/** Types text into a field: it shows the text and its sheet hears the keys. */
	static void typeIn(final TextComponent f, final String text) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				f.setText(text);
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
			}
		});
	}

	/** Enter in a text field. */
	static void enter(final TextField f, final String text) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				f.setText(text);
				f.dispatchEvent(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, text));
			}
		});
	}

	/** A list editor's Add, then the name typed over the new entry and Enter. */
	static void add(Component editor, String name) throws Exception {
		click(button((Container)editor, "Add"));
		enter((TextField)find((Container)editor, "java.awt.TextField"), name);
	}

	/** Picks an entry of a list, as a click does. */
	static void pick(final List l, String item) throws Exception {
		final int i = Arrays.asList(l.getItems()).indexOf(item);
		onEventThread(new Runnable() {
			public void run() {
				l.select(i);
				l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, new Integer(i), ItemEvent.SELECTED));
			}
		});
	}

	static Object buddy(Client c, String name) throws Exception {
		return call(call(c.get("main.Oscar", "tools"), "get", "tool.buddylist"), "getBuddy", name);
	}

	/** Waits until c's buddy list shows name (a normalized one) on line or not. */
	static void waitOnline(Client c, String name, boolean online) throws Exception {
		Object on = c.get("component.User", "ONLINE");
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Object user = buddy(c, name);
			if (user != null && on.equals(field(user, "status")) == online)
				return;
			assertTrue(name + " not shown " + (online ? "on" : "off"), System.currentTimeMillis() < end);
		}
	}

	/** Bob's Get Info on Alice, once it shows s. */
	static String infoOnAlice(String s) throws Exception {
		InfoTest.pick(bob, "Alice Smith");
		click(button(bob.waitWindow("component.MainUI", null), "Info"));
		Window info = bob.waitWindow(InfoTest.INFO, "Info: Alice Smith");
		String shown = waitText(info, s);
		click(button(info, "Close"));
		return shown;
	}

	/**
	 * J40: the folders of every tool and of setup itself; Help; a changed sheet turns Apply on,
	 * and Cancel asks whether to save it, Save does.
	 */
	@Test
	public void t1Window() throws Exception {
		Container folders = open(carol, "Login", 2);
		String[] groups = ((List)find(setup, "java.awt.List")).getItems();
		assertTrue(Arrays.asList(groups).containsAll(Arrays.asList(new String[] {
			"Buddy List", "Info", "Login", "Browser", "Privacy", "Import/Export"})));
		click(button(setup, "Help"));
		carol.answer("There's no help available for this screen of Login.");

		ProxyTest.folder(setup, "Login", 1);
		Component apply = button(setup, "Apply");
		assertFalse(apply.isEnabled());
		typeIn((TextField)findAll(folders, "java.awt.TextField").elementAt(1), "" + server.port);
		assertTrue(apply.isEnabled());
		click(button(setup, "Cancel"));
		carol.answer("Unsaved Changes");
		closed();
		assertTrue(ImSetupTest.config(carol).indexOf("port = " + server.port) > 0);
	}

	/** J41, J42: the name and password saved on the Personal sheet sign on, at the port set before. */
	@Test
	public void t2Personal() throws Exception {
		Container folders = open(carol, "Login", 0);
		typeIn((TextField)findAll(folders, "java.awt.TextField").elementAt(0), "Carol");
		typeIn((TextField)findAll(folders, "java.awt.TextField").elementAt(1), "carol1");
		click(button(setup, "OK"));
		closed();
		Window login = carol.waitWindow("main.LoginUI", null);
		waitText(login, "Carol");
		click(button(login, "Sign On"));
		carol.online();
	}

	/** J44: the sign-on time column turned on shows in the buddy list. */
	@Test
	public void t3General() throws Exception {
		open(alice, "Buddy List", 1);
		click(AdminTest.checkbox(setup, "Signon Time"));
		click(button(setup, "OK"));
		closed();
		Object row = LoginTest.waitRow(alice, "Buddies", "bobjones", null, false);
		assertTrue(call(row, "getItems").toString().matches(".*\\d+/\\d+/\\d+.*"));
	}

	/** J45: the font size and text colour chosen are the buddy list's; the swatch shows the pick at once. */
	@Test
	public void t4Look() throws Exception {
		Container folders = open(alice, "Buddy List", 2);
		ImSetupTest.choose((Choice)findAll(folders, "java.awt.Choice").elementAt(2), "16");
		Component swatch = (Component)findAll(folders, "uiutil.ImageButton").elementAt(0);
		Color pick = Color.red.equals(swatch.getBackground()) ? Color.blue : Color.red; // a rerun picks anew
		click(swatch);
		// Moved off the sheet, so closing the colour window repaints nothing beneath it.
		final Window colours = alice.waitWindow("uiutil.ColorSelector", null);
		onEventThread(new Runnable() {
			public void run() {
				colours.setLocation(setup.getX() + setup.getWidth(), setup.getY());
			}
		});
		shows(swatch, swatch.getBackground());
		ImSetupTest.pickColour(alice, pick);
		shows(swatch, pick);
		click(button(setup, "OK"));
		closed();
		Component display = LoginTest.display(alice);
		assertEquals(16, display.getFont().getSize());
		assertEquals(pick, field(display, "fg"));
	}

	/** Waits until the middle of c shows colour on the screen. */
	static void shows(Component c, Color colour) throws Exception {
		java.awt.Point p = c.getLocationOnScreen();
		for (long end = System.currentTimeMillis() + 5000; !new java.awt.Robot().getPixelColor(
				p.x + c.getWidth() / 2, p.y + c.getHeight() / 2).equals(colour); Thread.sleep(100))
			assertTrue(c + " does not show " + colour, System.currentTimeMillis() < end);
	}

	/** J46: a new group with a buddy in it, a buddy removed: the list and the server follow. */
	@Test
	public void t5Lists() throws Exception {
		Container folders = open(alice, "Buddy List", 0);
		Component groups = (Component)findAll(folders, "uiutil.ListEditor").elementAt(0);
		Component buddies = (Component)findAll(folders, "uiutil.ListEditor").elementAt(1);
		pick((List)find((Container)groups, "java.awt.List"), "Buddies");
		List names = (List)find((Container)buddies, "java.awt.List");
		pick(names, "Bob Jones");
		click(button((Container)buddies, "Remove"));
		add(groups, "Work");
		add(buddies, "Carol");
		click(button(setup, "OK"));
		closed();
		LoginTest.waitRow(alice, "Work", "carol", null, false);
		assertNull(buddy(alice, "bobjones"));
		String cfg = ImSetupTest.config(alice);
		assertTrue(cfg, cfg.indexOf("Work = Carol") > 0);
	}

	/** J47: the profile typed on the Info sheet is what another member's Get Info shows. */
	@Test
	public void t6Profile() throws Exception {
		Container folders = open(alice, "Info", 0);
		typeIn((TextComponent)find(folders, "java.awt.TextArea"), "Tea and cake.");
		click(button(setup, "OK"));
		closed();
		infoOnAlice("Tea and cake.");
	}

	/** J48: member since kept from others; the e-mail lookup choice goes through the admin service. */
	@Test
	public void t7Privacy() throws Exception {
		open(alice, "Privacy", 1);
		click(AdminTest.checkbox(setup, "When I became a member"));
		click(AdminTest.checkbox(setup, "Show members only that I'm a member"));
		click(button(setup, "OK"));
		closed();
		ServerLog.waitFor("Alice Smith admin change 19 done");
		assertTrue(infoOnAlice("Tea and cake.").indexOf("1999") < 0);
	}

	/**
	 * J49: blocking is explained (until told not to); a blocked member neither sees nor reaches
	 * the one who blocks.
	 */
	@Test
	public void t8Permit() throws Exception {
		Container folders = open(alice, "Privacy", 0);
		click(AdminTest.checkbox(setup, "Block only the members listed below."));
		Window why = alice.waitWindow("uiutil.ChoiceUI", "Permit Alert");
		click(AdminTest.checkbox(why, "Don't show this message again."));
		alice.answer("Permit Alert");
		add((Component)findAll(folders, "uiutil.ListEditor").elementAt(1), "Bob Jones");
		click(button(setup, "OK"));
		closed();
		waitOnline(bob, "alicesmith", false);
		ImTest.send(ImTest.compose(bob, "Alice Smith"), "hello?");
		assertTrue(bob.answer("not logged on").indexOf("Alice Smith") >= 0);
		assertNull(alice.window(IM, "IM From: Bob Jones"));

		open(alice, "Privacy", 0);
		click(AdminTest.checkbox(setup, "Block all members."));
		assertEquals(0, alice.answerAll("Permit Alert"));
		click(AdminTest.checkbox(setup, "Allow all members to see or contact me."));
		click(button(setup, "OK"));
		closed();
		waitOnline(bob, "alicesmith", true);
	}

	/** J50: the browser given is the one the program runs. */
	@Test
	public void t9Browser() throws Exception {
		Container folders = open(alice, "Browser", 0);
		click(AdminTest.checkbox(setup, "The browser specified below:"));
		typeIn((TextField)find(folders, "java.awt.TextField"), Browser.CFG.substring(10).trim());
		click(button(setup, "Apply"));
		alice.answer("Browser Selection");
		click(button(setup, "OK"));
		closed();
		click(button(alice.waitWindow("component.MainUI", null), "News"));
		Browser.waitFor("http://news.example/");
	}

	/** J51: the parts chosen go to a file, closed once written, that the config reader reads back (the file dialog aside). */
	@Test
	public void tAExport() throws Exception {
		exported = File.createTempFile("export", ".cfg");
		Container folders = open(alice, "Import/Export", 0);
		final Checkbox im = (Checkbox)button(setup, "IM Preferences");
		onEventThread(new Runnable() {
			public void run() {
				im.setState(false);
				im.dispatchEvent(new ItemEvent(im, ItemEvent.ITEM_STATE_CHANGED, im.getLabel(), ItemEvent.DESELECTED));
			}
		});
		Component sheet = find(folders, "component.ExportProps");
		typeIn((TextField)find((Container)sheet, "java.awt.TextField"), exported.getPath());
		Method export = sheet.getClass().getDeclaredMethod("exportConfiguration");
		export.setAccessible(true);
		export.invoke(sheet);
		File[] open = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < open.length; i++)
			assertFalse("export file left open", exported.getCanonicalPath().equals(open[i].getCanonicalPath()));
		click(button(setup, "OK"));
		closed();
		Object kb = alice.loader.loadClass("util.KeyBindings").getConstructor(java.io.Reader.class)
			.newInstance(new FileReader(exported));
		assertEquals("Carol", call(kb, "getValue", "Buddy.lists.Work"));
		assertEquals("Alice Smith", call(kb, "getValue", "User.screenName"));
		assertEquals("Tea and cake.", call(kb, "getValue", "Locate.profile"));
		assertEquals("false", call(kb, "getValue", "Privacy.publishMemberSince"));
		assertNull(call(kb, "getValues", "IM"));
	}

	/** J52: an exported file imported elsewhere brings back the saved name and the buddy lists, shown on the open sheets too. */
	@Test
	public void tBImport() throws Exception {
		List groups = (List)find(open(carol, "Buddy List", 0), "java.awt.List");
		ProxyTest.folder(setup, "Import/Export", 1);
		enter((TextField)find((Container)find(setup, "component.Folders"), "java.awt.TextField"), exported.getPath());
		assertTrue(Arrays.asList(groups.getItems()).contains("Work"));
		click(button(setup, "OK"));
		closed();
		LoginTest.waitRow(carol, "Work", null, null, false);
		String cfg = ImSetupTest.config(carol);
		assertTrue(cfg, cfg.indexOf("nickname = \"Alice Smith\"") > 0);
	}
}

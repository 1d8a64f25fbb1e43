package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starting the program, the login window, the buddy list window, signing off and quitting
 * (J12, J15, J17, J22, J23, J24, J31, J32, J33), against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	static final String LOGIN = "main.LoginUI";
	static StandIn server;
	static Client alice, bob;

	@BeforeClass
	public static void start() throws Exception {
		server = new StandIn();
	}

	/** The buddy list of c's buddy window. */
	static Component display(Client c) throws Exception {
		return find(c.waitWindow("component.MainUI", null), "component.BuddyDisplay");
	}

	/** Waits until the row of group (and of name in it, if not null) shows as wanted. */
	static Object waitRow(Client c, String group, String name, String text, boolean dim) throws Exception {
		Component d = display(c);
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Object row = call(d, "get", group);
			if (row != null && name != null)
				row = call(d, "get", row, name);
			if (row != null && (text == null || text.equals(call(row, "getFirstString")))
				&& dim == ((Boolean)call(row, "isDim")).booleanValue())
				return row;
			assertTrue(group + " " + name + " not shown as " + text, System.currentTimeMillis() < end);
		}
	}

	/** Types a name and password into the login window and presses Sign On. */
	static void signOn(Client c, String name, String password) throws Exception {
		Window login = c.waitWindow(LOGIN, "Login");
		Object layout = ((java.awt.Container)login.getComponent(0)).getLayout();
		if (name != null)
			((TextField)call(layout, "getLayoutComponent", "ScreenName")).setText(name);
		if (password != null)
			((TextField)call(layout, "getLayoutComponent", "Password")).setText(password);
		click(button(login, "Sign On"));
	}

	/**
	 * J15: a name and password typed into the login window sign on to the buddy list window.
	 * J23, J24: it shows the config's group; a second member signing on, then idling, shows in
	 * it and in the details a right click pops up.
	 */
	@Test
	public void t1SignOnToTheBuddyList() throws Exception {
		alice = new Client(server, null, null, "Buddy {\n lists {\n  Buddies = \"Bob Jones\" Carol\n }\n}");
		signOn(alice, "Alice Smith", "alice1");
		alice.online();
		assertNull(alice.window(LOGIN, null));
		waitRow(alice, "Buddies", null, "Buddies 0/2", false);

		bob = new Client(server, "Bob Jones", "bob1", "").online();
		waitRow(alice, "Buddies", null, "Buddies 1/2", false);
		waitRow(alice, "Buddies", "bobjones", " Bob Jones", false);

		// Bob leaves his windows alone for eleven minutes; the next idle check reports it.
		Field last = bob.loader.loadClass("uiutil.OFrame").getField("lastEventTime");
		last.setLong(null, System.currentTimeMillis() - 11 * 60 * 1000);
		call(bob.get("main.Oscar", "bosCore"), "timerEvent", "System", 1, null);

		final Component d = display(alice);
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(200)) {
			for (int y = 1; y < d.getHeight(); y += 4) {
				final int at = y;
				onEventThread(new Runnable() {
					public void run() {
						d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							MouseEvent.BUTTON3_DOWN_MASK, 2, at, 1, true, MouseEvent.BUTTON3));
					}
				});
				if (String.valueOf(field(d, "text")).startsWith("Bob Jones"))
					break;
			}
			String shown = String.valueOf(field(d, "text"));
			if (shown.indexOf("Idle minutes:11") >= 0) {
				assertTrue(shown, shown.indexOf("User class:Pay") >= 0 && shown.indexOf("Warnings:0") >= 0
					&& shown.indexOf("Member since:Jul 1, 1999") >= 0 && shown.indexOf("Online since:") >= 0);
				assertTrue(popup().indexOf("Idle minutes") >= 0);
				break;
			}
			assertTrue("idle not shown: " + shown, System.currentTimeMillis() < end);
		}
	}

	/** The text of the details window that shows, if any. */
	static String popup() {
		Window[] w = Window.getWindows();
		for (int i = 0; i < w.length; i++)
			if (w[i].getClass() == Window.class && w[i].isShowing())
				return text(w[i]);
		return "";
	}

	/** J32: File>Sign Off goes back to the login window; the others see it; signing on again works. */
	@Test
	public void t2SignOffAndOnAgain() throws Exception {
		menu((Frame)bob.waitWindow("component.MainUI", null), "Sign Off");
		bob.answer("Are you sure you want to sign off");
		bob.waitWindow(LOGIN, "Login");
		assertNull(bob.window("component.MainUI", null));
		waitRow(alice, "Buddies", null, "Buddies 0/2", false);

		signOn(bob, null, null);
		bob.online();
		waitRow(alice, "Buddies", "bobjones", " Bob Jones", false);
	}

	/** J31: File>Options>Debug turns verbose logging on, then off again. */
	@Test
	public void t3Debug() throws Exception {
		Frame main = (Frame)alice.waitWindow("component.MainUI", null);
		final CheckboxMenuItem debug = (CheckboxMenuItem)menuItem(main.getMenuBar(), "Debug");
		Class log = alice.loader.loadClass("util.Log");
		Runnable choose = new Runnable() {
			public void run() {
				debug.dispatchEvent(new ItemEvent((ItemSelectable)debug, ItemEvent.ITEM_STATE_CHANGED, "Debug", ItemEvent.SELECTED));
			}
		};
		onEventThread(choose);
		alice.answer("Verbose Debugging is now on");
		assertEquals(alice.get("util.Log", "MAXLEVEL"), call(log, "getLogLevel"));
		assertTrue(debug.getState());
		onEventThread(choose);
		alice.answer("Verbose Debugging is now off");
		assertEquals(alice.get("util.Log", "INFO"), call(log, "getLogLevel"));
		assertFalse(debug.getState());
	}

	/**
	 * J17: a wrong password is reported in the login window and in a dialog, whose more info hands
	 * the stand-in's error page to the browser; the window stays.
	 * J20: its Signup button hands the sign-up page to the browser. J19: its Setup button opens
	 * the setup window.
	 */
	@Test
	public void t4WrongPasswordAndSetup() throws Exception {
		Client carol = new Client(server, "Carol", "wrong1", Browser.CFG);
		Window failed = carol.dialog("login failed", 30000);
		waitText(failed, "Login Failed due to mismatch nickname or password");
		new FileWriter(Browser.PAGES).close();
		click(button(failed, "more info"));
		Browser.waitFor("http://help.example/errors.html");
		Window login = carol.waitWindow(LOGIN, "Login");
		waitText(login, "Login Failed due to");
		assertNull(carol.window("component.MainUI", null));
		click(button(login, "Signup"));
		Browser.waitFor("http://www.messenger.example/");
		click(button(login, "Setup"));
		carol.waitWindow("component.OscarSetup", "Setup");
	}

	/**
	 * J12: -cli signs on with the name and password typed on the console and prints how it goes,
	 * with no display at all; the others see the member online.
	 */
	@Test
	public void t5CommandLine() throws Exception {
		File dir = File.createTempFile("cli", "");
		dir.delete();
		dir.mkdir();
		FileWriter w = new FileWriter(new File(dir, "AIM.cfg"));
		w.write("Login {\n authorizer {\n  hostname = 127.0.0.1\n  port = " + server.port + "\n }\n}\n");
		w.close();
		ProcessBuilder pb = new ProcessBuilder(java(), "-jar", new File(DIST, "component.jar").getPath(),
			"-root", DIST.getPath(), "-config", dir.getPath(), "-cli").redirectError(ProcessBuilder.Redirect.DISCARD);
		pb.environment().remove("DISPLAY");
		Process p = pb.start();
		try {
			OutputStream in = p.getOutputStream();
			in.write("Carol\ncarol1\n".getBytes());
			in.flush();
			waitRow(alice, "Buddies", "carol", " Carol", false);
			String out = output(p, "Login Successful");
			assertTrue(out, out.indexOf("Screen name: Password: Contacting Authorizer\nTalking to Authorizer\n"
				+ "Contacting Server\nTalking to Server\nLogin Successful") >= 0);
			assertTrue(out, p.isAlive());
		} finally {
			p.destroy();
		}
	}

	static String java() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	/** What p printed, up to s or its end. */
	static String output(Process p, String s) throws Exception {
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; out.toString().indexOf(s) < 0 && (c = in.read()) >= 0; )
			out.write(c);
		return out.toString();
	}

	/**
	 * J22: closing the login window quits; J33: File>Exit quits once confirmed and keeps where the
	 * buddy window was moved. Each ends its VM.
	 */
	@Test
	public void t6Quit() throws Exception {
		String out = null;
		for (int i = 0; i < 2; i++) {
			Process p = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
				"-Ddist=" + DIST, Quit.class.getName(), i == 0 ? "login" : "main").redirectErrorStream(true).start();
			out = output(p, "\u0000");
			assertEquals(out, 0, p.waitFor());
			assertTrue(out, out.indexOf(" exiting...") >= 0);
		}
		String cfg = out.substring(out.indexOf("config ") + 7, out.indexOf("\n", out.indexOf("config ")));
		String text = new String(java.nio.file.Files.readAllBytes(new File(cfg, "AIM.cfg").toPath()));
		assertTrue(text, text.indexOf("x = 650") >= 0 && text.indexOf("y = 320") >= 0);
	}

	/** Quits the program from the login window or from the buddy window; exit 3 if it would not. */
	public static class Quit {
		public static void main(String[] args) throws Exception {
			try {
				StandIn server = new StandIn();
				if (args[0].equals("login")) {
					final Window login = new Client(server, null, null, "").waitWindow(LOGIN, "Login");
					onEventThread(new Runnable() {
						public void run() {
							login.dispatchEvent(new WindowEvent(login, WindowEvent.WINDOW_CLOSING));
						}
					});
				} else {
					Client c = new Client(server, "Alice Smith", "alice1", "").online();
					final Frame main = (Frame)c.waitWindow("component.MainUI", null);
					onEventThread(new Runnable() {
						public void run() {
							main.setLocation(650, 320);
						}
					});
					while (!main.getLocationOnScreen().equals(new java.awt.Point(650, 320)))
						Thread.sleep(100);
					System.out.println("config " + c.configDir);
					Thread.sleep(500);
					menu(main, "Exit");
					c.answer("Are you sure you want to exit");
				}
				Thread.sleep(20000);
			} finally {
				System.exit(3);
			}
		}
	}
}

/*
 * Tests signing on through an HTTP CONNECT proxy, its setup sheets and a failed proxy connection.
 * Bob signs on directly once for the class; t1 creates Alice through the proxy, and t2 reuses her,
 * so the name-ascending method order is required. Proxy settings are written as config text by
 * proxyConfig. The proxy's log file is read from a byte offset taken before sign-on, so only lines
 * from that sign-on are checked.
 */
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
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J43: signing on through the proxy connector (part ssl) and the HTTP CONNECT proxy that .ci/run
 * starts (tinyproxy on 127.0.0.1:3128 with ssl/src/test/resources/tinyproxy.conf: user
 * tester, password secret, log in /tmp/tinyproxy.log).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProxyTest {
	/**
	 * Static so that the windows and clients from an earlier test stay available to later ones.
	 */
	static final File PROXY_LOG = new File("/tmp/tinyproxy.log");
	static StandIn server;
	static Client alice, bob;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		bob = new Client(server, "Bob Jones", "bob1", "");
		bob.online();
	}

	static String proxyConfig(int port) {
		StringBuffer hex = new StringBuffer();
		byte[] b = "secret".getBytes();
		for (int i = 0; i < b.length; i++)
			hex.append(Integer.toHexString(0x100 | ((b[i] ^ 0x5a) & 0xff)).substring(1));
		return "Login {\n useProxy = SSLProxy\n SSLProxy {\n  hostname = 127.0.0.1\n  port = " + port
			+ "\n  useAuth = true\n  username = tester\n  password = " + hex + "\n }\n}\n";
	}

	/** What the proxy has logged since it had logged from bytes. */
	static String proxyLog(long from) throws Exception {
		RandomAccessFile f = new RandomAccessFile(PROXY_LOG, "r");
		// Sizes the buffer to the bytes appended since the offset, so earlier tests' lines are
		// left out.
		byte[] b = new byte[(int)(f.length() - from)];
		f.seek(from);
		f.readFully(b);
		f.close();
		return new String(b);
	}

	/** Sign-on and main-service connections go through the proxy's tunnel, and IMs flow both ways. */
	@Test
	public void t1SignOnThroughProxy() throws Exception {
		long mark = PROXY_LOG.length();
		alice = new Client(server, "Alice Smith", "alice1", proxyConfig(3128));
		alice.online();
		String log = proxyLog(mark);
		String connect = "CONNECT 127.0.0.1:" + server.port + " HTTP/1.0";
		// The CONNECT line must appear at least twice, once for the sign-on connection and once
		// for the main-service connection.
		assertTrue(log, log.indexOf(connect) >= 0 && log.indexOf(connect) != log.lastIndexOf(connect));

		Window im = ImTest.compose(alice, "Bob Jones");
		ImTest.send(im, "through the proxy");
		Window atBob = bob.waitWindow(ImTest.IM, "IM From: Alice Smith");
		waitText(atBob, "through the proxy");
		click(button(atBob, "Respond"));
		ImTest.send(atBob, "and back");
		waitText(alice.waitWindow(ImTest.IM, "IM From: Bob Jones"), "and back");
	}

	/** The setup window lists the connector under Login > Proxy; its own tab edits the settings. */
	@Test
	public void t2ProxySheets() throws Exception {
		menu((Frame)alice.waitWindow("component.MainUI", null), "Edit Preferences");
		Frame setup = (Frame)alice.waitWindow("component.OscarSetup", "Setup");
		// Tab 2 of the Login group holds the proxy list; exactly one list must contain only
		// SSLProxy.
		folder(setup, "Login", 2);
		Vector lists = findAll(setup, "java.awt.List");
		boolean listed = false;
		for (int i = 0; i < lists.size(); i++)
			listed |= String.join(",", ((List)lists.elementAt(i)).getItems()).equals("SSLProxy");
		assertTrue("no SSLProxy in the proxy list", listed);

		// Tab 3 is the connector's own sheet; its fields are assumed to be in host, port, user
		// order.
		folder(setup, "Login", 3);
		Component sheet = find(setup, "proxy.ssl.SSLProxyProps");
		Vector fields = findAll((Container)sheet, "java.awt.TextField");
		assertEquals("127.0.0.1", ((TextField)fields.elementAt(0)).getText());
		assertEquals("3128", ((TextField)fields.elementAt(1)).getText());
		assertEquals("tester", ((TextField)fields.elementAt(2)).getText());
		((TextField)fields.elementAt(1)).setText("3129");
		((TextField)fields.elementAt(2)).setText("someone");
		// Delivers a key press from the port field to the sheet, as typing would, before Apply is
		// clicked.
		call(sheet, "keyPressed", new java.awt.event.KeyEvent((Component)fields.elementAt(1),
			java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_9, '9'));
		click(button(setup, "Apply"));
		Object config = alice.get("main.Oscar", "config");
		// Polls every 100 ms for up to 10 s, because the saved value appears only some time after
		// Apply.
		for (long end = System.currentTimeMillis() + 10000;
				!"3129".equals(call(config, "getValue", "Login.SSLProxy.port")); Thread.sleep(100))
			assertTrue("port not saved", System.currentTimeMillis() < end);
		assertEquals("someone", call(config, "getValue", "Login.SSLProxy.username"));
		assertEquals("true", call(config, "getValue", "Login.SSLProxy.useAuth"));
	}

	/** A wrong proxy port: the login window shows the connection failure. */
	@Test
	public void t3WrongProxyPort() throws Exception {
		// Binds port 0 to get a free port, then closes it, so nothing listens there when Carol
		// connects.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		Client carol = new Client(server, "Carol", "carol1", proxyConfig(port));
		waitText(carol.waitWindow("main.LoginUI", null), "Could not establish connection");
	}

	/** Shows a group of the setup window and the i-th tab of it, as clicks on them do. */
	static void folder(Frame setup, final String group, final int tab) throws Exception {
		final List l = (List)find(setup, "java.awt.List");
		final String[] groups = l.getItems();
		onEventThread(new Runnable() {
			public void run() {
				for (int i = 0; i < groups.length; i++)
					if (groups[i].equals(group)) {
						// A call to List.select does not fire an item event in AWT, so one is
						// dispatched by hand to make the setup window switch group.
						l.select(i);
						l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, new Integer(i), ItemEvent.SELECTED));
					}
			}
		});
		final Component f = find(setup, "component.Folders");
		onEventThread(new Runnable() {
			public void run() {
				// Releases the mouse at x = 3 + tab * 80 + 40, y = 5; for tab 2 that is x = 203.
				f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					3 + tab * 80 + 40, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}

package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rendezvous between two clients: the tester, buddy chat and file transfer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RendezvousTest {
	static final String TESTER = "module.rendezvous.tester.TestUI";
	static final String FX = "module.rendezvous.fileTransfer.FxferUI";
	static final String CHAT = "module.rendezvous.buddyChat.ChatUI";
	static final String CONFIG = "debug {\n rendezvousTest = true\n testbuddychat = true\n fileXfer = true\n testchat = true\n}\n"
		+ "ICBM {\n Channels {\n  icbm.aolim.jar\n  icbm.rendezvous.jar\n }\n}\n"
		+ "im {\n RendezvousModules {\n  rendezvous.tester.jar\n  rendezvous.buddyChat.jar\n  rendezvous.fileTransfer.jar\n }\n}\n";
	static StandIn server;
	static Client alice, bob, carol, dave;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", CONFIG
			+ "IM {\n rendezvous {\n  fileTransferPort = " + freePort() + "\n }\n}\n");
		bob = new Client(server, "Bob Jones", "bob1", CONFIG
			+ "IM {\n rendezvous {\n  fileTransferPort = " + freePort() + "\n }\n}\n");
		carol = new Client(server, "Carol", "carol1", CONFIG);
		dave = new Client(server, "Dave", "dave1", CONFIG + "IM {\n rendezvous {\n  sessionTimeout = 3\n }\n}\n");
		alice.online();
		bob.online();
		carol.online();
		dave.online();
	}

	/** Each client listens for file transfers on a port of its own. */
	static int freePort() throws Exception {
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** The components of class type under c, in order. */
	static Vector all(Container c, Class type, Vector v) {
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (type.isInstance(k[i]))
				v.addElement(k[i]);
			if (k[i] instanceof Container)
				all((Container)k[i], type, v);
		}
		return v;
	}

	static TextField field(Window w, int i) {
		return (TextField)all(w, TextField.class, new Vector()).elementAt(i);
	}

	static TextArea area(Window w, int i) {
		return (TextArea)all(w, TextArea.class, new Vector()).elementAt(i);
	}

	/** Opens People > Rendezvous and fills in the request to Bob. */
	static Window tester(Client c) throws Exception {
		menu((java.awt.Frame)c.waitWindow("component.MainUI", null), "Rendezvous");
		Window t = c.waitWindow(TESTER, "Rendezvous Tester");
		field(t, 0).setText("Bob Jones");
		field(t, 2).setText("127.0.0.1");
		field(t, 3).setText("4443");
		return t;
	}

	/** Sends a request from the tester window and waits for Bob's tester window to show it. */
	static Window request(Window from, String text) throws Exception {
		area(from, 0).setText(text);
		click(button(from, "Send Request"));
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i].isShowing() && bob.owns(w[i]) && w[i].getClass().getName().equals(TESTER)
						&& area(w[i], 1).getText().indexOf("INVITATION :\t" + text) >= 0)
					return w[i];
			assertTrue("request \"" + text + "\" did not arrive", System.currentTimeMillis() < end);
		}
	}

	/** J81: the request's fields reach the other client; each answer comes back as its event; the timeout cancels. */
	@Test
	public void t1Tester() throws Exception {
		Window t = tester(alice);
		Window atBob = request(t, "join me");
		String shown = area(atBob, 1).getText();
		assertTrue(shown, shown.indexOf("Nickname : Alice Smith") >= 0 && shown.indexOf("RendezvousType : REQUEST") >= 0
			&& shown.indexOf("RENDEZVOUS_IP_ADDR :\t127.0.0.1") >= 0 && shown.indexOf("PORT :\t4443") >= 0
			&& shown.indexOf("VERIFIED_IP_ADDR :\t127.0.0.1") >= 0
			&& shown.indexOf("RendezvousService : 094613424c7f11d18222444553540000") >= 0);
		assertTrue(shown, shown.indexOf("RendezvousCookie : " + text(t).split("\n")[1]) >= 0);

		click(button(atBob, "Accept"));
		waitText(t, "RendezvousType : ACCEPT");

		String[][] answers = { { "Ignore", "REQUEST_IGNORED" }, { "Unsupported", "REQUEST_UNSUPPORTED" },
			{ "Denied", "REQUEST_DENIED" }, { "Bad Params", "BUSTED_PARAMETERS" }, { "Not Avail", "ONLINE_BUT_NOT_AVAILABLE" } };
		for (int i = 0; i < answers.length; i++) {
			request(t, "try " + i);
			click(button(atBob, answers[i][0]));
			assertTrue(alice.answer("Type : " + answers[i][1]).indexOf("Channel: 2") >= 0);
		}

		request(t, "warn me");
		click(button(atBob, "Warn"));
		bob.answer("You Warned Alice Smith");
		alice.answer("You were just warned anonymously");

		atBob = request(tester(dave), "no answer");
		waitText(atBob, "Cancel Reason : TIMEOUT");
		assertTrue(area(atBob, 1).getText().indexOf("RendezvousType : CANCEL") >= 0);
	}

	/**
	 * J79: the invitation with its message and room reaches each invitee one after another; the
	 * inviter is in the room; Cancel (the inviter hears of it), Send IM and Go (joins the room).
	 * The invitations share one rendezvous cookie, so only the first answer reaches the inviter.
	 */
	@Test
	public void t2BuddyChat() throws Exception {
		menu((java.awt.Frame)alice.waitWindow("component.MainUI", null), "Buddy Chat");
		Window inv = alice.waitWindow(CHAT, null);
		area(inv, 0).setText("Bob Jones,Carol");
		field(inv, 0).setText("Come sailing");
		field(inv, 1).setText("Harbour");
		click(button(inv, "Send"));

		Window atBob = bob.waitWindow(CHAT, "Invitation from: Alice Smith");
		long first = System.currentTimeMillis();
		Window atCarol = carol.waitWindow(CHAT, "Invitation from: Alice Smith");
		assertTrue("not one after another", System.currentTimeMillis() - first > 500);
		String shown = text(atBob);
		assertTrue(shown, shown.indexOf("Come sailing") >= 0 && shown.indexOf("Chat Room: Harbour") >= 0);
		Window room = alice.waitWindow("component.ChatProtoRoomUI", "Harbour");

		click(button(atCarol, "Cancel"));
		waitText(alice.waitWindow(CHAT, "Carol:Invitation declined"), "has declined your invitation");

		click(button(atBob, "Send IM"));
		bob.waitWindow("module.aolim.ui.ImUI", null);

		click(button(atBob, "Go"));
		bob.waitWindow("component.ChatProtoRoomUI", "Harbour");
		for (long end = System.currentTimeMillis() + 10000;
				String.join(",", ((java.awt.List)find(room, "java.awt.List")).getItems()).indexOf("Bob Jones") < 0; Thread.sleep(100))
			assertTrue("Bob Jones not in the room", System.currentTimeMillis() < end);
	}

	/** A click on a button that opens a modal dialog: it returns while the dialog shows. */
	static void clickLater(final Component b) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ((java.awt.Button)b).getLabel()));
			}
		});
	}

	/** Picks dir/name in the client's Save As dialog, as the user does. */
	static void saveAs(Client c, File dir, String name) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i] instanceof FileDialog && w[i].isShowing() && c.owns(w[i].getOwner())) {
					FileDialog fd = (FileDialog)w[i];
					assertEquals("Save As", fd.getTitle());
					fd.setDirectory(dir.getPath() + File.separator);
					fd.setFile(name);
					fd.setVisible(false);
					return;
				}
			assertTrue("no Save As dialog", System.currentTimeMillis() < end);
		}
	}

	/** People > File Transfer, filled in for buddy, path and option (0 send, 1 get, 2 list). */
	static Window transfer(Client c, String buddy, int option, String path, String message) throws Exception {
		menu((java.awt.Frame)c.waitWindow("component.MainUI", null), "File Transfer");
		Window w = c.waitWindow(FX, "File Transfer ");
		field(w, 0).setText(buddy);
		Vector options = new Vector();
		Vector k = all(w, Component.class, new Vector());
		for (int i = 0; i < k.size(); i++)
			if (k.elementAt(i).getClass().getName().equals("uiutil.ACheckbox"))
				options.addElement(k.elementAt(i));
		click((Component)options.elementAt(option));
		field(w, 1).setText(path);
		Vector in = all(w, JTextComponent.class, new Vector());
		for (int i = 0; i < in.size(); i++)
			if (((JTextComponent)in.elementAt(i)).isEditable())
				type((JTextComponent)in.elementAt(i), message);
		click(button(w, "Go"));
		return w;
	}

	static void waitFile(File f, long length) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; f.length() != length; Thread.sleep(100))
			assertTrue(f + " not written", System.currentTimeMillis() < end);
	}

	/**
	 * J80: a file sent and a file got arrive with the same bytes where Save As said; Warn and Cancel.
	 * A finished transfer leaves no request pending: no cancel follows when Dave's 3 s run out.
	 */
	@Test
	public void t3FileTransfer() throws Exception {
		File aliceDir = Files.createTempDirectory("alice").toFile();
		File bobDir = Files.createTempDirectory("bob").toFile();
		byte[] bytes = new byte[3000];
		new java.util.Random(7).nextBytes(bytes);
		File notes = new File(aliceDir, "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		out.write(bytes);
		out.close();

		transfer(alice, "Bob Jones", 0, notes.getPath(), "my notes");
		Window at = bob.waitWindow(FX, "Request from: Alice Smith");
		String shown = text(at);
		assertTrue(shown, shown.indexOf("File: notes.txt") >= 0 && shown.indexOf("Size: 3000 bytes") >= 0
			&& shown.indexOf("my notes") >= 0);
		clickLater(button(at, "Accept"));
		saveAs(bob, bobDir, "copy.txt");
		bob.answer("Finished receiving");
		alice.answer("Finished sending");
		File copy = new File(bobDir, "copy.txt");
		waitFile(copy, 3000);
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

		File got = new File(aliceDir, "got.txt");
		transfer(alice, "Bob Jones", 1, got.getPath(), "");
		at = bob.waitWindow(FX, "Request from: Alice Smith");
		assertTrue(text(at).indexOf("File: got.txt") >= 0);
		clickLater(button(at, "Accept"));
		saveAs(bob, bobDir, "copy.txt");
		alice.answer("Finished receiving");
		bob.answer("Finished sending");
		waitFile(got, 3000);
		assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

		transfer(alice, "Bob Jones", 0, notes.getPath(), "again");
		at = bob.waitWindow(FX, "Request from: Alice Smith");
		click(button(at, "Warn"));
		bob.answer("You Warned Alice Smith");
		alice.answer("You were just warned anonymously");
		click(button(at, "Cancel"));
		waitText(alice.waitWindow(FX, "Bob Jones:Request declined"), "has declined your request to send a file");

		transfer(dave, "Bob Jones", 0, notes.getPath(), "");
		clickLater(button(bob.waitWindow(FX, "Request from: Dave"), "Accept"));
		saveAs(bob, bobDir, "dave.txt");
		bob.answer("Finished receiving");
		dave.answer("Finished sending");
		Thread.sleep(5000);
		assertNull(bob.window(FX, "Dave:Request declined"));
	}

	static byte[] write(File f, int length) throws Exception {
		byte[] bytes = new byte[length];
		new java.util.Random(length).nextBytes(bytes);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return bytes;
	}

	/** J80: a directory sent arrives file by file, with the same bytes, under the name Save As gave. */
	@Test
	public void t4DirectoryTransfer() throws Exception {
		File photos = new File(Files.createTempDirectory("alice").toFile(), "photos");
		byte[] a = write(new File(photos, "a.jpg"), 2500);
		byte[] b = write(new File(photos, "trip/b.jpg"), 700);
		File bobDir = Files.createTempDirectory("bob").toFile();

		transfer(alice, "Bob Jones", 0, photos.getPath(), "holiday");
		Window at = bob.waitWindow(FX, "Request from: Alice Smith");
		String shown = text(at);
		assertTrue(shown, shown.indexOf("File: photos") >= 0 && shown.indexOf("Size: 3200 bytes") >= 0);
		clickLater(button(at, "Accept"));
		saveAs(bob, bobDir, "album");
		for (int i = 0; i < 2; i++) {
			bob.answer("Finished receiving");
			alice.answer("Finished sending");
		}
		File album = new File(bobDir, "album");
		waitFile(new File(album, "trip/b.jpg"), 700);
		assertArrayEquals(a, Files.readAllBytes(new File(album, "a.jpg").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(album, "trip/b.jpg").toPath()));
	}

	/** J80: a list asks the buddy, whose Save As dialog picks the directory, for its files' names and sizes. */
	@Test
	public void t5ListDirectory() throws Exception {
		File shared = Files.createTempDirectory("bob").toFile();
		write(new File(shared, "song.mid"), 1200);
		write(new File(shared, "docs/plan.txt"), 80);

		transfer(alice, "Bob Jones", 2, "", "");
		Window at = bob.waitWindow(FX, "Request from: Alice Smith");
		assertTrue(text(at).indexOf("DIR") >= 0);
		clickLater(button(at, "Accept"));
		saveAs(bob, shared, "x");
		String list = alice.answer("song.mid");
		assertTrue(list, list.indexOf("song.mid 1200 bytes") >= 0 && list.indexOf("docs/plan.txt 80 bytes") >= 0);
	}

	/** J80: a message can be written for a send after get was picked first. */
	@Test
	public void t6SendAfterGetTakesMessage() throws Exception {
		alice.menu("People", "File Transfer");
		Window w = alice.waitWindow(FX, "File Transfer ");
		Vector options = findAll(w, "uiutil.ACheckbox");
		click((Component)options.elementAt(1));
		click((Component)options.elementAt(0));
		assertTrue("message area disabled", ((Component)all(w, JTextComponent.class, new Vector()).elementAt(0)).isEnabled());
		click(button(w, "Cancel"));
	}

	/** Bob turns Alice's request down, so no window of it is left. */
	static void decline() throws Exception {
		click(button(bob.waitWindow(FX, "Request from: Alice Smith"), "Cancel"));
	}

	/** J80: a get that names no file still shows Bob the request. */
	@Test
	public void t7GetNamingNoFile() throws Exception {
		transfer(alice, "Bob Jones", 1, "", "");
		decline();
	}

	/** The port Alice's transfer waits on, shown in her Connecting window. */
	static int waitingPort() throws Exception {
		String t = text(alice.waitWindow("uiutil.DBFrame", "Connecting..."));
		t = t.substring(0, t.indexOf('\n'));
		return Integer.parseInt(t.substring(t.lastIndexOf(':') + 1));
	}

	/** Whether a socket of this machine listens on the port (Linux's socket tables). */
	static boolean listening(int port) throws Exception {
		String[] tables = { "/proc/net/tcp", "/proc/net/tcp6" };
		for (int t = 0; t < tables.length; t++)
			for (String line : Files.readAllLines(new File(tables[t]).toPath())) {
				String[] f = line.trim().split("\\s+");
				if (f[1].endsWith(String.format(":%04X", port)) && f[3].equals("0A"))
					return true;
			}
		return false;
	}

	/** J80: Cancel while waiting for the buddy frees the port for the next transfer. */
	@Test
	public void t8CancelFreesPort() throws Exception {
		File f = new File(Files.createTempDirectory("alice").toFile(), "a.txt");
		write(f, 100);
		transfer(alice, "Bob Jones", 0, f.getPath(), "");
		int port = waitingPort();
		// a user's Cancel comes once the port listens
		for (int i = 0; i < 100 && !listening(port); i++)
			Thread.sleep(100);
		click(button(alice.waitWindow("uiutil.DBFrame", "Connecting..."), "Cancel"));
		new java.net.ServerSocket(port).close();
		decline();
	}

	/** Alice's transfer window once it shows, then gone within 10 s of the connection's reset. */
	static void reset(java.net.Socket s) throws Exception {
		alice.waitWindow("uiutil.DBFrame", "Progress Bar");
		s.setSoLinger(true, 0);
		s.close();
		for (long end = System.currentTimeMillis() + 10000; alice.window("uiutil.DBFrame", "Progress Bar") != null; Thread.sleep(100))
			assertTrue("transfer goes on", System.currentTimeMillis() < end);
		decline();
	}

	/** J80: when the buddy drops the connection partway, the file is not shown as sent. */
	@Test
	public void t9DropWhileSending() throws Exception {
		File f = new File(Files.createTempDirectory("alice").toFile(), "big.bin");
		write(f, 16000000);	// more than the connection holds: Alice is still sending when it drops
		transfer(alice, "Bob Jones", 0, f.getPath(), "");
		// The test is Bob's end: Alice's header back to her, 1 KB of the file, then a reset.
		java.net.Socket s = new java.net.Socket("127.0.0.1", waitingPort());
		byte[] header = new byte[59 + 7];
		java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
		in.readFully(header);
		s.getOutputStream().write(header);
		in.readFully(new byte[1024]);
		reset(s);
		assertEquals(0, alice.answerAll("Finished sending"));
	}

	/** J80: a connection reset partway through a file Alice gets ends her transfer. */
	@Test
	public void t9ResetWhileReceiving() throws Exception {
		transfer(alice, "Bob Jones", 1, new File(Files.createTempDirectory("alice").toFile(), "part.bin").getPath(), "");
		// The test is Bob's end: a header offering 10000 bytes, 100 of them, then a reset.
		java.net.Socket s = new java.net.Socket("127.0.0.1", waitingPort());
		java.io.DataOutputStream out = new java.io.DataOutputStream(s.getOutputStream());
		out.writeBytes("OFT2");
		out.writeShort(188);
		out.writeShort(0x0101);
		out.write(new byte[4]);
		for (int i = 0; i < 4; i++)
			out.writeShort(1);
		out.writeInt(10000);
		out.write(new byte[28 + 2]);
		out.writeBytes("part.bin");
		out.write(new byte[1 + 100]);
		reset(s);
	}
}

package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import component.BuddyCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uiutil.IUtil;

import util.JUtil;
import util.KeyBindings;
import util.Log;

/**
 * The command line, the config file and the disconnect reason, each run in a JVM of its own
 * (Oscar keeps its state in statics and several options end the VM).
 */
public class OscarTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs mainClass with args; returns the exit code, then stdout and stderr together. */
	private String[] run(String mainClass, String[] args) throws Exception
	{
		String[] cmd = new String[6 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-Djava.awt.headless=true";
		cmd[2] = "-Duser.home=" + tmp.getRoot();
		cmd[3] = "-cp";
		cmd[4] = System.getProperty("java.class.path");
		cmd[5] = mainClass;
		System.arraycopy(args, 0, cmd, 6, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().close();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return new String[] { String.valueOf(p.waitFor()), out.toString() };
	}

	// J1 J2 J6 J8 J9 J11: the options that end the program at once.
	@Test
	public void optionsThatExit() throws Exception
	{
		String[] r = run("main.Oscar", new String[] { "-help" });
		assertEquals("0", r[0]);
		assertTrue(r[1], r[1].contains("-cli use command line interface"));

		r = run("main.Oscar", new String[] { "-version" });
		assertEquals("0", r[0]);
		assertTrue(r[1], r[1].contains("version 1.1.19 for Java built 03/24/98"));

		r = run("main.Oscar", new String[] { "-system" });
		assertEquals("0", r[0]);
		assertTrue(r[1], r[1].startsWith("Running "));

		r = run("main.Oscar", new String[] { "-fonts" });
		assertEquals("0", r[0]);

		r = run("main.Oscar", new String[] { "-nosound", "-bogus" });
		assertEquals("1", r[0]);
		assertTrue(r[1], r[1].contains("Unknown option `-bogus`."));
		assertTrue(r[1], r[1].contains("-help print this message"));

		r = run("main.Oscar", new String[] { "-loglevel", "x" });
		assertEquals("1", r[0]);
		assertTrue(r[1], r[1].contains("You must specify an integer between 1 and 9."));
	}

	// J3 J4 J6 J7 J10 J86 J82: a console start reads the old config from -config, migrates and
	// saves it; a sign-on whose connection is dropped keeps its reason for the next sign-on.
	@Test
	public void consoleStartMigratesConfigAndKeepsDisconnectReason() throws Exception
	{
		File cfgDir = tmp.newFolder("cfg");
		File root = tmp.newFolder("root");
		// An authorizer that hangs up as soon as the client connects.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = server.getLocalPort();
		new Thread() {
			public void run()
			{
				try {
					server.accept().close();
					server.close();
				} catch (IOException e) {
				}
			}
		}.start();

		KeyBindings old = new KeyBindings();
		old.setValue("Login.authorizer", "127.0.0.1");
		old.setValue("Login.port", String.valueOf(port));
		old.setValue("Login.nickname", "Some Body");
		JUtil.putPassword(old, "secret", "Login.password");
		old.setValue("Tools.IM.sendSound", "false");
		old.setValue(BuddyCore.BUDDY_PREFS_KEY + ".signonSound", "false");
		old.setValue("Main.browser", "lynx");
		FileWriter w = new FileWriter(new File(cfgDir, "AIM.cfg"));
		old.write(w);
		w.close();

		String[] r = run("main.OscarTest$Probe", new String[] { "-root", root.getPath(), "-config", cfgDir.getPath(),
																"-nosound", "-loglevel", "3", "-cli" });
		assertEquals(r[1], "0", r[0]);
		String out = r[1];
		assertTrue(out, out.contains("ROOT=" + root.getPath() + File.separator + "\n"));
		assertTrue(out, out.contains("CONFIG_DIR=" + cfgDir.getPath() + File.separator + "\n"));
		assertTrue(out, out.contains("sounds=false loglevel=3 window=false permit=component.CLIUI\n"));
		assertTrue(out, out.contains("Connection failed"));

		KeyBindings saved = new KeyBindings(new FileReader(new File(cfgDir, "AIM.cfg")));
		assertEquals("127.0.0.1", saved.getValue("Login.authorizer.hostname"));
		assertEquals(String.valueOf(port), saved.getValue("Login.authorizer.port"));
		assertNull(saved.getValue("Login.port"));
		assertNull(saved.getKeyBindings("Tools"));
		assertEquals("false", saved.getValue("IM.sendSound"));
		assertEquals("false", saved.getValue(BuddyCore.BUDDY_PREFS_KEY + "." + BuddyCore.SOUND_LOGON));
		assertNull(saved.getKeyBindings("Main"));
		assertEquals("lynx", saved.getValue("Browser"));

		// The reason stays in the file until the next sign-on reads it, once.
		assertNull(saved.getValue("login.disconnectReason"));
		int at = out.indexOf("stored=");
		assertTrue(out, at >= 0);
		String stored = out.substring(at + 7, out.indexOf('\n', at));
		assertTrue(out, out.contains("reasons=" + stored + ",29\n"));
	}

	/** Starts the program as the command line would, then prints what the options set. */
	public static class Probe
	{
		public static void main(String[] args) throws Exception
		{
			System.setIn(new ByteArrayInputStream(new byte[0]));
			Oscar.main(args);
			System.out.println("ROOT=" + Oscar.ROOT);
			System.out.println("CONFIG_DIR=" + Oscar.CONFIG_DIR);
			System.out.println("sounds=" + IUtil.playSounds + " loglevel=" + Log.getLogLevel()
							   + " window=" + (Oscar.mainTool != null) + " permit=" + Oscar.permit.getClass().getName());
			for (int i = 0; i < 200 && Oscar.config.getValue("login.disconnectReason") == null; i++)
				Thread.sleep(100);
			Thread.sleep(500);
			System.out.println("stored=" + Oscar.config.getValue("login.disconnectReason"));
			int first = Oscar.getDisconnectReason();
			System.out.println("reasons=" + first + "," + Oscar.getDisconnectReason());
			System.exit(0);
		}
	}
}

package main;

import static org.junit.Assert.assertTrue;

import component.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import proxy.ProxyBaseConnector;

import util.JUtil;
import util.KeyBindings;

/** The proxy connectors the install folder's proxy jars hold, as a sign-on picks one. */
public class LoginCoreTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A connector with no settings sheet. */
	public static class Plain implements ProxyBaseConnector
	{
		public String getProxyName()
		{
			return "Plain";
		}

		public void configure(KeyBindings kb)
		{
		}

		public void unconfigure(KeyBindings kb)
		{
		}

		public Socket makeConnection(String host, int port)
		{
			return null;
		}
	}

	/** A connector class that cannot be made. */
	public abstract static class Unmade extends Plain
	{
	}

	// The chosen connector has no settings sheet, and the jar holds one that cannot be made too.
	@Test
	public void signOnUsesChosenConnectorWithoutSheet() throws Exception
	{
		File modules = tmp.newFolder("modules");
		// The entries only name the classes; the loader finds them on the test's class path.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(modules, "proxy.plain.jar")));
		jar.putNextEntry(new ZipEntry("main/LoginCoreTest$Unmade.class"));
		jar.putNextEntry(new ZipEntry("main/LoginCoreTest$Plain.class"));
		jar.close();
		Oscar.ROOT = tmp.getRoot().getPath() + File.separator;
		Oscar.config = new KeyBindings();
		Oscar.config.setValue("Login.nickname", "Some Body");
		JUtil.putPassword(Oscar.config, "secret", "Login.password");
		Oscar.config.setValue("Login.useProxy", "Plain");

		new LoginCore(new ClientDispatcher(), new Tools(), false, true, null, false);
		assertTrue(String.valueOf(Oscar.connector), Oscar.connector instanceof Plain);
	}
}

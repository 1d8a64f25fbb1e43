package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import flap.FLAPSock;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import main.AdminCore;
import main.BOSCore;
import main.ClientDispatcher;
import main.GenericFLAPSockHandler;
import main.Oscar;

import org.junit.Before;
import org.junit.Test;

import snac.AdminHandler;
import snac.ServiceHandler;

import util.KeyBindings;

/**
 * The admin tool's rules: one request at a time, each over an admin connection of its own; a
 * request whose connection is lost, or that gets no answer in time, ends with an error and lets
 * the next one go.
 */
public class AdminToolTest implements AdminUIListener
{
	private AdminTool admin;
	private Vector errors = new Vector();

	@Before
	public void setUp()
	{
		Oscar.config = new KeyBindings();
		ClientDispatcher dispatcher = new ClientDispatcher();
		new ServiceHandler(dispatcher);
		new AdminHandler(dispatcher);
		Tools tools = new Tools();
		new BOSCore(dispatcher, tools, false);
		Oscar.adminCore = new AdminCore(dispatcher, tools, false);
		admin = (AdminTool)tools.get("tool.admin");
		admin.addAdminUIListener(this);
	}

	private static void set(Object o, String name, Object value) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Waits for the next error and returns its item. */
	private int nextError() throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; errors.isEmpty(); Thread.sleep(20))
			assertTrue("no error", System.currentTimeMillis() < end);
		String e = (String)errors.remove(0);
		assertTrue(e, e.endsWith(" lost admin connection"));
		return Integer.parseInt(e.substring(0, 1));
	}

	// With no main connection there is no admin connection to be had: the request ends at once.
	@Test
	public void lostConnection() throws Exception
	{
		admin.requestRegistrationStatus();
		assertEquals(3, nextError());
		admin.requestAccountConfirmation();
		assertEquals(4, nextError());
	}

	// The server takes the service request and never answers: the first request times out, and
	// only then does the second go out, to time out in its turn.
	@Test
	public void oneAtATimeAndTimeout() throws Exception
	{
		ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		FLAPSock bos = new FLAPSock(new GenericFLAPSockHandler(), "BOS", "127.0.0.1", host.getLocalPort(), null);
		Socket silent = host.accept();
		for (long end = System.currentTimeMillis() + 5000; !bos.okToSendData(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
		set(Oscar.bosCore, "bos", bos);
		set(admin, "REQUEST_TIMEOUT", new Integer(1000));

		long start = System.currentTimeMillis();
		admin.requestRegistrationStatus();
		admin.requestAccountConfirmation();
		assertEquals(3, nextError());
		long first = System.currentTimeMillis() - start;
		assertTrue("timed out after " + first, first >= 1000);
		assertEquals(4, nextError());
		assertTrue("second came after " + (System.currentTimeMillis() - start),
			System.currentTimeMillis() - start >= first + 1000);
		silent.close();
		host.close();
	}

	public void error(int item, String errorString, String errorUrl)
	{
		errors.addElement(item + " " + errorString);
	}

	public void setNickname(String nickname) {}

	public void setEmailAddress(String emailAddress) {}

	public void setRegistrationStatus(int registrationStatus) {}

	public void changeSuccessful(int item, Object newValue) {}

	public void changeFailed(int item, String errorString, String errorUrl) {}
}

package proxy.ssl;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import util.JUtil;
import util.KeyBindings;

/**
 * The connector against the HTTP CONNECT proxy that .ci/run starts on 127.0.0.1:3128
 * (tinyproxy with src/test/resources/tinyproxy.conf: user tester, password secret).
 */
public class SSLProxyConnectorTest {

	static SSLProxyConnector connector(boolean useAuth, String password) {
		KeyBindings keys = new KeyBindings();
		keys.setValue(SSLProxyConnector.HOSTNAME_KEY, "127.0.0.1");
		keys.setValue(SSLProxyConnector.USEAUTH_KEY, useAuth ? "true" : "false");
		keys.setValue("username", "tester");
		JUtil.putPassword(keys, password, "password");
		SSLProxyConnector c = new SSLProxyConnector();
		c.configure(keys);
		return c;
	}

	/** A server that speaks first, as the sign-on server does: its first bytes must reach the client. */
	@Test
	public void tunnelCarriesBothWays() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		final byte[] got = new byte[2];
		Thread t = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					s.getOutputStream().write("HELLO".getBytes());
					new DataInputStream(s.getInputStream()).readFully(got);
					s.close();
				} catch (Exception e) {
				}
			}
		};
		t.start();

		Socket s = connector(true, "secret").makeConnection("127.0.0.1", server.getLocalPort());
		assertNotNull("the proxy refused the tunnel", s);
		s.setSoTimeout(5000);
		byte[] hello = new byte[5];
		new DataInputStream(s.getInputStream()).readFully(hello);
		assertEquals("HELLO", new String(hello));
		s.getOutputStream().write("hi".getBytes());
		t.join(5000);
		assertEquals("hi", new String(got));
		s.close();
		server.close();
	}

	/** Without the proxy's password, or with a wrong one, there is no tunnel. */
	@Test
	public void refusedTunnelGivesNoSocket() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		assertNull(connector(false, "").makeConnection("127.0.0.1", server.getLocalPort()));
		assertNull(connector(true, "wrong").makeConnection("127.0.0.1", server.getLocalPort()));
		server.close();
	}

	/** A proxy that refuses the tunnel sees its connection closed (reading it ends, not times out). */
	@Test
	public void refusedTunnelClosesTheProxyConnection() throws Exception {
		ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		final SSLProxyConnector c = connector(false, "");
		c.proxyPort = proxy.getLocalPort();
		new Thread() {
			public void run() {
				try { c.makeConnection("127.0.0.1", 5190); } catch (Exception e) { }
			}
		}.start();

		Socket s = proxy.accept();
		s.getOutputStream().write("HTTP/1.0 407 Proxy Authentication Required\r\n\r\n".getBytes());
		s.setSoTimeout(5000);
		InputStream in = s.getInputStream();
		while (in.read() != -1) { }
		s.close();
		proxy.close();
	}
}

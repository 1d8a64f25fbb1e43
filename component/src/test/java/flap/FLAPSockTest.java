package flap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import snac.TLV;

/**
 * FLAP frames between a FLAPSock and a raw loopback socket playing the host.
 */
public class FLAPSockTest
{
	private ServerSocket server;
	private Socket host;
	private FLAPSock sock;
	/** Every handler call: {method name, args}. */
	private LinkedBlockingQueue calls = new LinkedBlockingQueue();

	private void connect() throws Exception
	{
		if (server == null)
			server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		FLAPSockHandler h = (FLAPSockHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { FLAPSockHandler.class }, (p, m, a) -> {
				calls.add(new Object[] { m.getName(), a });
				return m.getReturnType() == boolean.class ? (Object) false : null;
			});
		sock = new FLAPSock(h, "test", "localhost", server.getLocalPort(), null);
		host = server.accept();
		next("FLAPConnectionEstablished");
	}

	private Object[] next(String method) throws Exception
	{
		Object[] call = (Object[]) calls.poll(5, TimeUnit.SECONDS);
		assertNotNull("no " + method, call);
		assertEquals(method, call[0]);
		return (Object[]) call[1];
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
	}

	@Test
	public void framesCarrySignOnDataAndSignOff() throws Exception
	{
		connect();
		TLV tlv = new TLV();
		tlv.addTlv(1, "bob");
		sock.sendSignOn(tlv);
		byte[] frame = new byte[17];
		new DataInputStream(host.getInputStream()).readFully(frame);
		assertArrayEquals(new byte[] { 0x2A, 1, 0, 0, 0, 11, 0, 0, 0, 1, 0, 1, 0, 3, 'b', 'o', 'b' }, frame);

		OutputStream out = host.getOutputStream();
		// a data frame sent in pieces still arrives whole
		out.write(new byte[] { 0x2A, 2, 0, 0 });
		out.flush();
		Thread.sleep(50);
		out.write(new byte[] { 0, 3, 7, 8, 9 });
		// sign-off with TLV 5, then the host hangs up
		out.write(new byte[] { 0x2A, 4, 0, 1, 0, 6, 0, 5, 0, 2, 'h', 'p' });
		out.flush();
		host.close();
		assertArrayEquals(new byte[] { 7, 8, 9 }, (byte[]) next("FLAPData")[1]);
		assertEquals("hp", ((TLV) next("FLAPSignOff")[1]).getTlvDataAsString(5));
		Object[] closed = next("FLAPConnectionClosed");
		assertEquals(Boolean.TRUE, closed[1]);
	}

	/** The close code after the host sends raw and hangs up. */
	private int closeCodeAfter(byte[] raw) throws Exception
	{
		connect();
		host.getOutputStream().write(raw);
		host.close();
		Object[] closed = next("FLAPConnectionClosed");
		assertEquals(Boolean.FALSE, closed[1]);
		return ((Integer) closed[3]).intValue();
	}

	@Test
	public void badOrShortFramesCloseTheConnection() throws Exception
	{
		// not a frame marker
		assertEquals(0x16, closeCodeAfter(new byte[] { 0x2B, 2, 0, 0, 0, 0 }));
		// unknown channel
		assertEquals(0x16, closeCodeAfter(new byte[] { 0x2A, 9, 0, 0, 0, 0 }));
		// sign-on too short for its version
		assertEquals(0x16, closeCodeAfter(new byte[] { 0x2A, 1, 0, 0, 0, 2, 0, 0 }));
		// sign-off whose TLV claims more than is there
		assertEquals(0x16, closeCodeAfter(new byte[] { 0x2A, 4, 0, 0, 0, 5, 0, 1, 0, 9, 'x' }));
		// the frame ends early
		assertEquals(0x5, closeCodeAfter(new byte[] { 0x2A, 2, 0, 0, 0, 10, 1, 2 }));
		// the host hangs up without signing off
		assertEquals(0xd, closeCodeAfter(new byte[0]));
	}
}

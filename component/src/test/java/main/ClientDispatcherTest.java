/*
 * Connects a client FLAPSock and a host FLAPSock over loopback, each driven by its own dispatcher.
 * After the sign-on exchange the client socket is handed to the client dispatcher. Every listener
 * is a dynamic proxy that logs its calls to one shared queue. A host listener may answer from
 * inside the call through a host handler, so a request goes from the client handler over the
 * socket to the host listener, and the reply comes back to a client listener. Handlers and
 * listeners are created and registered before connect(). next() drops calls for other methods, so
 * each test asserts only the calls it names.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import flap.FLAPSock;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import snac.ChatHandler;
import snac.ChatHostHandler;
import snac.ChatHostListener;
import snac.ChatListener;
import snac.Listener;
import snac.LocateHandler;
import snac.LocateHostHandler;
import snac.LocateHostListener;
import snac.LocateListener;
import snac.ReqID;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.TLV;

/**
 * J92: client handlers and the host-side handlers of the first commit talking over a real
 * loopback FLAP connection, each end with its own dispatcher.
 */
public class ClientDispatcherTest
{
	/** The host end: answers the client's sign-on and gives out server request ids. */
	static class HostDispatcher extends ClientDispatcher
	{
		/**
		 * Overrides where request ids come from, so requests the host itself sends use server
		 * request ids.
		 */
		protected ReqID newReqID()
		{
			return ReqID.generateServerReqID();
		}

		/**
		 * Answers the client's sign-on with an empty one of its own. The sign-on handler in
		 * connect() waits for this frame before it hands the socket over.
		 */
		public void FLAPSignOn(FLAPSock sock, TLV signOnTlv)
		{
			sock.sendSignOn(new TLV());
		}
	}

	interface Reaction
	{
		void react(String method, Object[] args);
	}

	private ClientDispatcher client = new ClientDispatcher();
	private HostDispatcher host = new HostDispatcher();
	private ServerSocket server;
	private FLAPSock clientSock, hostSock;
	/** Every listener call: {listener, method name, args}. */
	private LinkedBlockingQueue calls = new LinkedBlockingQueue();

	/** A listener for the given interfaces that records each call, reacts, and claims it. */
	private Object listener(final Reaction r, Class iface)
	{
		// Calls to Object's methods are answered here and not logged. equals and hashCode use
		// identity, so each proxy is equal only to itself.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { iface }, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? (Object) (p == a[0]) : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : "listener";
			calls.add(new Object[] { p, m.getName(), a });
			if (r != null)
				r.react(m.getName(), a);
			// A method with a primitive return type needs a non-null value, or unboxing the
			// proxy's result would throw. Methods returning int get 1, those returning boolean get
			// false.
			return m.getReturnType() == int.class ? (Object) 1 : m.getReturnType() == boolean.class ? (Object) false : null;
		});
	}

	private Object[] next(String method) throws Exception
	{
		while (true)
		{
			// Calls for other methods are discarded. Five seconds with nothing queued fails the
			// test.
			Object[] call = (Object[]) calls.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + method, call);
			if (call[1].equals(method))
				return call;
		}
	}

	/** Signs on over loopback as LoginCore does, then hands the socket to the client dispatcher. */
	private void connect() throws Exception
	{
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CountDownLatch signedOn = new CountDownLatch(1);
		// This handler serves only the sign-on exchange. When the host's sign-on arrives, the
		// socket moves to the client dispatcher, which takes its frames from then on.
		new FLAPSock(new GenericFLAPSockHandler() {
			public void FLAPConnectionEstablished(FLAPSock sock)
			{
				sock.sendSignOn(new TLV());
			}

			public void FLAPSignOn(FLAPSock sock, TLV signOnTlv)
			{
				client.takeoverFLAP(sock);
				clientSock = sock;
				signedOn.countDown();
			}
		}, "test", "localhost", server.getLocalPort(), null);
		// accept() returns once the client connects. The host's FLAPSock then receives the
		// client's sign-on and replies through HostDispatcher.FLAPSignOn.
		hostSock = new FLAPSock(host, "host", server.accept());
		// Blocks until the client has taken over the socket, so clientSock is set before any test
		// sends on it.
		assertTrue(signedOn.await(5, TimeUnit.SECONDS));
	}

	@After
	public void tearDown() throws Exception
	{
		client.shutdown();
		if (hostSock != null)
			hostSock.close();
		if (server != null)
			server.close();
	}

	@Test
	public void locateRepliesReachTheListenerThatAskedWithItsData() throws Exception
	{
		final LocateHostHandler hostLocate = new LocateHostHandler(host);
		// For each info query, the host replies at once with the request's id argument a[2] and
		// the queried name a[5]. The reply carries an evil value of 7 and a profile TLV 2 that
		// names the user.
		host.registerListener(2, 1, (Listener) listener((m, a) -> {
			if (m.equals("locateUserInfoQuery"))
			{
				TLV profile = new TLV();
				profile.addTlv(2, "profile of " + a[5]);
				hostLocate.userInfoReply((FLAPSock) a[0], null, a[2],
										 new SnacNicknameWinfo((SnacNickname) a[5], 7, new TLV()), profile);
			}
		}, LocateHostListener.class));
		LocateHandler locate = new LocateHandler(client);
		LocateListener asker = (LocateListener) listener(null, LocateListener.class);
		connect();

		// requests sent in the same millisecond: each reply must still find its own request
		String[] names = { "Bob", "Ann", "Cy", "Di", "Ed", "Flo" };
		// Each query gets its own callback object, so a reply can be checked against the name it
		// carries.
		java.util.Hashtable cbs = new java.util.Hashtable();
		for (int i = 0; i < names.length; i++)
		{
			cbs.put(names[i], new Object());
			locate.userInfoQuery(clientSock, asker, cbs.get(names[i]), 1, new SnacNickname(names[i]));
		}
		for (int i = 0; i < names.length; i++)
		{
			// Replies are matched by the name they carry, not by the order they arrive in.
			Object[] call = next("locateUserInfoReply");
			Object[] a = (Object[]) call[2];
			assertSame(asker, call[0]);
			SnacNicknameWinfo who = (SnacNicknameWinfo) a[4];
			assertSame(cbs.get(who.nickname.nickname), a[1]);
			assertEquals(7, who.evil);
			assertEquals("profile of " + who.nickname.nickname, ((TLV) a[5]).getTlvDataAsString(2));
		}
	}

	@Test
	public void chatReplyGoesToTheAskerAndRoomNewsToTheRoomListener() throws Exception
	{
		final ChatHostHandler hostChat = new ChatHostHandler(host);
		host.registerListener(14, 1, (Listener) listener((m, a) -> {
			if (m.equals("chatEvilRequest"))
			{
				// The reply carries 30 and 10. Then the warned user is announced as joined with
				// null request data, which the room listener receives, not the asker.
				hostChat.evilReply((FLAPSock) a[0], null, a[2], 30, 10);
				Vector users = new Vector();
				users.addElement(new SnacNicknameWinfo((SnacNickname) a[5], 30, new TLV()));
				hostChat.usersJoined((FLAPSock) a[0], null, null, users);
			}
		}, ChatHostListener.class));
		ChatHandler chat = new ChatHandler(client);
		ChatListener room = (ChatListener) listener(null, ChatListener.class);
		client.registerListener(14, 1, room);
		ChatListener asker = (ChatListener) listener(null, ChatListener.class);
		connect();

		CallbackData cb = new CallbackData("Ann", false, true, 14, 7, "warn", null);
		chat.evilRequest(clientSock, asker, cb, 1, new SnacNickname("Ann"), 999, new TLV());
		Object[] reply = next("chatEvilReply");
		Object[] a = (Object[]) reply[2];
		assertSame(asker, reply[0]);
		assertSame(cb, a[1]);
		assertEquals(30, a[4]);
		assertEquals(10, a[5]);

		Object[] joined = next("chatUsersJoined");
		a = (Object[]) joined[2];
		assertSame(room, joined[0]);
		// The joined event carries no callback, unlike the reply above.
		assertNull(a[1]);
		assertEquals("Ann", ((SnacNicknameWinfo) ((Vector) a[4]).elementAt(0)).nickname.nickname);
	}

	@Test
	public void requestWithNoReplyTimesOutToItsListener() throws Exception
	{
		// A short timeout makes the unanswered query expire well within next()'s five-second wait.
		client.timeoutMillis = 300;
		// the host has no locate handler, so it drops the query
		LocateHandler locate = new LocateHandler(client);
		LocateListener asker = (LocateListener) listener(null, LocateListener.class);
		connect();

		Object cb = new Object();
		locate.rightsQuery(clientSock, asker, cb);
		Object[] call = next("requestTimedOut");
		assertSame(asker, call[0]);
		// The timed-out call passes the request's callback object back as its first argument.
		assertSame(cb, ((Object[]) call[2])[0]);
	}
}

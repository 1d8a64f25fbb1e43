package component;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import flap.FLAPSock;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.BOSCore;
import main.ChatCore;
import main.ChatNavCore;
import main.ClientDispatcher;
import main.GenericFLAPSockHandler;
import main.Oscar;
import main.UIAPI;

import snac.ChatHandler;
import snac.ChatHostHandler;
import snac.ChatHostListener;
import snac.ChatNavHandler;
import snac.ChatNavHostHandler;
import snac.ChatNavHostListener;
import snac.Listener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.TLV;

import uiutil.IUtil;
import uiutil.MediaFixture;

import util.KeyBindings;
import util.OutputBuffer;

/**
 * Test harness: the program's chat cores and tools as the program builds them with debug.testchat set,
 * and a host end (the project's host handlers) over a loopback FLAP connection. The main service
 * connection is left out: service requests are only recorded, and the test opens the chat nav or
 * room connection itself.
 */
class ChatLoopback
{
	interface Reaction
	{
		void react(String method, Object[] args) throws Exception;
	}

	/** The host end: answers the client's sign-on and gives out server request ids. */
	static class HostDispatcher extends ClientDispatcher
	{
		protected ReqID newReqID()
		{
			return ReqID.generateServerReqID();
		}

		public void FLAPSignOn(FLAPSock sock, TLV signOnTlv)
		{
			sock.sendSignOn(new TLV());
		}
	}

	ClientDispatcher client = new ClientDispatcher();
	HostDispatcher host = new HostDispatcher();
	ChatHostHandler hostChat = new ChatHostHandler(host);
	ChatNavHostHandler hostNav = new ChatNavHostHandler(host);
	Tools tools = new Tools();
	/** Service requests the chat tools made of the main service: {service, args}. */
	LinkedBlockingQueue services = new LinkedBlockingQueue();
	/** Host listener calls: {method, args}. */
	LinkedBlockingQueue calls = new LinkedBlockingQueue();
	private ServerSocket server;
	/** What the program's globals held before, put back by close(). */
	private Object[] saved = { Oscar.config, Oscar.mainTool, Oscar.bosCore, new Integer(MainTool.menuItems.size()) };

	ChatLoopback(KeyBindings config, final Reaction hostReaction) throws Exception
	{
		MediaFixture.load();
		IUtil.playSounds = false;
		Oscar.config = config;
		Oscar.config.setValue("debug.testchat", "true", 0);
		new MainTool(null, tools);
		Oscar.bosCore = new BOSCore(client, tools, true) {
			public void requestService(UIAPI requester, String service, Vector args)
			{
				services.add(new Object[] { service, new Object[] { args } });
			}
		};
		new ServiceHandler(client);
		new ChatHandler(client);
		new ChatNavHandler(client);
		new ChatCore(client, tools);
		new ChatNavCore(client, tools);

		Listener l = (Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ChatHostListener.class, ChatNavHostListener.class }, (p, m, a) -> {
				if (m.getDeclaringClass() == Object.class)
					return m.getName().equals("equals") ? (Object) (p == a[0]) : m.getName().equals("hashCode") ? (Object) 1 : "host";
				calls.add(new Object[] { m.getName(), a });
				if (hostReaction != null)
					hostReaction.react(m.getName(), a);
				return m.getReturnType() == int.class ? (Object) 1 : m.getReturnType() == boolean.class ? (Object) false : null;
			});
		host.registerListener(0x0d, 1, l);
		host.registerListener(0x0e, 1, l);
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	}

	/** Opens a service connection as the main service would hand it out; the host announces the families. */
	FLAPSock open(int family) throws Exception
	{
		final CountDownLatch signedOn = new CountDownLatch(1);
		new FLAPSock(new GenericFLAPSockHandler() {
			public void FLAPConnectionEstablished(FLAPSock sock)
			{
				sock.sendSignOn(new TLV());
			}

			public void FLAPSignOn(FLAPSock sock, TLV signOnTlv)
			{
				client.takeoverFLAP(sock);
				signedOn.countDown();
			}
		}, "test", "localhost", server.getLocalPort(), null);
		FLAPSock hostSock = new FLAPSock(host, "host", server.accept());
		assertTrue(signedOn.await(5, TimeUnit.SECONDS));
		OutputBuffer families = new OutputBuffer(4);
		families.writeShort(1);
		families.writeShort(family);
		host.queueOutput(hostSock, null, null, 1, 3, null, families.bytes());
		return hostSock;
	}

	Object[] next(LinkedBlockingQueue q, String what) throws Exception
	{
		while (true)
		{
			Object[] call = (Object[]) q.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + what, call);
			if (call[0].equals(what))
				return (Object[]) call[1];
		}
	}

	void close() throws Exception
	{
		client.shutdown();
		host.shutdown();
		server.close();
		Oscar.config = (KeyBindings) saved[0];
		Oscar.mainTool = (MainTool) saved[1];
		Oscar.bosCore = (BOSCore) saved[2];
		MainTool.menuItems.setSize(((Integer) saved[3]).intValue());
	}

	static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

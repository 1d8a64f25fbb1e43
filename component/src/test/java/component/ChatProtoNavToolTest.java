/*
 * Drives the chat nav tool against a loopback host whose nav handler answers rights and
 * exchange-info requests through answer, and records each reply the tool passes to a proxy window.
 * Each test builds its own ChatLoopback, which tearDown closes. Replies are matched to requests by
 * the id the tool returned.
 */
package component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import flap.FLAPSock;

import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import main.ChatExchange;
import main.ChatRoom;

import org.junit.After;
import org.junit.Test;

import snac.ChatExchangeDesc;
import snac.ChatRoomDesc;
import snac.ChatRoomID;
import snac.ReqID;
import snac.SnacTlvBlock;
import snac.TLV;

import util.KeyBindings;
import util.OutputBuffer;

/**
 * The chat nav replies as the nav tool hands them on: requests wait for the connection and the
 * rights reply, the rights reply gives the exchanges (none without a server), an exchange-info
 * reply its rooms.
 */
public class ChatProtoNavToolTest
{
	private ChatLoopback net;
	private LinkedBlockingQueue replies = new LinkedBlockingQueue();

	@After
	public void tearDown() throws Exception
	{
		net.close();
	}

	/**
	 * Serializes an exchange or, for anything else, a room descriptor into the bytes a reply TLV
	 * carries.
	 */
	private static byte[] bytes(Object record) throws Exception
	{
		OutputBuffer out = new OutputBuffer(100);
		if (record instanceof ChatExchangeDesc)
			((ChatExchangeDesc) record).write(out);
		else
			((ChatRoomDesc) record).write(out);
		return out.bytes();
	}

	private static ChatRoomDesc room(String name, String cookie) throws Exception
	{
		TLV tlv = new TLV();
		tlv.addTlv(0xd3, name);
		// The room id holds exchange 4 and the cookie's bytes, so the test can compare getCookie
		// with the cookie string.
		return new ChatRoomDesc(new ChatRoomID(4, cookie.length(), cookie.getBytes(), 7), 1,
			new SnacTlvBlock(tlv.size(), tlv));
	}

	/** The host: exchanges 4 and 5 in the rights, exchange 4 holds two rooms. */
	private void answer(String method, Object[] a) throws Exception
	{
		FLAPSock sock = (FLAPSock) a[0];
		TLV reply = new TLV();
		if (method.equals("chatNavRequestChatRights"))
		{
			// The test reads this 5 back as the second setChatRights argument.
			reply.addTlv(2, new byte[] { 5 });
			for (int id = 4; id <= 5; id++)
			{
				TLV ex = new TLV();
				ex.addTlv(211, "Exchange " + id);
				ex.addTlv(213, new byte[] { 1 });
				// Exchange 5 gets 25 here and 35 below, the values the test expects as its maximum
				// message length and occupancy.
				ex.addTlvU16(209, 20 + id);
				ex.addTlvU16(210, 30 + id);
				reply.addTlv(3, bytes(new ChatExchangeDesc(id, new SnacTlvBlock(ex.size(), ex))));
			}
		}
		else if (method.equals("chatNavRequestExchangeInfo"))
		{
			TLV ex = new TLV();
			// a[4] is the exchange number the tool asked for, so requesting 4 yields "Exchange 4".
			ex.addTlv(211, "Exchange " + a[4]);
			reply.addTlv(3, bytes(new ChatExchangeDesc(((Integer) a[4]).intValue(), new SnacTlvBlock(ex.size(), ex))));
			reply.addTlv(4, bytes(room("Fishing", "f1")));
			reply.addTlv(4, bytes(room("Golf", "g1")));
		}
		else
			return;
		// Replying with the request's ReqID from a[2] lets the tool route the answer to the
		// waiting request.
		net.hostNav.navInfo(sock, null, (ReqID) a[2], reply);
	}

	/** A nav window: records each reply with its request id. */
	private ChatProtoNavUIListener listener()
	{
		return (ChatProtoNavUIListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ChatProtoNavUIListener.class }, (p, m, a) -> {
				// Object methods are answered here so the proxy can be compared and hashed; all
				// other calls are queued with their arguments.
				if (m.getDeclaringClass() == Object.class)
					return m.getName().equals("equals") ? (Object) (p == a[0]) : m.getName().equals("hashCode") ? (Object) 1 : "window";
				replies.add(new Object[] { m.getName(), a });
				return null;
			});
	}

	@Test
	public void rightsReplyGivesTheExchangesAndExchangeInfoTheirRooms() throws Exception
	{
		net = new ChatLoopback(new KeyBindings(), this::answer);
		ChatProtoNavTool tool = (ChatProtoNavTool) net.tools.get("tool.chatnav");
		ChatProtoNavUIListener window = listener();

		Object id = tool.requestChatRights(window);
		// no connection yet: the request waits, and the nav service is asked for
		net.next(net.services, "chatnav");
		assertNull(replies.peek());
		// Opening family 0x0d lets the held request reach the host, and its reply then arrives on
		// the listener.
		net.open(0x0d);

		Object[] a = net.next(replies, "setChatRights");
		assertSame(id, a[0]);
		assertEquals(5, a[1]);
		ChatExchange[] exchanges = (ChatExchange[]) a[2];
		assertEquals(2, exchanges.length);
		assertEquals(4, exchanges[0].getId());
		assertEquals("Exchange 5", exchanges[1].getName());
		assertEquals(ChatExchange.ROOM_CREATION_ALLOWED, exchanges[0].getCreationPermission());
		assertEquals(25, exchanges[1].getMaxMessageLength());
		assertEquals(35, exchanges[1].getMaxOccupancy());

		id = tool.requestExchangeInfo(window, 4);
		a = net.next(replies, "setExchangeInfo");
		assertSame(id, a[0]);
		assertEquals("Exchange 4", ((ChatExchange) a[1]).getName());
		ChatRoom[] rooms = (ChatRoom[]) a[2];
		assertEquals(2, rooms.length);
		assertEquals("Golf", rooms[1].getName());
		assertArrayEquals("g1".getBytes(), rooms[1].getCookie());
	}

	@Test
	public void anotherConnectionClosingLeavesTheNavConnectionInUse() throws Exception
	{
		net = new ChatLoopback(new KeyBindings(), this::answer);
		ChatProtoNavTool tool = (ChatProtoNavTool) net.tools.get("tool.chatnav");
		tool.requestChatRights(listener());
		net.next(net.services, "chatnav");
		net.open(0x0d);
		net.next(replies, "setChatRights");

		net.open(0x05);	// some other service's connection, closed by the client
		((FLAPSock) ((Vector) ChatLoopback.field(net.client, "active")).lastElement()).close();
		// The socket closed above is the client's most recently added active connection, the
		// family 5 one.
		Object id = tool.requestExchangeInfo(listener(), 4);
		assertSame(id, net.next(replies, "setExchangeInfo")[0]);
		// An empty services queue shows the exchange-info request went over the existing nav
		// connection.
		assertNull(net.services.peek());
	}

	@Test
	public void withNoServerTheRightsAnswerHasNoExchanges() throws Exception
	{
		KeyBindings config = new KeyBindings();
		// With this key, the rights answer comes back with no exchanges, and no service is asked
		// for and no connection is opened.
		config.setValue("debug.chatnoserver", "true");
		net = new ChatLoopback(config, null);
		Object id = ((ChatProtoNavTool) net.tools.get("tool.chatnav")).requestChatRights(listener());
		Object[] a = net.next(replies, "setChatRights");
		assertSame(id, a[0]);
		assertEquals(0, ((ChatExchange[]) a[2]).length);
		assertNull(net.services.peek());
	}
}

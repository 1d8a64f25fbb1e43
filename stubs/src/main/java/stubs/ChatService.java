package stubs;

import flap.FLAPSock;

import java.io.IOException;
import java.util.Vector;

import main.Nickname;

import snac.ChatExchangeDesc;
import snac.ChatHostHandler;
import snac.ChatHostListener;
import snac.ChatNavHostHandler;
import snac.ChatNavHostListener;
import snac.ChatRoomDesc;
import snac.ChatRoomID;
import snac.ChatRoomIDWDetail;
import snac.ReqID;
import snac.SnacConstants;
import snac.SnacIcbmCookie;
import snac.SnacNickname;
import snac.SnacTlv;
import snac.SnacTlvBlock;
import snac.TLV;

import util.Log;
import util.OutputBuffer;

/**
 * Part of the stand-in server (the real one no longer exists): chat navigation (family 0x0d) and
 * chat rooms (0x0e), each on connections of their own, through the project's ChatNavHostHandler
 * and ChatHostHandler. Rooms are made on request and kept while the stand-in runs; exchange 4
 * is the public one the navigation lists, any other number holds private rooms.
 */
class ChatService implements SnacConstants, ChatNavHostListener, ChatHostListener
{
	static final int PUBLIC_EXCHANGE = 4;
	static final int MAX_ROOMS = 10, MAX_NAME = 32, MAX_MESSAGE = 1024, MAX_OCCUPANCY = 100;

	/** A chat room: its id (exchange, cookie, instance), name and the connections in it. */
	static class Room
	{
		int exchange;
		byte[] cookie;
		int instance;
		String name;
		long created = System.currentTimeMillis() / 1000;
		Vector occupants = new Vector();
		int evilGenerated;
		int messages;
	}

	private Server server;
	private ChatNavHostHandler nav;
	private ChatHostHandler rooms;
	private Vector all = new Vector();

	ChatService(Server server)
	{
		this.server = server;
		nav = new ChatNavHostHandler(server);
		rooms = new ChatHostHandler(server);
		server.registerListener(0xd, 1, this);
		server.registerListener(0xe, 1, this);
	}

	/** The room with this id, or null. */
	Room find(ChatRoomID id)
	{
		for (int i = 0; i < all.size(); i++)
		{
			Room r = (Room) all.elementAt(i);
			if (r.exchange == id.exchange && r.instance == id.instancenum
				&& new String(r.cookie).equals(new String(id.cookie)))
				return r;
		}
		return null;
	}

	private ChatRoomDesc desc(Room r, int detail)
	{
		TLV tlv = new TLV();
		tlv.addTlv(CHAT_INFO_NAME, r.name);
		tlv.addTlvU16(CHAT_INFO_CHAT_FLAG, CHAT_FLAGS_EVILABLE);
		tlv.addTlv(CHAT_INFO_CREATE_TIME, Server.s32(r.created));
		tlv.addTlvU16(CHAT_INFO_MAX_MSG_LEN, MAX_MESSAGE);
		tlv.addTlvU16(CHAT_INFO_MAX_OCCUPANCY, MAX_OCCUPANCY);
		tlv.addTlv(CHAT_INFO_EVIL_GENERATED, Server.s32(r.evilGenerated));
		tlv.addTlv(CHAT_INFO_ROOM_ACTIVITY, Server.s32(r.messages));
		return new ChatRoomDesc(new ChatRoomID(r.exchange, r.cookie.length, r.cookie, r.instance), detail,
								new SnacTlvBlock(tlv.size(), tlv));
	}

	private static byte[] bytes(ChatRoomDesc desc)
		throws IOException
	{
		OutputBuffer out = new OutputBuffer(100);
		desc.write(out);
		return out.bytes();
	}

	private byte[] exchange(int id)
		throws IOException
	{
		TLV tlv = new TLV();
		tlv.addTlv(CHAT_INFO_NAME, "Public Chats");
		tlv.addTlvU16(CHAT_INFO_EXCLUSIVELY_FOR_CLASS, 0x1f);
		tlv.addTlv(CHAT_INFO_MAX_CONCURRENT_ROOMS, new byte[] { MAX_ROOMS });
		tlv.addTlv(CHAT_INFO_MAX_ROOM_NAME_LEN, new byte[] { MAX_NAME });
		tlv.addTlvU16(CHAT_INFO_MAX_OCCUPANCY, MAX_OCCUPANCY);
		tlv.addTlv(CHAT_INFO_CREATION_PERMISSION, new byte[] { CHAT_CREATION_ROOM_CREATION_ALLOWED });
		OutputBuffer out = new OutputBuffer(100);
		new ChatExchangeDesc(id, new SnacTlvBlock(tlv.size(), tlv)).write(out);
		return out.bytes();
	}

	//
	// Chat navigation
	//

	public int chatNavRequestChatRights(FLAPSock sock, Object obj, ReqID reqid, int handledState)
	{
		try
		{
			TLV tlv = new TLV();
			tlv.addTlv(CHAT_RESPONSES_MAX_CONCURRENT_ROOMS, new byte[] { MAX_ROOMS });
			tlv.addTlv(CHAT_RESPONSES_EXCHANGE_DESC, exchange(PUBLIC_EXCHANGE));
			nav.navInfo(sock, null, reqid, tlv);
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	/** The public exchange and its rooms. */
	public int chatNavRequestExchangeInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, int exchange)
	{
		if (exchange != PUBLIC_EXCHANGE)
		{
			server.error(sock, 0xd, reqid, SNAC_ERR_NO_MATCH);
			return 1;
		}
		try
		{
			TLV tlv = new TLV();
			tlv.addTlv(CHAT_RESPONSES_EXCHANGE_DESC, exchange(exchange));
			for (int i = 0; i < all.size(); i++)
				if (((Room) all.elementAt(i)).exchange == exchange)
					tlv.addTlv(CHAT_RESPONSES_ROOM_DESC, bytes(desc((Room) all.elementAt(i), 1)));
			nav.navInfo(sock, null, reqid, tlv);
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	public int chatNavRequestRoomInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, Vector ids)
	{
		try
		{
			TLV tlv = new TLV();
			for (int i = 0; i < ids.size(); i++)
			{
				ChatRoomIDWDetail id = (ChatRoomIDWDetail) ids.elementAt(i);
				Room r = find(id.id);
				if (r != null)
					tlv.addTlv(CHAT_RESPONSES_ROOM_DESC, bytes(desc(r, id.detaillvl)));
			}
			nav.navInfo(sock, null, reqid, tlv);
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	public int chatNavRequestMoreRoomInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, byte[] servresp)
	{
		server.error(sock, 0xd, reqid, SNAC_ERR_NOT_SUPPORTED_BY_HOST);
		return 1;
	}

	public int chatNavRequestOccupantList(FLAPSock sock, Object obj, ReqID reqid, int handledState, ChatRoomID room)
	{
		server.error(sock, 0xd, reqid, SNAC_ERR_NOT_SUPPORTED_BY_HOST);
		return 1;
	}

	public int chatNavSearchForRoom(FLAPSock sock, Object obj, ReqID reqid, int handledState, int exchange, TLV tlv)
	{
		server.error(sock, 0xd, reqid, SNAC_ERR_NOT_SUPPORTED_BY_HOST);
		return 1;
	}

	/**
	 * Creates the room named by TLV 0xd3 on the exchange asked for, or finds the one already
	 * there under that name; the answer's id carries the cookie that joins it.
	 */
	public int chatNavCreateRoom(FLAPSock sock, Object obj, ReqID reqid, int handledState, ChatRoomDesc desc)
	{
		String name = desc.description.tlv.getTlvDataAsString(CHAT_INFO_NAME);
		if (name == null || name.trim().length() == 0 || name.length() > MAX_NAME)
		{
			server.error(sock, 0xd, reqid, SNAC_ERR_BUSTED_SNAC_PAYLOAD);
			return 1;
		}
		Room r = null;
		for (int i = 0; i < all.size() && r == null; i++)
		{
			Room x = (Room) all.elementAt(i);
			if (x.exchange == desc.id.exchange && Nickname.normalize(x.name).equals(Nickname.normalize(name)))
				r = x;
		}
		if (r == null)
		{
			r = new Room();
			r.exchange = desc.id.exchange;
			r.name = name;
			r.cookie = ("room" + (all.size() + 1) + "-" + r.created).getBytes();
			r.instance = 1;
			all.addElement(r);
			Log.log(Server.MODULE, Log.NOTICE, "room " + name + " made on exchange " + r.exchange);
		}
		try
		{
			TLV tlv = new TLV();
			tlv.addTlv(CHAT_RESPONSES_ROOM_DESC, bytes(desc(r, desc.detaillvl)));
			nav.navInfo(sock, null, reqid, tlv);
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	//
	// Chat rooms
	//

	/** The client is on the room's connection: it gets the room and who is in it, the others it. */
	void join(Server.Conn c)
	{
		Room r = c.room;
		r.occupants.addElement(c);
		rooms.roomInfoUpdate(c.sock, null, null, desc(r, 2));
		Vector v = new Vector();
		for (int i = 0; i < r.occupants.size(); i++)
			v.addElement(server.winfo(((Server.Conn) r.occupants.elementAt(i)).user, false));
		rooms.usersJoined(c.sock, null, null, v);
		v = new Vector();
		v.addElement(server.winfo(c.user, false));
		for (int i = 0; i < r.occupants.size(); i++)
			if (r.occupants.elementAt(i) != c)
				rooms.usersJoined(((Server.Conn) r.occupants.elementAt(i)).sock, null, null, v);
		Log.log(Server.MODULE, Log.NOTICE, c.user.account.name + " joins " + r.name);
	}

	void leave(Server.Conn c)
	{
		Room r = c.room;
		if (!r.occupants.removeElement(c))
			return;
		Vector v = new Vector();
		v.addElement(server.winfo(c.user, false));
		for (int i = 0; i < r.occupants.size(); i++)
			rooms.usersLeft(((Server.Conn) r.occupants.elementAt(i)).sock, null, null, v);
		Log.log(Server.MODULE, Log.NOTICE, c.user.account.name + " leaves " + r.name);
	}

	private Server.Conn occupant(Room r, String name)
	{
		for (int i = 0; i < r.occupants.size(); i++)
		{
			Server.Conn o = (Server.Conn) r.occupants.elementAt(i);
			if (o.user.key().equals(Nickname.normalize(name)))
				return o;
		}
		return null;
	}

	/**
	 * A room message goes to everyone in the room (to the sender too when it asks for the
	 * reflection, TLV 6); a whisper (TLV 2 = name) to that occupant alone. Each copy names the
	 * sender in TLV 3.
	 */
	public int chatChannelMsgTohost(FLAPSock sock, Object obj, ReqID reqid, int handledState,
									SnacIcbmCookie cookie, int channel, TLV tlv)
	{
		Server.Conn c = server.conn(sock);
		Room r = c.room;
		if (r == null || !r.occupants.contains(c))
			return 0;
		try
		{
			TLV out = new TLV();
			OutputBuffer b = new OutputBuffer(100);
			server.winfo(c.user, false).write(b);
			out.addTlv(CHAT_TLV_SENDER, b.bytes());
			for (int i = 0; i < tlv.size(); i++)
			{
				SnacTlv s = (SnacTlv) tlv.elementAt(i);
				if (s.type != CHAT_TLV_REQUEST_REFLECTION && s.type != CHAT_TLV_SENDER)
					out.addElement(s);
			}
			String whisper = tlv.getTlvDataAsString(CHAT_TLV_WHISPER_TO_USER);
			if (whisper != null)
			{
				Server.Conn to = occupant(r, whisper);
				if (to == null)
					server.error(sock, 0xe, reqid, SNAC_ERR_NOT_LOGGED_ON);
				else
					rooms.channelMsgToclient(to.sock, null, null, cookie, channel, out);
				return 1;
			}
			r.messages++;
			for (int i = 0; i < r.occupants.size(); i++)
			{
				Server.Conn o = (Server.Conn) r.occupants.elementAt(i);
				if (o != c || tlv.tlvTypePresent(CHAT_TLV_REQUEST_REFLECTION))
					rooms.channelMsgToclient(o.sock, null, null, cookie, channel, out);
			}
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	/** Warning an occupant: mode bit 1 makes it anonymous. */
	public int chatEvilRequest(FLAPSock sock, Object obj, ReqID reqid, int handledState, int mode,
							   SnacNickname nick, int sourcetype, TLV tlv)
	{
		Server.Conn c = server.conn(sock);
		Server.Conn to = (c.room == null) ? null : occupant(c.room, nick.nickname);
		if (to == null || to == c)
		{
			server.error(sock, 0xe, reqid, (to == null) ? SNAC_ERR_NOT_LOGGED_ON : SNAC_ERR_REQUEST_DENIED);
			return 1;
		}
		try
		{
			int delta = server.main.warn(c.user, to.user, (mode & EVIL_REQUEST_FLAG_ANONYMOUS) != 0);
			c.room.evilGenerated += delta;
			rooms.evilReply(sock, null, reqid, to.user.account.evil, delta);
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	/** A client's error about another's message goes to that occupant, with the sender's name. */
	public int chatClientErr(FLAPSock sock, Object obj, ReqID reqid, int handledState, SnacIcbmCookie cookie,
							 int chan, SnacNickname nick, int errorcode, byte[] extra)
	{
		Server.Conn c = server.conn(sock);
		Server.Conn to = (c.room == null) ? null : occupant(c.room, nick.nickname);
		if (to != null)
			rooms.clientErr(to.sock, null, null, cookie, chan, new SnacNickname(c.user.account.name), errorcode, extra);
		return 1;
	}

	public int snacError(FLAPSock sock, Object cb, ReqID reqID, int handledState, int errorCode, TLV errTlvs)
	{
		Log.log(Server.MODULE, Log.INFO, sock + " reports error " + errorCode);
		return 1;
	}

	public void requestTimedOut(Object cb)
	{
	}

	public boolean connectionSignOff(FLAPSock sock, TLV tlv, boolean local)
	{
		return false;
	}

	public boolean connectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode, boolean timeout)
	{
		return false;
	}
}

package stubs;

import flap.FLAPSock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Nickname;

import snac.ChatRoomID;
import snac.Listener;
import snac.LocateHostHandler;
import snac.LocateHostListener;
import snac.PopupHostHandler;
import snac.ReqID;
import snac.SNACHeader;
import snac.SnacConstants;
import snac.SnacHandler;
import snac.SnacIcbmCookie;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.SnacTlv;
import snac.TLV;

import util.Log;
import util.OutputBuffer;

/**
 * Part of the stand-in server (the real one no longer exists): the main service. Family 1 on
 * every connection; on the main connection the locate family through the project's
 * LocateHostHandler and popups through its PopupHostHandler, and buddy lists, messages, permit
 * and deny lists, lookup by e-mail, invitations and ad stats read and written here in the layouts
 * the client's handlers use.
 */
class MainService extends SnacHandler implements SnacConstants, LocateHostListener
{
	/**
	 * The one rate class, for sending messages and asking for info: {id, window, clear, alert,
	 * limit, disconnect, current, max}, the levels being averages of the time between requests
	 * (ms) over the window.
	 */
	static final int[] RATE_CLASS = { 1, 20, 2500, 2000, 1500, 800, 3000, 3000 };
	static final int[][] RATED = { { 4, 6 }, { 2, 5 } };
	static final int MAX_PROFILE = 1024, MAX_BUDDIES = 200, MAX_WATCHERS = 200,
		MAX_PERMITS = 200, MAX_DENIES = 200;
	/** ICBM parameters offered: flags, max length, max sender and receiver warning, min interval. */
	static final int[] ICBM_DEFAULTS = { ICBM_FLAG_CHANNEL_MSGS_ALLOWED | ICBM_FLAG_MISSED_CALLS_ENABLED,
										 4096, MAX_EVIL, MAX_EVIL, 0 };
	/** A warning raises the level by 10%, an anonymous one by 3%. */
	static final int NAMED_WARNING = 100, ANONYMOUS_WARNING = 30;

	private Server server;
	private LocateHostHandler locate;
	private PopupHostHandler popup;
	private Hashtable stats = new Hashtable();

	MainService(Server server)
	{
		this.server = server;
		dispatcher = server;
		locate = new LocateHostHandler(server);
		popup = new PopupHostHandler(server);
		server.registerListener(2, 1, this);
		int[] families = { 1, 3, 4, 6, 9, 0xa, 0xb };
		for (int i = 0; i < families.length; i++)
			server.registerSNACHandler(families[i], 1, this);
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in, Listener l,
						   Object cb, Vector extra)
		throws IOException
	{
		Server.Conn c = server.conn(sock);
		if (head.subtype == SNAC_SNAC_ERR)
			Log.log(Server.MODULE, Log.INFO, c.user.account.name + " reports error " + in.readUnsignedShort() + " " + head);
		else if (head.family == 1)
			service(c, head.subtype, head.reqID, in);
		else if (head.family == 3)
			buddy(c.user, head.subtype, head.reqID, in);
		else if (head.family == 4)
			icbm(c.user, head.subtype, head.reqID, in);
		else if (head.family == 6 && head.subtype == 2)
			invite(c.user, head.reqID, in);
		else if (head.family == 9)
			permissions(c.user, head.subtype, head.reqID, in);
		else if (head.family == 0xa && head.subtype == 2)
			lookup(c.user, head.reqID, in);
		else if (head.family == 0xb && head.subtype == 3)
			stats(c.user, head.reqID, in);
		else
			server.error(sock, head.family, head.reqID, SNAC_ERR_INVALID_SNAC);
	}

	//
	// Family 1, on every connection
	//

	private void service(Server.Conn c, int subtype, ReqID id, DataInputStream in)
		throws IOException
	{
		Online u = c.user;
		OutputBuffer out = new OutputBuffer(100);
		if (subtype == SNAC_SERVICE_CLIENT_ONLINE)
		{
			if (c.family == 1)
				online(u);
			else if (c.family == 0xe)
				server.chat.join(c);
		}
		else if (subtype == SNAC_SERVICE_SERVICE_REQUEST && c.family == 1)
		{
			int family = in.readUnsignedShort();
			TLV tlv = new TLV();
			tlv.readTlvVector(in, in.available());
			ChatService.Room room = null;
			if (family == 0xe && tlv.tlvTypePresent(1))
				room = server.chat.find(new ChatRoomID(new DataInputStream(new ByteArrayInputStream(tlv.getTlvData(1)))));
			if (family != 5 && family != 7 && family != 0xd && (family != 0xe || room == null))
			{
				server.error(c.sock, 1, id, (family == 0xe) ? SNAC_ERR_NO_MATCH : SNAC_ERR_SERVICE_NOT_DEFINED);
				return;
			}
			TLV answer = new TLV();
			answer.addTlv(TLV_TAGS_RECONNECT_HERE, server.address);
			answer.addTlv(TLV_TAGS_LOGIN_COOKIE, server.cookie(u.account, u, family, room));
			answer.addTlvU16(TLV_TAGS_SNAC_GROUP_ID, family);
			answer.writeTlvVector(out);
			server.send(c.sock, 1, SNAC_SERVICE_SERVICE_RESPONSE, id, out.bytes());
		}
		else if (subtype == SNAC_SERVICE_RATE_PARAMS_QUERY)
		{
			out.writeShort(1);
			rateClass(out, u.rate);
			out.writeShort(RATE_CLASS[0]);
			out.writeShort(RATED.length);
			for (int i = 0; i < RATED.length; i++)
			{
				out.writeShort(RATED[i][0]);
				out.writeShort(RATED[i][1]);
			}
			server.send(c.sock, 1, SNAC_SERVICE_RATE_PARAMS_REPLY, id, out.bytes());
		}
		else if (subtype == SNAC_SERVICE_NICK_INFO_QUERY)
		{
			selfInfo(c.sock, u, id);
		}
		else if (subtype == SNAC_SERVICE_IDLE_NOTIFICATION)
		{
			long secs = in.readInt() & 0xffffffffL;
			u.idleSince = (secs == 0) ? 0 : System.currentTimeMillis() - secs * 1000;
			announce(u, true);
		}
		else if (subtype == SNAC_SERVICE_SET_PRIVACY_FLAGS)
		{
			u.privacyFlags = in.readInt();
			announce(u, true);
		}
		else if (subtype != SNAC_SERVICE_RATE_ADD_PARAM_SUB && subtype != SNAC_SERVICE_RATE_DEL_PARAM_SUB
				 && subtype != SNAC_SERVICE_PAUSE_ACK && subtype != SNAC_SERVICE_NOOP)
		{
			server.error(c.sock, 1, id, SNAC_ERR_INVALID_SNAC);
		}
	}

	/** {id, window, clear, alert, limit, disconnect, current, max}: u16, then u32 each. */
	private void rateClass(OutputBuffer out, int current)
		throws IOException
	{
		out.writeShort(RATE_CLASS[0]);
		for (int i = 1; i < RATE_CLASS.length; i++)
			out.writeInt(i == 6 ? current : RATE_CLASS[i]);
	}

	/**
	 * Counts a rated request against the user's rate class, telling the client when it reaches
	 * the alert or limit level or clears again; false when the request is refused.
	 */
	private boolean rated(Online u, int family, int subtype, ReqID id)
		throws IOException
	{
		long now = System.currentTimeMillis();
		int old = u.rate;
		u.rate = (int) Math.min(RATE_CLASS[7], ((RATE_CLASS[1] - 1) * (long) old + (now - u.rateTime)) / RATE_CLASS[1]);
		u.rateTime = now;
		int code = 0;
		if (u.limited && u.rate >= RATE_CLASS[2])
			code = SERVICE_RATE_CODE_CLEAR;
		else if (!u.limited && u.rate < RATE_CLASS[4])
			code = SERVICE_RATE_CODE_LIMIT;
		else if (!u.limited && u.rate < RATE_CLASS[3] && old >= RATE_CLASS[3])
			code = SERVICE_RATE_CODE_WARNING;
		if (code != 0)
		{
			u.limited = (code == SERVICE_RATE_CODE_LIMIT) || (u.limited && code != SERVICE_RATE_CODE_CLEAR);
			OutputBuffer out = new OutputBuffer(40);
			out.writeShort(code);
			rateClass(out, u.rate);
			server.send(u.bos.sock, 1, SNAC_SERVICE_RATE_PARAM_CHANGE, null, out.bytes());
		}
		if (u.limited)
			server.error(u.bos.sock, family, id, SNAC_ERR_RATE_TO_HOST);
		return !u.limited;
	}

	/**
	 * The main connection is up: own info (with the warning level; a warning notice would read as
	 * a new warning), the News URL, the stats interval, the popup of the data folder, the buddies
	 * already on, and this user to those watching for it.
	 */
	private void online(Online u)
		throws IOException
	{
		FLAPSock sock = u.bos.sock;
		u.clientOnline = true;
		selfInfo(sock, u, null);

		String news = server.settings.getProperty("news.url");
		if (news != null)
		{
			OutputBuffer out = new OutputBuffer(100);
			out.writeShort(MOTD_CODE_TOP_O_THE_WORLD);
			new SnacTlv(TLV_TAGS_URL, news.getBytes()).write(out);
			server.send(sock, 1, SNAC_SERVICE_MOTD, null, out.bytes());
		}
		server.send(sock, 0xb, SNAC_STATS_SET_MIN_REPORT_INTERVAL, null,
					Server.u16(Integer.parseInt(server.settings.getProperty("stats.interval", "60"))));

		File f = new File(server.data, "popup.html");
		if (f.exists())
		{
			TLV tlv = new TLV();
			tlv.addTlv(TLV_POPUP_DATA, Files.readAllBytes(f.toPath()));
			if (server.settings.getProperty("popup.url") != null)
				tlv.addTlv(TLV_POPUP_MORE_INFO_URL, server.settings.getProperty("popup.url"));
			tlv.addTlvU16(TLV_POPUP_WIDTH_HINT, Integer.parseInt(server.settings.getProperty("popup.width", "300")));
			tlv.addTlvU16(TLV_POPUP_HEIGHT_HINT, Integer.parseInt(server.settings.getProperty("popup.height", "200")));
			tlv.addTlvU16(TLV_POPUP_DELAY, Integer.parseInt(server.settings.getProperty("popup.delay", "0")));
			popup.displayPopup(sock, null, null, tlv);
		}

		Vector on = new Vector();
		for (int i = 0; i < u.buddies.size(); i++)
			arrival(u, (String) u.buddies.elementAt(i), on);
		buddies(u, SNAC_BUDDY_ARRIVED, on);
		announce(u, true);
	}

	/** The user of this name when it is on and lets u see and reach it, else null. */
	private Online visible(Online u, String name)
	{
		Online t = server.online(name);
		return (t != null && t.clientOnline && t.allows(u.account)) ? t : null;
	}

	/** Adds the buddy's info to v when it is on and they do not block each other. */
	private void arrival(Online u, String name, Vector v)
	{
		Online b = visible(u, name);
		if (b != null && u.allows(b.account))
		{
			v.addElement(server.winfo(b, false));
			if (!u.shown.contains(b.key()))
				u.shown.addElement(b.key());
		}
	}

	/** Sends a list of users arrived (3,0xb) or departed (3,0xc), if there is any. */
	private void buddies(Online u, int subtype, Vector winfos)
		throws IOException
	{
		if (winfos.size() == 0)
			return;
		OutputBuffer out = new OutputBuffer(100);
		for (int i = 0; i < winfos.size(); i++)
			((SnacNicknameWinfo) winfos.elementAt(i)).write(out);
		server.send(u.bos.sock, 3, subtype, null, out.bytes());
	}

	private SnacNicknameWinfo departed(Online u)
	{
		return new SnacNicknameWinfo(new SnacNickname(u.account.name), 0, new TLV());
	}

	/**
	 * Tells everyone on line who has u on the buddy list what they may now see of u: an arrival
	 * (or, with update, new info such as idle time or warning level) or a departure.
	 */
	void announce(Online u, boolean update)
		throws IOException
	{
		if (!u.clientOnline)
			return;
		for (Enumeration e = server.online.elements(); e.hasMoreElements(); )
		{
			Online w = (Online) e.nextElement();
			if (w == u || !w.clientOnline || !w.buddies.contains(u.key()))
				continue;
			Vector v = new Vector();
			boolean see = u.allows(w.account) && w.allows(u.account);
			if (see && (update || !w.shown.contains(u.key())))
			{
				arrival(w, u.key(), v);
				buddies(w, SNAC_BUDDY_ARRIVED, v);
			}
			else if (!see && w.shown.removeElement(u.key()))
			{
				v.addElement(departed(u));
				buddies(w, SNAC_BUDDY_DEPARTED, v);
			}
		}
	}

	/** u has left the main service. */
	void signedOff(Online u)
	{
		try
		{
			for (Enumeration e = server.online.elements(); e.hasMoreElements(); )
			{
				Online w = (Online) e.nextElement();
				if (w.shown.removeElement(u.key()))
				{
					Vector v = new Vector();
					v.addElement(departed(u));
					buddies(w, SNAC_BUDDY_DEPARTED, v);
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * A warning from one user to another: the level goes up, the warned user is told (with the
	 * warner's name unless anonymous) and so are its watchers. Returns the rise.
	 */
	int warn(Online from, Online to, boolean anonymous)
		throws IOException
	{
		int old = to.account.evil;
		to.account.evil = Math.min(MAX_EVIL, old + (anonymous ? ANONYMOUS_WARNING : NAMED_WARNING));
		OutputBuffer out = new OutputBuffer(100);
		out.writeShort(to.account.evil);
		if (!anonymous)
			server.winfo(from, false).write(out);
		server.send(to.bos.sock, 1, SNAC_SERVICE_EVIL_NOTIFICATION, null, out.bytes());
		announce(to, true);
		Log.log(Server.MODULE, Log.NOTICE, to.account.name + " warned to " + to.account.evil
				+ (anonymous ? " anonymously" : " by " + from.account.name));
		return to.account.evil - old;
	}

	/** A name change (format only) is shown to the user and its watchers. */
	void renamed(Online u)
		throws IOException
	{
		selfInfo(u.bos.sock, u, null);
		announce(u, true);
	}

	/** The user's own info (1,0xf) on this connection, the answer to id or (null) the server's own. */
	private void selfInfo(FLAPSock sock, Online u, ReqID id)
		throws IOException
	{
		OutputBuffer out = new OutputBuffer(100);
		server.winfo(u, true).write(out);
		server.send(sock, 1, SNAC_SERVICE_NICK_INFO_UPDATE, id, out.bytes());
	}

	//
	// Family 3: the buddy list
	//

	private void buddy(Online u, int subtype, ReqID id, DataInputStream in)
		throws IOException
	{
		if (subtype == SNAC_BUDDY_RIGHTS_QUERY)
		{
			TLV tlv = new TLV();
			tlv.addTlvU16(TLV_BUDDY_PARM_MAX_BUDDIES, MAX_BUDDIES);
			tlv.addTlvU16(TLV_BUDDY_PARM_MAX_WATCHERS, MAX_WATCHERS);
			server.send(u.bos.sock, 3, SNAC_BUDDY_RIGHTS_REPLY, id, tlvBytes(tlv));
		}
		else if (subtype == SNAC_BUDDY_ADD_BUDDIES)
		{
			Vector on = new Vector();
			boolean overflow = false;
			while (in.available() > 0)
			{
				String name = Nickname.normalize(new SnacNickname(in).nickname);
				if (u.buddies.contains(name))
					continue;
				if (u.buddies.size() >= MAX_BUDDIES)
				{
					overflow = true;
					continue;
				}
				u.buddies.addElement(name);
				if (u.clientOnline)
					arrival(u, name, on);
			}
			buddies(u, SNAC_BUDDY_ARRIVED, on);
			if (overflow)
				server.error(u.bos.sock, 3, id, SNAC_ERR_LIST_OVERFLOW);
		}
		else if (subtype == SNAC_BUDDY_DEL_BUDDIES)
		{
			while (in.available() > 0)
			{
				String name = Nickname.normalize(new SnacNickname(in).nickname);
				u.buddies.removeElement(name);
				u.shown.removeElement(name);
			}
		}
		else
		{
			server.error(u.bos.sock, 3, id, SNAC_ERR_INVALID_SNAC);
		}
	}

	//
	// Family 4: messages
	//

	private void icbm(Online u, int subtype, ReqID id, DataInputStream in)
		throws IOException
	{
		FLAPSock sock = u.bos.sock;
		OutputBuffer out = new OutputBuffer(100);
		if (subtype == SNAC_ICBM_ADD_PARAMETERS)
		{
			int channel = in.readUnsignedShort();
			int[] p = { in.readInt(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort() };
			u.icbmParams.put(new Integer(channel), p);
		}
		else if (subtype == SNAC_ICBM_DELETE_PARAMETERS)
		{
			u.icbmParams.remove(new Integer(in.readUnsignedShort()));
		}
		else if (subtype == SNAC_ICBM_PARAMETER_QUERY)
		{
			out.writeShort(0);
			out.writeInt(ICBM_DEFAULTS[0]);
			out.writeShort(ICBM_DEFAULTS[1]);
			out.writeShort(ICBM_DEFAULTS[2]);
			out.writeShort(ICBM_DEFAULTS[3]);
			out.writeInt(ICBM_DEFAULTS[4]);
			server.send(sock, 4, SNAC_ICBM_PARAMETER_REPLY, id, out.bytes());
		}
		else if (subtype == SNAC_ICBM_CHANNEL_MSG_TOHOST)
		{
			SnacIcbmCookie cookie = new SnacIcbmCookie(in);
			int channel = in.readUnsignedShort();
			SnacNickname to = new SnacNickname(in);
			TLV tlv = new TLV();
			tlv.readTlvVector(in, in.available());
			if (rated(u, 4, subtype, id))
				message(u, id, cookie, channel, to, tlv);
		}
		else if (subtype == SNAC_ICBM_EVIL_REQUEST)
		{
			boolean anonymous = (in.readUnsignedShort() & EVIL_REQUEST_FLAG_ANONYMOUS) != 0;
			Online t = visible(u, new SnacNickname(in).nickname);
			if (t == null)
			{
				server.error(sock, 4, id, SNAC_ERR_NOT_LOGGED_ON);
			}
			else if (t == u)
			{
				server.error(sock, 4, id, SNAC_ERR_REQUEST_DENIED);
			}
			else
			{
				out.writeShort(warn(u, t, anonymous));
				out.writeShort(t.account.evil);
				server.send(sock, 4, SNAC_ICBM_EVIL_REPLY, id, out.bytes());
			}
		}
		else if (subtype == SNAC_ICBM_CLIENT_ERR)
		{
			SnacIcbmCookie cookie = new SnacIcbmCookie(in);
			int channel = in.readUnsignedShort();
			Online t = server.online(new SnacNickname(in).nickname);
			int code = in.readUnsignedShort();
			byte[] rest = new byte[in.available()];
			in.readFully(rest);
			if (t != null && t.clientOnline)
			{
				cookie.write(out);
				out.writeShort(channel);
				new SnacNickname(u.account.name).write(out);
				out.writeShort(code);
				out.write(rest, 0, rest.length);
				server.send(t.bos.sock, 4, SNAC_ICBM_CLIENT_ERR, null, out.bytes());
			}
		}
		else
		{
			server.error(sock, 4, id, SNAC_ERR_INVALID_SNAC);
		}
	}

	/**
	 * Relays a message when the receiver is on, lets the sender reach it, takes the channel, the
	 * size and the sender's warning level; otherwise the sender gets the reason and, where the
	 * receiver asked for them, the receiver a missed call.
	 */
	private void message(Online u, ReqID id, SnacIcbmCookie cookie, int channel, SnacNickname to, TLV tlv)
		throws IOException
	{
		FLAPSock sock = u.bos.sock;
		Online t = visible(u, to.nickname);
		if (t == null)
		{
			server.error(sock, 4, id, SNAC_ERR_NOT_LOGGED_ON);
			return;
		}
		if (!u.allows(t.account))
		{
			server.error(sock, 4, id, SNAC_ERR_IN_LOCAL_PERMIT_DENY);
			return;
		}
		int[] p = (int[]) t.icbmParams.get(new Integer(channel));
		int[] own = (int[]) u.icbmParams.get(new Integer(channel));
		byte[] data = tlv.getTlvData(ICBM_TLV_DATA);
		int missed = 0;
		if (p == null || (p[0] & ICBM_FLAG_CHANNEL_MSGS_ALLOWED) == 0)
		{
			server.error(sock, 4, id, SNAC_ERR_NOT_SUPPORTED_BY_CLIENT);
			return;
		}
		if (data != null && data.length > p[1])
		{
			server.error(sock, 4, id, SNAC_ERR_REPLY_TOO_BIG);
			missed = ICBM_MCR_TOO_LARGE;
		}
		else if (u.account.evil > p[2])
		{
			server.error(sock, 4, id, SNAC_ERR_TOO_EVIL_SENDER);
			missed = ICBM_MCR_EVIL_SENDER;
		}
		else if (own != null && t.account.evil > own[3])
		{
			server.error(sock, 4, id, SNAC_ERR_TOO_EVIL_RECEIVER);
			return;
		}
		OutputBuffer out = new OutputBuffer(100 + (data == null ? 0 : data.length));
		if (missed != 0)
		{
			if ((p[0] & ICBM_FLAG_MISSED_CALLS_ENABLED) != 0)
			{
				out.writeShort(channel);
				server.winfo(u, false).write(out);
				out.writeShort(1);
				out.writeShort(missed);
				server.send(t.bos.sock, 4, SNAC_ICBM_MISSED_CALLS, null, out.bytes());
			}
			return;
		}

		cookie.write(out);
		out.writeShort(channel);
		server.winfo(u, false).write(out);
		for (int i = 0; i < tlv.size(); i++)
		{
			SnacTlv s = (SnacTlv) tlv.elementAt(i);
			if (s.type == ICBM_TLV_DATA && channel == ICBM_CHANNEL_RENDEZVOUS)
				new SnacTlv(s.type, rendezvous(s.data, u)).write(out);
			else if (s.type != ICBM_TLV_REQUEST_HOST_ACK)
				s.write(out);
		}
		server.send(t.bos.sock, 4, SNAC_ICBM_CHANNEL_MSG_TOCLIENT, null, out.bytes());

		if (tlv.tlvTypePresent(ICBM_TLV_REQUEST_HOST_ACK))
		{
			out = new OutputBuffer(40);
			cookie.write(out);
			out.writeShort(channel);
			new SnacNickname(t.account.name).write(out);
			server.send(sock, 4, SNAC_ICBM_HOST_ACK, id, out.bytes());
		}
	}

	/**
	 * A rendezvous request or accept (type, 8-byte cookie, 16-byte service, TLVs) gets the
	 * sender's address as this host sees it, TLV 4 (four bytes), when it has none: the
	 * receiver's file transfer connects to it.
	 */
	private byte[] rendezvous(byte[] block, Online from)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(block));
			int type = in.readUnsignedShort();
			if (type == 1 || block.length < 26)
				return block;
			in.readFully(new byte[24]);
			TLV params = new TLV();
			params.readTlvVector(in, in.available());
			if (params.tlvTypePresent(4))
				return block;
			params.addTlv(4, from.bos.sock.getSocket().getInetAddress().getAddress());
			OutputBuffer out = new OutputBuffer(block.length + 8);
			out.write(block, 0, 26);
			params.writeTlvVector(out);
			return out.bytes();
		}
		catch (IOException e)
		{
			return block;
		}
	}

	//
	// Family 6: invitations, family 9: permit and deny lists, 0xa: lookup, 0xb: stats
	//

	/** An invitation to join is recorded in invites.txt of the data folder. */
	private void invite(Online u, ReqID id, DataInputStream in)
		throws IOException
	{
		TLV tlv = new TLV();
		tlv.readTlvVector(in, in.available());
		String email = tlv.getTlvDataAsString(TLV_TAGS_EMAIL);
		if (email == null || email.indexOf('@') < 1)
		{
			server.error(u.bos.sock, 6, id, SNAC_ERR_BUSTED_SNAC_PAYLOAD);
			return;
		}
		String text = tlv.getTlvDataAsString(TLV_TAGS_PERSONALIZED_TEXT);
		FileWriter w = new FileWriter(new File(server.data, "invites.txt"), true);
		w.write(new Date() + "|" + u.account.name + "|" + email + "|"
				+ (text == null ? "" : text.replace('\n', ' ')) + "\n");
		w.close();
		Log.log(Server.MODULE, Log.NOTICE, u.account.name + " invites " + email);
		server.send(u.bos.sock, 6, SNAC_INVITE_REQUEST_ACK, id, new byte[0]);
	}

	private void permissions(Online u, int subtype, ReqID id, DataInputStream in)
		throws IOException
	{
		if (subtype == SNAC_BOS_RIGHTS_QUERY)
		{
			TLV tlv = new TLV();
			tlv.addTlvU16(TLV_BOS_RIGHT_MAX_PERMITS, MAX_PERMITS);
			tlv.addTlvU16(TLV_BOS_RIGHT_MAX_DENIES, MAX_DENIES);
			server.send(u.bos.sock, 9, SNAC_BOS_RIGHTS_REPLY, id, tlvBytes(tlv));
			return;
		}
		if (subtype == SNAC_BOS_SET_GROUP_PERMIT_MASK)
		{
			u.classMask = in.readInt();
		}
		else if (subtype >= SNAC_BOS_ADD_PERM_LIST_ENTRIES && subtype <= SNAC_BOS_DEL_DENY_LIST_ENTRIES)
		{
			boolean permit = subtype <= SNAC_BOS_DEL_PERM_LIST_ENTRIES;
			boolean add = (subtype == SNAC_BOS_ADD_PERM_LIST_ENTRIES || subtype == SNAC_BOS_ADD_DENY_LIST_ENTRIES);
			Vector list = permit ? u.permits : u.denies;
			// adding to a list puts the user in its mode, even with no names
			if (add)
				u.permitMode = permit;
			while (in.available() > 0)
			{
				String name = Nickname.normalize(new SnacNickname(in).nickname);
				if (!add)
					list.removeElement(name);
				else if (!list.contains(name) && list.size() < (permit ? MAX_PERMITS : MAX_DENIES))
					list.addElement(name);
			}
		}
		else
		{
			server.error(u.bos.sock, 9, id, SNAC_ERR_INVALID_SNAC);
			return;
		}
		announce(u, false);
		// Blocking hides both ways, so u's own view of its buddies changes too.
		for (int i = 0; i < u.buddies.size(); i++)
		{
			Online b = server.online((String) u.buddies.elementAt(i));
			if (b != null)
				announce(b, false);
		}
	}

	/**
	 * The accounts with this e-mail address: those that show their names (registration 3) are
	 * named; those that only show they are members (2) give a refusal; the rest no match.
	 */
	private void lookup(Online u, ReqID id, DataInputStream in)
		throws IOException
	{
		byte[] b = new byte[in.available()];
		in.readFully(b);
		Vector found = server.accounts.byEmail(new String(b));
		OutputBuffer out = new OutputBuffer(100);
		int code = SNAC_ERR_NO_MATCH;
		for (int i = 0; i < found.size(); i++)
		{
			Accounts.Account a = (Accounts.Account) found.elementAt(i);
			if (a.registration == ADMIN_REGIS_PREF_FULL_DISCLOSURE)
				new SnacNickname(a.name).write(out);
			else if (a.registration == ADMIN_REGIS_PREF_LIMIT_DISCLOSURE)
				code = SNAC_ERR_REQUEST_DENIED;
		}
		if (out.size() > 0)
			server.send(u.bos.sock, 0xa, SNAC_USER_LOOKUP_FIND_REPLY, id, out.bytes());
		else
			server.error(u.bos.sock, 0xa, id, code);
	}

	/** Ad events reported (TLV type = event, data = ad id) are counted and logged. */
	private void stats(Online u, ReqID id, DataInputStream in)
		throws IOException
	{
		TLV tlv = new TLV();
		tlv.readTlvVector(in, in.available());
		for (int i = 0; i < tlv.size(); i++)
		{
			SnacTlv s = (SnacTlv) tlv.elementAt(i);
			String key = "event " + s.type + " of ad " + (s.data.length == 4 ? new DataInputStream(new ByteArrayInputStream(s.data)).readInt() : -1);
			Integer n = (Integer) stats.get(key);
			n = new Integer(n == null ? 1 : n.intValue() + 1);
			stats.put(key, n);
			Log.log(Server.MODULE, Log.NOTICE, "stats: " + key + ": " + n);
		}
		server.send(u.bos.sock, 0xb, SNAC_STATS_REPORT_ACK, id, new byte[0]);
	}

	static byte[] tlvBytes(TLV tlv)
		throws IOException
	{
		OutputBuffer out = new OutputBuffer(100);
		tlv.writeTlvVector(out);
		return out.bytes();
	}

	//
	// Family 2, through the project's LocateHostHandler
	//

	public int locateRightsQuery(FLAPSock sock, Object cb, ReqID reqID, int handledState)
	{
		TLV tlv = new TLV();
		tlv.addTlvU16(TLV_LOCATE_RIGHTS_MAX_SIG_LEN, MAX_PROFILE);
		locate.rightsReply(sock, null, reqID, tlv);
		return 1;
	}

	/** Profile, away text and the rest replace what the user set before, type by type. */
	public int locateSetInfo(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV info)
	{
		Online u = server.conn(sock).user;
		for (int i = 0; i < info.size(); i++)
		{
			SnacTlv s = (SnacTlv) info.elementAt(i);
			for (int j = u.info.size() - 1; j >= 0; j--)
				if (((SnacTlv) u.info.elementAt(j)).type == s.type)
					u.info.removeElementAt(j);
			u.info.addElement(s);
		}
		return 1;
	}

	public int locateUserInfoQuery(FLAPSock sock, Object cb, ReqID reqID, int handledState, int type, SnacNickname user)
	{
		Online u = server.conn(sock).user;
		try
		{
			if (!rated(u, 2, SNAC_LOCATE_USER_INFO_QUERY, reqID))
				return 1;
		}
		catch (IOException e)
		{
		}
		Online t = visible(u, user.nickname);
		if (t == null)
			server.error(sock, 2, reqID, SNAC_ERR_NOT_LOGGED_ON);
		else
			locate.userInfoReply(sock, null, reqID, server.winfo(t, t == u), (type == LOCATE_TYPE_SHORT) ? new TLV() : t.info);
		return 1;
	}

	/** The users on line who have this one on their buddy lists. */
	public int locateWatcherSubRequest(FLAPSock sock, Object cb, ReqID reqID, int handledState, int maxWatchers)
	{
		Online u = server.conn(sock).user;
		Vector v = new Vector();
		for (Enumeration e = server.online.elements(); e.hasMoreElements() && v.size() < maxWatchers; )
		{
			Online w = (Online) e.nextElement();
			if (w.buddies.contains(u.key()))
				v.addElement(new SnacNickname(w.account.name));
		}
		locate.watcherNotification(sock, null, reqID, v);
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

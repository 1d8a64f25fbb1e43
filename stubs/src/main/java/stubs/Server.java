package stubs;

import flap.FLAPSock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import main.ClientDispatcher;
import main.Nickname;

import snac.ReqID;
import snac.SNACHeader;
import snac.SnacConstants;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.TLV;

import util.JUtil;
import util.Log;
import util.OutputBuffer;

/**
 * A small working stand-in for the server the client signs on to; the real one no longer exists.
 * It listens on one loopback port. A connection that signs on with a screen name and password is
 * the sign-in service: both are checked against the accounts file, and the answer is a sign-off
 * naming this machine and a cookie. A connection that signs on with a cookie is the service the
 * cookie was handed out for: the main service, or an admin, ad, chat navigation or chat
 * connection asked for on it. Each connection reads on its own thread; the SNACs of all of them
 * are handled one at a time.
 * <pre>
 * java -cp dist/component.jar:stubs/target/stubs.jar stubs.Server [-port 5190] [-data stubs/data]
 * </pre>
 * The data folder holds accounts.txt, server.properties (news, popup and the error address),
 * popup.html, ads.txt with the ad images, and receives invites.txt.
 */
public class Server extends ClientDispatcher implements SnacConstants
{
	static final String MODULE = "Stand-in";
	/** The families of the main service; none of the service connections' {1, x} is among them. */
	static final int[] MAIN_FAMILIES = { 1, 2, 3, 4, 6, 8, 9, 0xa, 0xb };

	/** A connection that has signed on: the service (1 = main) and, for chat, the room. */
	static class Conn
	{
		FLAPSock sock;
		int family;
		Online user;
		ChatService.Room room;
	}

	/** What a cookie was handed out for. */
	static class Ticket
	{
		Accounts.Account account;
		Online user;
		int family;
		ChatService.Room room;
	}

	Accounts accounts;
	File data;
	Properties settings = new Properties();
	String address;
	/** Signed-on connections by socket, and users on the main service by normalized name. */
	Hashtable conns = new Hashtable();
	Hashtable online = new Hashtable();
	MainService main;
	ChatService chat;
	private Hashtable tickets = new Hashtable();
	private SecureRandom random = new SecureRandom();

	Server(File data)
		throws IOException
	{
		this.data = data;
		accounts = new Accounts(new File(data, "accounts.txt"));
		File f = new File(data, "server.properties");
		if (f.exists())
		{
			FileInputStream in = new FileInputStream(f);
			settings.load(in);
			in.close();
		}
		main = new MainService(this);
		new AdminService(this);
		new AdService(this);
		chat = new ChatService(this);
	}

	public static void main(String args[])
		throws IOException
	{
		int port = 5190;
		String data = "stubs/data";
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-data"))
				data = args[i + 1];
		}
		Server server = new Server(new File(data));
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server.address = listener.getInetAddress().getHostAddress() + ":" + listener.getLocalPort();
		Log.log(MODULE, Log.NOTICE, "listening on " + server.address + ", data in " + data);
		while (true)
		{
			Socket s = listener.accept();
			new FLAPSock(server, "client", s);
		}
	}

	/** What this host sends on its own gets server request ids. */
	protected ReqID newReqID()
	{
		return ReqID.generateServerReqID();
	}

	/**
	 * The client's sign-on: a cookie for a service, or a name and password for the sign-in.
	 */
	public synchronized void FLAPSignOn(FLAPSock sock, TLV tlv)
	{
		super.FLAPSignOn(sock, tlv);
		byte[] cookie = tlv.getTlvData(TLV_TAGS_LOGIN_COOKIE);
		Ticket t = (cookie == null) ? null : (Ticket) tickets.remove(JUtil.bytesToHexString(cookie));
		if (cookie == null)
		{
			signIn(sock, tlv);
		}
		else if (t == null || (t.family != 1 && online.get(t.account.key()) != t.user))
		{
			TLV bye = new TLV();
			bye.addTlvU16(TLV_TAGS_ERROR_SUBCODE, AUTH_ERR_INVALID_ACCT);
			sock.sendSignOff(bye);
		}
		else
		{
			Conn c = new Conn();
			c.sock = sock;
			c.family = t.family;
			c.room = t.room;
			if (t.family == 1)
			{
				Online old = (Online) online.get(t.account.key());
				if (old != null)
				{
					TLV bye = new TLV();
					bye.addTlvU16(TLV_TAGS_DISCONNECT_REASON, HOST_DISCONNECT_NEW_LOGIN);
					old.bos.sock.sendSignOff(bye);
					old.bos.sock.close();
				}
				t.user = new Online(t.account, c);
				online.put(t.account.key(), t.user);
			}
			else
			{
				t.user.services.addElement(c);
			}
			c.user = t.user;
			conns.put(sock, c);
			sock.sendSignOn(new TLV());
			int[] families = (t.family == 1) ? MAIN_FAMILIES : new int[] { 1, t.family };
			OutputBuffer out = new OutputBuffer(20);
			try
			{
				for (int i = 0; i < families.length; i++)
					out.writeShort(families[i]);
			}
			catch (IOException e)
			{
			}
			send(sock, 1, SNAC_SERVICE_HOST_ONLINE, null, out.bytes());
			Log.log(MODULE, Log.NOTICE, t.account.name + " on " + (t.family == 1 ? "the main service" : "service " + t.family));
		}
	}

	/**
	 * The sign-in service: checks the name and the password (which this client sends XORed with
	 * a table of zeros, so as it is; it keeps only the first 16 characters).
	 */
	private void signIn(FLAPSock sock, TLV tlv)
	{
		String name = tlv.getTlvDataAsString(TLV_TAGS_NICK);
		String password = tlv.getTlvDataAsString(TLV_TAGS_PASSWORD);
		Accounts.Account a = accounts.get(name);
		TLV answer = new TLV();
		sock.sendSignOn(new TLV());
		if (a == null || password == null)
		{
			failUrl(answer).addTlvU16(TLV_TAGS_ERROR_SUBCODE, AUTH_ERR_INCORR_NICK_OR_PASSWORD);
			Log.log(MODULE, Log.NOTICE, "no account " + name);
		}
		else if (password.length() != a.password.length()
				 || !password.regionMatches(0, a.password, 0, Math.min(16, password.length())))
		{
			failUrl(answer).addTlvU16(TLV_TAGS_ERROR_SUBCODE, AUTH_ERR_MISMATCH_NICK_OR_PASSWD);
			Log.log(MODULE, Log.NOTICE, "wrong password for " + name);
		}
		else
		{
			answer.addTlv(TLV_TAGS_NICK, a.name);
			answer.addTlv(TLV_TAGS_RECONNECT_HERE, address);
			answer.addTlv(TLV_TAGS_LOGIN_COOKIE, cookie(a, null, 1, null));
			answer.addTlv(TLV_TAGS_EMAIL, a.email);
			answer.addTlvU16(TLV_TAGS_REGIS_STATUS_PREF, a.registration);
		}
		sock.sendSignOff(answer);
	}

	/** A fresh cookie for a connection to the service of this family. */
	byte[] cookie(Accounts.Account a, Online user, int family, ChatService.Room room)
	{
		byte[] cookie = new byte[16];
		random.nextBytes(cookie);
		Ticket t = new Ticket();
		t.account = a;
		t.user = user;
		t.family = family;
		t.room = room;
		tickets.put(JUtil.bytesToHexString(cookie), t);
		return cookie;
	}

	/**
	 * Only a signed-on connection may send SNACs, and only of the families its service serves.
	 */
	public synchronized void FLAPData(FLAPSock sock, byte data[])
	{
		Conn c = (Conn) conns.get(sock);
		if (c == null)
		{
			sock.close("data before sign-on", DISC_REASON_RECEIVED_BAD_SNAC);
			return;
		}
		try
		{
			SNACHeader head = new SNACHeader(new DataInputStream(new ByteArrayInputStream(data)));
			boolean served = (head.family == 1 || head.family == c.family);
			for (int i = 0; c.family == 1 && i < MAIN_FAMILIES.length; i++)
				served |= (head.family == MAIN_FAMILIES[i]);
			if (!served)
			{
				error(sock, head.family, head.reqID, SNAC_ERR_SERVICE_NOT_DEFINED);
				return;
			}
		}
		catch (IOException e)
		{
		}
		super.FLAPData(sock, data);
	}

	/**
	 * A connection ends: a user leaving the main service goes off line and loses its other
	 * connections; a chat connection leaves its room.
	 */
	public synchronized void FLAPConnectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode)
	{
		Conn c = (Conn) conns.remove(sock);
		if (c != null && c.family == 1 && online.get(c.user.key()) == c.user)
		{
			online.remove(c.user.key());
			main.signedOff(c.user);
			Vector v = (Vector) c.user.services.clone();
			for (int i = 0; i < v.size(); i++)
				((Conn) v.elementAt(i)).sock.close();
			Log.log(MODULE, Log.NOTICE, c.user.account.name + " signed off");
		}
		else if (c != null)
		{
			c.user.services.removeElement(c);
			if (c.room != null)
				chat.leave(c);
		}
		super.FLAPConnectionClosed(sock, normal, reason, errorCode);
	}

	/**
	 * Sends one SNAC; a reply carries the request's id, anything else a new server id. A
	 * connection that is gone is only logged.
	 */
	void send(FLAPSock sock, int family, int subtype, ReqID reply, byte[] body)
	{
		try
		{
			queueOutput(sock, null, reply, family, subtype, null, body);
		}
		catch (IOException e)
		{
			Log.log(MODULE, Log.INFO, "can't send to " + sock + ": " + e.getMessage());
		}
	}

	/** The family's error SNAC: the code and the error address. */
	void error(FLAPSock sock, int family, ReqID reply, int code)
	{
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			out.writeShort(code);
			failUrl(new TLV()).writeTlvVector(out);
		}
		catch (IOException e)
		{
		}
		send(sock, family, SNAC_SNAC_ERR, reply, out.bytes());
	}

	/** Adds to an error's TLVs the address server.properties gives for errors (error.url), if any. */
	TLV failUrl(TLV tlv)
	{
		if (settings.getProperty("error.url") != null)
			tlv.addTlv(TLV_TAGS_FAIL_URL, settings.getProperty("error.url"));
		return tlv;
	}

	Conn conn(FLAPSock sock)
	{
		return (Conn) conns.get(sock);
	}

	/** The user on the main service under this name, or null. */
	Online online(String name)
	{
		return (name == null) ? null : (Online) online.get(Nickname.normalize(name));
	}

	/**
	 * A user's name and info as others see it (idle time and member-since only when the user's
	 * privacy flags show them), or as the user sees itself.
	 */
	SnacNicknameWinfo winfo(Online u, boolean self)
	{
		TLV info = new TLV();
		info.addTlvU16(NICK_INFO_NICK_FLAGS, u.account.classFlag);
		info.addTlv(NICK_INFO_CREATE_TOD, s32(u.account.memberSince));
		info.addTlv(NICK_INFO_SIGNON_TOD, s32(u.signonTOD));
		if (u.idleSince != 0 && (self || (u.privacyFlags & PRIVACY_FLAGS_SHOW_IDLE_TIME) != 0))
			info.addTlvU16(NICK_INFO_IDLE_TIME, (int) ((System.currentTimeMillis() - u.idleSince) / 60000));
		if (self || (u.privacyFlags & PRIVACY_FLAGS_SHOW_MEMBER_SINCE) != 0)
			info.addTlv(NICK_INFO_MEMBER_SINCE, s32(u.account.memberSince));
		return new SnacNicknameWinfo(new SnacNickname(u.account.name), u.account.evil, info);
	}

	static byte[] u16(int v)
	{
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	static byte[] s32(long v)
	{
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}

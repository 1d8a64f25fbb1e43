package stubs;

import java.util.Hashtable;
import java.util.Vector;

import main.Nickname;

import snac.TLV;

/**
 * Part of the stand-in server (the real one no longer exists): a user signed on to the main
 * service, with what that connection has told the server.
 */
class Online
{
	Accounts.Account account;
	Server.Conn bos;
	/** Connections to the other services opened with this sign-on. */
	Vector services = new Vector();
	boolean clientOnline;
	long signonTOD = System.currentTimeMillis() / 1000;
	/** When the user went idle (ms), 0 when not idle. */
	long idleSince;
	int privacyFlags = 3;
	/** Profile and the rest of the locate info, by TLV type. */
	TLV info = new TLV();
	/** Normalized names of the buddy list, and of those of them this user has been told are on. */
	Vector buddies = new Vector();
	Vector shown = new Vector();
	boolean permitMode;
	Vector permits = new Vector();
	Vector denies = new Vector();
	int classMask = 0xffff;
	/** ICBM parameters by channel: {flags, max length, max sender warning, max receiver warning}. */
	Hashtable icbmParams = new Hashtable();
	/** The running average of the time between rated requests (ms). */
	int rate = MainService.RATE_CLASS[7];
	long rateTime;
	boolean limited;

	Online(Accounts.Account account, Server.Conn bos)
	{
		this.account = account;
		this.bos = bos;
	}

	String key()
	{
		return account.key();
	}

	/** Whether this user lets the other see and reach it. */
	boolean allows(Accounts.Account other)
	{
		if ((classMask & other.classFlag) == 0)
			return false;
		String name = Nickname.normalize(other.name);
		return permitMode ? permits.contains(name) : !denies.contains(name);
	}
}

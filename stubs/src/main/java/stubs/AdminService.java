package stubs;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import main.Nickname;

import snac.Listener;
import snac.ReqID;
import snac.SNACHeader;
import snac.SnacAdmininfo;
import snac.SnacConstants;
import snac.SnacHandler;
import snac.SnacTlv;
import snac.TLV;

import util.Log;
import util.OutputBuffer;

/**
 * Part of the stand-in server (the real one no longer exists): the admin service (family 7) on
 * its own connection. It reads and changes the screen name's format, the password, the e-mail
 * address and the registration status of the account, and writes changes back to the accounts
 * file, in the layouts the client's AdminHandler uses: one SnacAdmininfo record per item, with
 * TLV 8 holding the ADMIN_ERR_* code when the item failed, with the error address in TLV 4.
 */
class AdminService extends SnacHandler implements SnacConstants
{
	private Server server;

	AdminService(Server server)
	{
		this.server = server;
		dispatcher = server;
		server.registerSNACHandler(7, 1, this);
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in, Listener l,
						   Object cb, Vector extra)
		throws IOException
	{
		Online u = server.conn(sock).user;
		Accounts.Account a = u.account;
		ReqID id = head.reqID;
		OutputBuffer out = new OutputBuffer(100);
		if (head.subtype == SNAC_ADMIN_INFO_QUERY)
		{
			TLV asked = new TLV();
			asked.readTlvVector(in, in.available());
			for (int i = 0; i < asked.size(); i++)
			{
				int type = ((SnacTlv) asked.elementAt(i)).type;
				TLV item = new TLV();
				if (type == TLV_TAGS_NICK)
					item.addTlv(type, a.name);
				else if (type == TLV_TAGS_EMAIL)
					item.addTlv(type, a.email);
				else if (type == TLV_TAGS_REGIS_STATUS_PREF)
					item.addTlvU16(type, a.registration);
				else
					failed(item, type, (type == TLV_TAGS_PASSWORD) ? ADMIN_ERR_WRITE_ONLY_FIELD : ADMIN_ERR_UNSUPPORTED_TYPE);
				new SnacAdmininfo((type == TLV_TAGS_PASSWORD) ? ADMIN_INFO_WO : ADMIN_INFO_RW, item).write(out);
			}
			server.send(sock, 7, SNAC_ADMIN_INFO_REPLY, id, out.bytes());
		}
		else if (head.subtype == SNAC_ADMIN_INFO_CHANGE_REQUEST)
		{
			TLV change = new TLV();
			change.readTlvVector(in, in.available());
			boolean changed = false;
			for (int i = 0; i < change.size(); i++)
			{
				SnacTlv s = (SnacTlv) change.elementAt(i);
				String value = new String(s.data);
				TLV item = new TLV();
				int error = 0;
				if (s.type == TLV_TAGS_OLD_PASSWORD)
					continue;
				if (s.type == TLV_TAGS_NICK)
				{
					// only the spaces and the case of the name may change
					if (!Nickname.normalize(value).equals(a.key()) || value.trim().length() != value.length())
						error = ADMIN_ERR_VALIDATE_NICK;
					else
						a.name = value;
				}
				else if (s.type == TLV_TAGS_PASSWORD)
				{
					String old = change.getTlvDataAsString(TLV_TAGS_OLD_PASSWORD);
					if (old == null)
						error = ADMIN_ERR_NEED_OLD_PASSWD_INPUT;
					else if (!old.equals(a.password))
						error = ADMIN_ERR_INVALID_OLD_PASSWD_INPUT;
					else if (value.length() < 1 || value.length() > 16)
						error = ADMIN_ERR_INVALID_PASSWD_LEN;
					else
						a.password = value;
					value = "";
				}
				else if (s.type == TLV_TAGS_EMAIL)
				{
					if (value.indexOf('@') < 1 || value.indexOf('|') >= 0 || value.length() > 64)
						error = ADMIN_ERR_VALIDATE_EMAIL;
					else
						a.email = value;
				}
				else if (s.type == TLV_TAGS_REGIS_STATUS_PREF)
				{
					int status = (s.data.length == 2) ? change.getTlvDataAsU16(s.type) : 0;
					if (status < ADMIN_REGIS_PREF_NO_DISCLOSURE || status > ADMIN_REGIS_PREF_FULL_DISCLOSURE)
						error = ADMIN_ERR_INVALID_REGIS_PREF_INPUT;
					else
						a.registration = status;
				}
				else
				{
					error = ADMIN_ERR_UNSUPPORTED_TYPE;
				}
				if (error != 0)
					failed(item, s.type, error);
				else
					item.addTlv(s.type, (s.type == TLV_TAGS_REGIS_STATUS_PREF) ? s.data : value.getBytes());
				changed |= (error == 0);
				new SnacAdmininfo(ADMIN_INFO_RW, item).write(out);
				Log.log(Server.MODULE, Log.NOTICE, a.name + " admin change " + s.type + (error == 0 ? " done" : " refused " + error));
			}
			if (changed)
			{
				server.accounts.save();
				if (change.tlvTypePresent(TLV_TAGS_NICK) && server.online(a.name) == u)
					server.main.renamed(u);
			}
			server.send(sock, 7, SNAC_ADMIN_INFO_CHANGE_REPLY, id, out.bytes());
		}
		else if (head.subtype == SNAC_ADMIN_ACCT_CONFIRM_REQUEST)
		{
			// the stand-in sends no mail; it records the request
			TLV tlv = new TLV();
			if (a.email.length() == 0)
				server.failUrl(tlv).addTlvU16(TLV_TAGS_ERROR_SUBCODE, ADMIN_ERR_NO_EMAIL_ADDR);
			else
				Log.log(Server.MODULE, Log.NOTICE, a.name + " asks for an account confirmation to " + a.email);
			out.writeShort(0);
			tlv.writeTlvVector(out);
			server.send(sock, 7, SNAC_ADMIN_ACCT_CONFIRM_REPLY, id, out.bytes());
		}
		else if (head.subtype != SNAC_SNAC_ERR)
		{
			server.error(sock, 7, id, SNAC_ERR_NOT_SUPPORTED_BY_HOST);
		}
	}

	private void failed(TLV item, int type, int error)
	{
		item.addTlv(type);
		server.failUrl(item).addTlvU16(TLV_TAGS_ERROR_SUBCODE, error);
	}
}

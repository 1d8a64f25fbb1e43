/*
 * Sends e-mail lookups for family 0x0a and decodes the replies. findByEmail queues a subtype 2
 * request whose body is only the address bytes. decodeSNAC routes a subtype 3 reply to
 * decodeFindReply, which parses the nicknames and offers them to the primary listener and then to
 * the extra listeners. Subtype 1 goes to the shared error decoder, and any other subtype closes
 * the socket as bad data.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * Client side of the user lookup family (0x0a): screen names by e-mail address.
 */
public class UserLookupHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public UserLookupHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		// Registers this handler with the dispatcher for family 0x0a, so that family's SNACs reach
		// decodeSNAC.
		dispatcher.registerSNACHandler(0x0a, 1, this);
	}

	public void findByEmail(FLAPSock sock, UserLookupListener listener, Object callbackData, String email)
	{
		Log.log(MODULE, Log.DB1, "writing userLookupFindByEmail SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			out.write(email.getBytes());
			dispatcher.queueOutput(sock, listener, callbackData, 0x0a, 2, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("UserLookup", "got IOException in userLookupFindByEmail " + e.getMessage(), e);
			// Any IOException while writing or queueing the request closes the socket with the
			// sent-bad-SNAC reason.
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	private void decodeFindReply(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got userLookupFindReply SNAC");
		UserLookupListener primary = (UserLookupListener) list;
		try
		{
			Vector records = new Vector();
			// The reply is a bare run of nickname records with no count, so parsing goes on until
			// no bytes are left. An empty body gives an empty vector.
			while (in.available() > 0)
				records.addElement(new SnacNickname(in));

			// The primary listener answers first. Each extra listener then sees the state folded
			// so far, and the primary is skipped if it is also in the list. The loop stops once
			// proceed rejects the state.
			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.userLookupFindReply(sock, callbackData, head.reqID, ret, records));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				UserLookupListener l = (UserLookupListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.userLookupFindReply(sock, callbackData, head.reqID, ret, records));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("UserLookup", "got IOException in userLookupFindReply " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 3)
			decodeFindReply(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("UserLookup", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

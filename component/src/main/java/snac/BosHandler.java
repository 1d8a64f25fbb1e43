/*
 * Builds permit/deny requests for family 9 and decodes the one reply this client expects, the
 * rights reply, into a TLV list for listeners. The name-list requests all go through the inherited
 * queueNicknames, each with its own subtype from 5 to 8. The rights query and the group mask write
 * their bodies here. Replies come in through decodeSNAC, which picks the decoder by subtype.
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
 * Client side of the permit/deny family (9).
 */
public class BosHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public BosHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(9, 1, this);
	}

	public void rightsQuery(FLAPSock sock, BosListener listener, Object callbackData)
	{
		Log.log(MODULE, Log.DB1, "writing bosRightsQuery SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Nothing is written to the buffer, so the rights query goes out with an empty body.
			dispatcher.queueOutput(sock, listener, callbackData, 9, 2, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Bos", "got IOException in bosRightsQuery " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void setGroupPermitMask(FLAPSock sock, BosListener listener, Object callbackData, int mask)
	{
		Log.log(MODULE, Log.DB1, "writing bosSetGroupPermitMask SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// The mask is the whole body, one 32-bit value.
			out.writeInt(mask);
			dispatcher.queueOutput(sock, listener, callbackData, 9, 4, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Bos", "got IOException in bosSetGroupPermitMask " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void addPermListEntries(FLAPSock sock, BosListener listener, Object callbackData, Vector names)
	{
		// Subtypes 5 and 6 add and remove permit entries; 7 and 8 below do the same for deny
		// entries.
		queueNicknames(sock, listener, callbackData, 9, 5, names, "Bos", "bosAddPermListEntries");
	}

	public void delPermListEntries(FLAPSock sock, BosListener listener, Object callbackData, Vector names)
	{
		queueNicknames(sock, listener, callbackData, 9, 6, names, "Bos", "bosDelPermListEntries");
	}

	public void addDenyListEntries(FLAPSock sock, BosListener listener, Object callbackData, Vector names)
	{
		queueNicknames(sock, listener, callbackData, 9, 7, names, "Bos", "bosAddDenyListEntries");
	}

	public void delDenyListEntries(FLAPSock sock, BosListener listener, Object callbackData, Vector names)
	{
		queueNicknames(sock, listener, callbackData, 9, 8, names, "Bos", "bosDelDenyListEntries");
	}

	private void decodeRightsReply(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got bosRightsReply SNAC");
		BosListener primary = (BosListener) list;
		try
		{
			TLV tlv = new TLV();
			// Every TLV left in the body goes into one list; an empty body gives an empty TLV list
			// rather than an error.
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.bosRightsReply(sock, callbackData, head.reqID, ret, tlv));
			// Each extra listener sees the state merged so far and the same tlv instance, so a
			// change one listener makes to it reaches the next. The primary is not called twice.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				BosListener l = (BosListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.bosRightsReply(sock, callbackData, head.reqID, ret, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Bos", "got IOException in bosRightsReply " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		// Only the error (1) and rights reply (3) subtypes are decoded; any other subtype closes
		// the socket as a bad SNAC received.
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 3)
			decodeRightsReply(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("Bos", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

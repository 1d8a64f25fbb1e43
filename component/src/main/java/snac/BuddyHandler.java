/*
 * Requests buddy rights and adds or removes buddies, and decodes rights replies plus arrival and
 * departure notices for listeners. It registers for family 3, version 1 when built. The dispatcher
 * then hands each incoming family-3 SNAC to decodeSNAC, which sends subtypes 1, 3, 0x0b and 0x0c
 * to their decoders. Every decoder runs the same chain: the primary listener first, then the
 * extras while the handled state lets it go on.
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
 * Client side of the buddy family (3): the buddy list the server watches for us, and
 * buddies arriving and leaving.
 */
public class BuddyHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public BuddyHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(3, 1, this);
	}

	public void rightsQuery(FLAPSock sock, BuddyListener listener, Object callbackData)
	{
		Log.log(MODULE, Log.DB1, "writing buddyRightsQuery SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// The query has no body, so the buffer is queued without anything written to it.
			dispatcher.queueOutput(sock, listener, callbackData, 3, 2, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Buddy", "got IOException in buddyRightsQuery " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public void addBuddies(FLAPSock sock, BuddyListener listener, Object callbackData, Vector buddies)
	{
		// Subtype 4 adds and subtype 5 removes the given names; building the name list is left to
		// queueNicknames.
		queueNicknames(sock, listener, callbackData, 3, 4, buddies, "Buddy", "buddyAddBuddies");
	}

	public void delBuddies(FLAPSock sock, BuddyListener listener, Object callbackData, Vector buddies)
	{
		queueNicknames(sock, listener, callbackData, 3, 5, buddies, "Buddy", "buddyDelBuddies");
	}

	private void decodeRightsReply(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got buddyRightsReply SNAC");
		BuddyListener primary = (BuddyListener) list;
		try
		{
			TLV tlv = new TLV();
			// Reads TLVs until available() says the body is used up. A TLV cut short throws
			// IOException, which closes the socket below instead of reaching the listeners.
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.buddyRightsReply(sock, callbackData, head.reqID, ret, tlv));
			// The running state is passed into each call and merged with its result, so a listener
			// can see what ran before it. Once proceed rejects the state the rest are skipped, and
			// an extra equal to the primary is not called again.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				BuddyListener l = (BuddyListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.buddyRightsReply(sock, callbackData, head.reqID, ret, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Buddy", "got IOException in buddyRightsReply " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeArrived(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got buddyArrived SNAC");
		BuddyListener primary = (BuddyListener) list;
		try
		{
			Vector records = new Vector();
			// An arrival notice may list several buddies. Each SnacNicknameWinfo is read in turn,
			// so a body holding two records gives a two-element vector.
			while (in.available() > 0)
				records.addElement(new SnacNicknameWinfo(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.buddyArrived(sock, callbackData, head.reqID, ret, records));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				BuddyListener l = (BuddyListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.buddyArrived(sock, callbackData, head.reqID, ret, records));
			}
		}
		catch (IOException e)
		{
			// Any read failure is reported and ends the connection as a bad SNAC received, so no
			// listener hears about a half-read notice.
			ErrorMgr.warn("Buddy", "got IOException in buddyArrived " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeDeparted(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got buddyDeparted SNAC");
		BuddyListener primary = (BuddyListener) list;
		try
		{
			Vector records = new Vector();
			// Same layout as an arrival notice, but the records go to buddyDeparted.
			while (in.available() > 0)
				records.addElement(new SnacNicknameWinfo(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.buddyDeparted(sock, callbackData, head.reqID, ret, records));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				BuddyListener l = (BuddyListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.buddyDeparted(sock, callbackData, head.reqID, ret, records));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Buddy", "got IOException in buddyDeparted " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		// Subtypes other than 1, 3, 0x0b and 0x0c close the socket with
		// DISC_REASON_RECEIVED_BAD_SNAC.
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 3)
			decodeRightsReply(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x0b)
			decodeArrived(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 0x0c)
			decodeDeparted(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("Buddy", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

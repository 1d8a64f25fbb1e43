/*
 * Sends invitation requests as TLVs under family 6 and passes the server's acknowledgement on to
 * listeners. Building it registers the handler for family 6, version 1. After that, decodeSNAC
 * receives family-6 SNACs and routes subtype 1 to the shared error decoder and subtype 3 to the
 * ack.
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
 * Client side of the invite family (6): invite a friend by e-mail.
 */
public class InviteHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public InviteHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(6, 1, this);
	}

	public void request(FLAPSock sock, InviteListener listener, Object callbackData, TLV tlvs)
	{
		Log.log(MODULE, Log.DB1, "writing inviteRequest SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Elements must be SnacTlv; they are written with no leading count.
			for (int i = 0; i < tlvs.size(); i++)
				((SnacTlv) tlvs.elementAt(i)).write(out);
			dispatcher.queueOutput(sock, listener, callbackData, 6, 2, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Invite", "got IOException in inviteRequest " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	private void decodeRequestAck(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got inviteRequestAck SNAC");
		InviteListener primary = (InviteListener) list;
		// Nothing is read from the ack's body, so there is no try block here and the listeners are
		// called right away.
		int ret = initHandledState();
		if (primary != null)
			ret = updateHandledState(ret, primary.inviteRequestAck(sock, callbackData, head.reqID, ret));
		// The primary is skipped among the extras so it hears the ack only once; the loop ends
		// early once proceed rejects the state.
		for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
		{
			if (!proceed(ret))
				break;
			InviteListener l = (InviteListener) extraListeners.elementAt(i);
			if (l != primary)
				ret = updateHandledState(ret, l.inviteRequestAck(sock, callbackData, head.reqID, ret));
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		// Any subtype besides 1 and 3 closes the socket.
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 3)
			decodeRequestAck(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("Invite", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

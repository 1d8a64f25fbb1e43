/*
 * Decodes the server's popup requests into a TLV list and offers it to listeners; this client
 * sends nothing in family 8. It registers for family 8, version 1 when built. decodeSNAC routes
 * subtype 2 to the popup decoder and subtype 1 to the shared error decoder.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;

/**
 * Client side of the popup family (8): the server asks for a popup to be shown.
 */
public class PopupHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public PopupHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(8, 1, this);
	}

	private void decodeDisplayPopup(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got popupDisplayPopup SNAC");
		PopupListener primary = (PopupListener) list;
		try
		{
			TLV tlv = new TLV();
			// All remaining body bytes are read as TLVs; an empty body still reaches listeners as
			// an empty list.
			while (in.available() > 0)
				tlv.addElement(new SnacTlv(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.popupDisplayPopup(sock, callbackData, head.reqID, ret, tlv));
			// Extras see the running state and the same tlv list, stop as soon as proceed rejects
			// the state, and skip the primary.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				PopupListener l = (PopupListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.popupDisplayPopup(sock, callbackData, head.reqID, ret, tlv));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Popup", "got IOException in popupDisplayPopup " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 2)
			decodeDisplayPopup(sock, head, in, list, callbackData, extraListeners);
		else
		{
			// Any other subtype closes the socket.
			ErrorMgr.warn("Popup", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

/*
 * Sends ad requests as a run of TLVs and turns each ad reply into SnacTlvBlock records for
 * listeners. Building the handler registers it with the dispatcher for family 5, version 1. The
 * dispatcher then calls decodeSNAC, which routes by subtype and closes the socket on any subtype
 * it does not know.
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
 * Client side of the ad family (5): ask for ads, get them back as TLV blocks.
 */
public class AdvertHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public AdvertHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(5, 1, this);
	}

	public void requestAds(FLAPSock sock, AdvertListener listener, Object callbackData, TLV tlvs)
	{
		Log.log(MODULE, Log.DB1, "writing advertRequestAds SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			// Each element must be a SnacTlv; they are written back to back with no count, so an
			// empty list writes nothing before the SNAC is queued.
			for (int i = 0; i < tlvs.size(); i++)
				((SnacTlv) tlvs.elementAt(i)).write(out);
			dispatcher.queueOutput(sock, listener, callbackData, 5, 2, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Advert", "got IOException in advertRequestAds " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	private void decodeAds(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got advertAds SNAC");
		AdvertListener primary = (AdvertListener) list;
		try
		{
			Vector records = new Vector();
			// Blocks are read until available() reports nothing left, so the stream must end where
			// the body ends; a block cut short raises IOException and closes the socket below.
			while (in.available() > 0)
				records.addElement(new SnacTlvBlock(in));

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.advertAds(sock, callbackData, head.reqID, ret, records));
			// The primary gets the ads first. Extras then get the same records vector and the
			// running state, stopping once proceed rejects it, and an extra that is the primary
			// itself is skipped.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				AdvertListener l = (AdvertListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.advertAds(sock, callbackData, head.reqID, ret, records));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Advert", "got IOException in advertAds " + e.getMessage(), e);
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
			decodeAds(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("Advert", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

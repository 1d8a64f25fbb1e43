/*
 * Sends event reports for family 0x0b and decodes its incoming subtypes. The constructor registers
 * with the dispatcher so decodeSNAC is handed this family's SNACs. decodeSNAC picks a decoder by
 * subtype; each decoder offers the result to the primary listener, then to the extra listeners in
 * order, stopping once one claims it. Bad data on read or write closes the socket.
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
 * Client side of the stats family (0x0b): event counts reported to the server.
 */
public class StatsHandler extends SnacHandler
{
	private static final String MODULE = "SNAC";

	public StatsHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		// The registration must happen before any SNAC of this family arrives, or it would not
		// reach this handler.
		dispatcher.registerSNACHandler(0x0b, 1, this);
	}

	/**
	 * The TLVs go out back to back with no count as subtype 3; an oversized TLV closes the socket
	 * instead of sending.
	 */
	public void reportEvents(FLAPSock sock, StatsListener listener, Object callbackData, TLV tlvs)
	{
		Log.log(MODULE, Log.DB1, "writing statsReportEvents SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			for (int i = 0; i < tlvs.size(); i++)
				((SnacTlv) tlvs.elementAt(i)).write(out);
			dispatcher.queueOutput(sock, listener, callbackData, 0x0b, 3, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Stats", "got IOException in statsReportEvents " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	private void decodeSetMinReportInterval(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got statsSetMinReportInterval SNAC");
		// The primary listener must implement StatsListener, otherwise this cast throws
		// ClassCastException.
		StatsListener primary = (StatsListener) list;
		try
		{
			// A body shorter than 2 bytes makes this read fail and closes the connection below.
			int secs = in.readUnsignedShort();

			int ret = initHandledState();
			if (primary != null)
				ret = updateHandledState(ret, primary.statsSetMinReportInterval(sock, callbackData, head.reqID, ret, secs));
			// The primary is skipped if it also appears among the extras, so no listener is called
			// twice.
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				StatsListener l = (StatsListener) extraListeners.elementAt(i);
				if (l != primary)
					ret = updateHandledState(ret, l.statsSetMinReportInterval(sock, callbackData, head.reqID, ret, secs));
			}
		}
		catch (IOException e)
		{
			ErrorMgr.warn("Stats", "got IOException in statsSetMinReportInterval " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	/**
	 * The ack has no body, so nothing is read and no IOException handling is needed.
	 */
	private void decodeReportAck(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log(MODULE, Log.DB1, "got statsReportAck SNAC");
		StatsListener primary = (StatsListener) list;
		int ret = initHandledState();
		if (primary != null)
			ret = updateHandledState(ret, primary.statsReportAck(sock, callbackData, head.reqID, ret));
		for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
		{
			if (!proceed(ret))
				break;
			StatsListener l = (StatsListener) extraListeners.elementAt(i);
			if (l != primary)
				ret = updateHandledState(ret, l.statsReportAck(sock, callbackData, head.reqID, ret));
		}
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		// Subtype 3 is the outgoing report, so it is not expected here.
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 2)
			decodeSetMinReportInterval(sock, head, in, list, callbackData, extraListeners);
		else if (head.subtype == 4)
			decodeReportAck(sock, head, in, list, callbackData, extraListeners);
		else
		{
			// Any other subtype, including 3, closes the connection rather than being skipped.
			ErrorMgr.warn("Stats", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

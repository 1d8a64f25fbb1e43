package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * Base of every family handler. A handled state starts at 0; a listener returns 0 when the SNAC
 * is not its business and 1 when it claims it, and once claimed no further listener is called.
 */
public abstract class SnacHandler
{
	protected DispatcherListener dispatcher;

	protected int initHandledState()
	{
		return 0;
	}

	protected int updateHandledState(int state, int listenerResult)
	{
		return state | listenerResult;
	}

	protected boolean proceed(int state)
	{
		return state == 0;
	}

	/**
	 * Subtype 1 of every family: a u16 error code followed by TLVs (4 url, 8 subcode).
	 */
	protected void decodeSnacError(FLAPSock sock, SNACHeader head, DataInputStream data,
								   Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		Log.log("SNAC", Log.DB1, "got snacError SNAC");
		try
		{
			int code = data.readUnsignedShort();
			TLV tlv = new TLV();
			while (data.available() > 0)
				tlv.addElement(new SnacTlv(data));

			int ret = initHandledState();
			if (list != null)
				ret = updateHandledState(ret, list.snacError(sock, callbackData, head.reqID, ret, code, tlv));
			for (int i = 0; extraListeners != null && i < extraListeners.size(); i++)
			{
				if (!proceed(ret))
					break;
				Listener l = (Listener) extraListeners.elementAt(i);
				if (l != list)
					ret = updateHandledState(ret, l.snacError(sock, callbackData, head.reqID, ret, code, tlv));
			}
			if (proceed(ret))
				Log.log("SNAC", Log.WARNING, "unclaimed SNAC error " + code + " on " + sock + " " + head);
		}
		catch (IOException e)
		{
			ErrorMgr.warn("SNAC", "got IOException in snacError " + e.getMessage(), e);
			sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	/**
	 * Writes a request whose data is a list of nicknames, as the buddy list and the permit and
	 * deny lists are sent; what names the request in the log.
	 */
	protected void queueNicknames(FLAPSock sock, Listener listener, Object callbackData,
			int family, int subtype, Vector names, String module, String what)
	{
		Log.log("SNAC", Log.DB1, "writing " + what + " SNAC");
		OutputBuffer out = new OutputBuffer(100);
		try
		{
			for (int i = 0; i < names.size(); i++)
				((SnacNickname) names.elementAt(i)).write(out);
			dispatcher.queueOutput(sock, listener, callbackData, family, subtype, null, out.bytes());
		}
		catch (IOException e)
		{
			ErrorMgr.warn(module, "got IOException in " + what + " " + e.getMessage(), e);
			sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
		}
	}

	public abstract void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream data,
									Listener list, Object callbackData, Vector extraListeners)
		throws IOException;
}

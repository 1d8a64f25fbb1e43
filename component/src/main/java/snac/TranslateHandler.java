package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

/**
 * Client side of the translate family (0x0c). Nothing asks for a translation, so only SNAC errors
 * are decoded.
 */
public class TranslateHandler extends SnacHandler
{
	public TranslateHandler(DispatcherListener dispatcher)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerSNACHandler(0x0c, 1, this);
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in,
			Listener list, Object callbackData, Vector extraListeners)
		throws IOException
	{
		if (head.subtype == 1)
			decodeSnacError(sock, head, in, list, callbackData, extraListeners);
		else
		{
			ErrorMgr.warn("Translate", " got unrecognized SNAC " + head + " ignoring");
			sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}
}

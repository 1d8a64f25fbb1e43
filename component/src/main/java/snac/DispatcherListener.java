package snac;

import flap.FLAPSock;

import java.io.IOException;

/**
 * What a handler needs of the dispatcher: to be registered for its family, and to send a SNAC.
 * A null reqID lets the dispatcher choose the id.
 */
public interface DispatcherListener
{
	public void registerSNACHandler(int family, int version, SnacHandler handler);

	public void queueOutput(FLAPSock sock, Listener listener, Object callbackData,
							int family, int subtype, ReqID reqID, byte[] body)
		throws IOException;
}

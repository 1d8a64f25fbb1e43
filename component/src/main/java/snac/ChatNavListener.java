package snac;

import flap.FLAPSock;

/**
 * The returned int is merged into the handled state before later listeners are called.
 */
public interface ChatNavListener extends Listener {
	// all other data contained in the requested chat rights request response
	public int chatNavNavInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, TLV navinfo);
}

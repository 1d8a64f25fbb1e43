package snac;

import flap.FLAPSock;

/**
 * What every family listener gets: SNAC errors, its own requests timing out, and the end of a
 * connection. The two connection calls return true when the socket is the listener's own.
 */
public interface Listener
{
	public int snacError(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int errorCode, TLV errTlvs);

	public void requestTimedOut(Object callbackData);

	public boolean connectionSignOff(FLAPSock sock, TLV signoffTlv, boolean local);

	public boolean connectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode, boolean timeout);
}

package flap;

import snac.TLV;

/**
 * What a FLAPSock tells its owner. Every call comes on the socket's own thread, in the order the
 * events happen; FLAPConnectionClosed comes exactly once, last.
 */
public interface FLAPSockHandler
{
	public void FLAPConnectionEstablished(FLAPSock sock);

	/** returning true is retry, return false is give up */
	public boolean FLAPConnectionRetry(FLAPSock sock);

	public void FLAPConnectionFailed(FLAPSock sock);

	public void FLAPSignOn(FLAPSock sock, TLV signOnTlv);

	public void FLAPSignOnTimeout(FLAPSock sock);

	public void FLAPData(FLAPSock sock, byte data[]);

	public void FLAPDataOrSignOffTimeout(FLAPSock sock);

	public void FLAPError(FLAPSock sock, int errorCode, String extra);

	public void FLAPSignOff(FLAPSock sock, TLV signoffTlv);

	public void FLAPConnectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode);
}

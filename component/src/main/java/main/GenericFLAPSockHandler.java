/*
 * Every FLAPSockHandler callback gets a debug log here, and the real work is left to subclasses.
 * ClientDispatcher calls super first in its sign-off and closed handlers, so this log line comes
 * before its own handling.
 */
package main;

import flap.FLAPSock;
import flap.FLAPSockHandler;

import snac.SnacConstants;
import snac.TLV;

import util.Log;

/**
 * The plain owner of a FLAP connection: it logs every event, retries failed connects, and closes
 * the connection on a timeout or a FLAP error. LoginCore and ClientDispatcher build on it.
 */
public class GenericFLAPSockHandler implements FLAPSockHandler
{
	private static final String MODULE = "FLAP";

	public void FLAPConnectionEstablished(FLAPSock sock)
	{
		Log.log(MODULE, Log.DB1, sock + " connected");
	}

	public boolean FLAPConnectionRetry(FLAPSock sock)
	{
		// Returning true asks the socket to try the connect again; a subclass overrides this to
		// give up.
		Log.log(MODULE, Log.DB1, sock + " retrying");
		return true;
	}

	public void FLAPConnectionFailed(FLAPSock sock)
	{
		Log.log(MODULE, Log.DB1, sock + " connection failed");
	}

	public void FLAPSignOn(FLAPSock sock, TLV signOnTlv)
	{
		Log.log(MODULE, Log.DB1, sock + " got sign-on");
	}

	public void FLAPSignOnTimeout(FLAPSock sock)
	{
		Log.log(MODULE, Log.DB1, sock + " sign-on timed out");
		// ClientDispatcher's closed handler compares the error code with DISC_REASON_ETIMEDOUT to
		// tell its listeners the close was a timeout.
		sock.close("timed out waiting for sign-on", SnacConstants.DISC_REASON_ETIMEDOUT);
	}

	public void FLAPData(FLAPSock sock, byte data[])
	{
		// Until ClientDispatcher.takeoverFLAP makes itself the handler, data on a connection is
		// only logged here and discarded.
		Log.log(MODULE, Log.DB1, sock + " got " + data.length + " bytes of data, dropped");
	}

	public void FLAPDataOrSignOffTimeout(FLAPSock sock)
	{
		Log.log(MODULE, Log.DB1, sock + " data or sign-off timed out");
		sock.close("timed out waiting for data", SnacConstants.DISC_REASON_ETIMEDOUT);
	}

	public void FLAPError(FLAPSock sock, int errorCode, String extra)
	{
		Log.log(MODULE, Log.DB1, sock + " got FLAP error " + errorCode + " " + extra);
		// The FLAP error code is handed to close as its error code.
		sock.close("FLAP error " + extra, errorCode);
	}

	public void FLAPSignOff(FLAPSock sock, TLV signoffTlv)
	{
		Log.log(MODULE, Log.DB1, sock + " got sign-off");
	}

	public void FLAPConnectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode)
	{
		Log.log(MODULE, Log.DB1, sock + " closed " + (normal ? "normally: " : "on error: ") + reason + " (" + errorCode + ")");
	}
}

/*
 * Listener for the stats family: the server's minimum report interval in seconds, and the report
 * acknowledgement.
 */
package snac;

import flap.FLAPSock;

/**
 * The stats family (0x0b).
 */
public interface StatsListener extends Listener
{
	public int statsSetMinReportInterval(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int secs);

	public int statsReportAck(FLAPSock sock, Object callbackData, ReqID reqID, int handledState);
}

package snac;

import flap.FLAPSock;

/**
 * The permit/deny family (9): its rights reply.
 */
public interface BosListener extends Listener
{
	public int bosRightsReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV rights);
}

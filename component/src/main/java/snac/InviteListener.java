package snac;

import flap.FLAPSock;

/**
 * The server has taken an invitation (family 6).
 */
public interface InviteListener extends Listener
{
	public int inviteRequestAck(FLAPSock sock, Object callbackData, ReqID reqID, int handledState);
}

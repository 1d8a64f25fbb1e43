package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Screen names found for an e-mail address (family 0x0a), SnacNickname each.
 */
public interface UserLookupListener extends Listener
{
	public int userLookupFindReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector nicknames);
}

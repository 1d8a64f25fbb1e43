package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * The buddy family (3): rights, and buddies arriving or leaving (SnacNicknameWinfo each).
 */
public interface BuddyListener extends Listener
{
	public int buddyRightsReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV rights);

	public int buddyArrived(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector buddies);

	public int buddyDeparted(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector buddies);
}

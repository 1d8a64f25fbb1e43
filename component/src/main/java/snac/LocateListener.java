/*
 * Callbacks for locate-family replies at the client: rights, one user's info with its TLVs, and
 * watcher notifications carried in a Vector.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Replies of the locate family (2) at the client.
 */
public interface LocateListener extends Listener
{
	public int locateRightsReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV rights);

	public int locateUserInfoReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, SnacNicknameWinfo user, TLV info);

	public int locateWatcherNotification(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector watchers);
}

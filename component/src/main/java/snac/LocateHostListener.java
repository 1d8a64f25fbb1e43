/*
 * Callbacks for locate-family requests arriving at the host: rights queries, info updates,
 * user-info queries and watcher subscriptions, each with socket, callbackData, request id and
 * handled state.
 */
package snac;

import flap.FLAPSock;

/**
 * Locate requests (family 2) reaching the host.
 */
public interface LocateHostListener extends Listener
{
	public int locateRightsQuery(FLAPSock sock, Object callbackData, ReqID reqID, int handledState);

	public int locateSetInfo(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV info);

	public int locateUserInfoQuery(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int type, SnacNickname user);

	public int locateWatcherSubRequest(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int maxWatchers);
}

/*
 * Callbacks for the admin family's replies, each handed the socket, the caller's callbackData, the
 * request id and the handled state so far, then the fields decoded for that reply.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Replies of the admin family (7), one callback a reply subtype.
 */
public interface AdminListener extends Listener
{
	public int adminInfoReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector snacAdmininfos);

	public int adminInfoChangeReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector snacAdmininfos);

	public int adminAcctConfirmReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int status, TLV tlv);

	public int adminAcctDeleteReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV tlv);
}

package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Client-side chat callbacks. chatClientErr has the same signature as in ChatHostListener, so a
 * class implementing both interfaces supplies a single method that serves both.
 */
public interface ChatListener extends Listener {
	// the server sends updated information about the chat room
	public int chatRoomInfoUpdate(FLAPSock sock, Object obj, ReqID reqid, int handledState, ChatRoomDesc desc);
	
	// the server notifies the client that a user has just joined the chat
	public int chatUsersJoined(FLAPSock sock, Object obj, ReqID reqid, int handledState, Vector snacUserInfoBlocks);
	
	// the server notifies the client that a user has just left the chat
	public int chatUsersLeft(FLAPSock sock, Object obj, ReqID reqid, int handledState, Vector snacUserInfoBlocks);

	// the server sends a message to the protocol client when another user sends a message
	public int chatChannelMsgToclient(FLAPSock sock, Object obj, ReqID reqid, int handledState, SnacIcbmCookie cookie, int channel, TLV tlv);
  
	// when the protocol server replys to the client that the client has been evil'd -or-
	// notifies the user that its level has either dropped or risen
	public int chatEvilReply(FLAPSock sock, Object obj, ReqID reqid, int handledState, int newEvil, int evilDeltaApplied);

	// when a recipient gets an ICBM that is constructed improperly
	public int chatClientErr(FLAPSock sock, Object obj, ReqID reqid, int handledState, SnacIcbmCookie cookie, int chan, SnacNickname nick, int errorcode, byte[] extra);
}

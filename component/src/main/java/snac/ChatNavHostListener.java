package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Host callbacks, one for each request subtype that ChatNavHostHandler decodes. Each return value
 * is merged into the handled state by updateHandledState before the next listener runs.
 */
public interface ChatNavHostListener extends Listener {

	// when the protocol client requests chat room creation rights from the protocol server  
	public int chatNavRequestChatRights(FLAPSock sock, Object obj, ReqID reqid, int handledState);

	// asks the server for extended info about an exchange
	public int chatNavRequestExchangeInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, int exchange);

	// the client triggers the server to send the channel room's vital statistics along with its TLV block
	public int chatNavRequestRoomInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, Vector rooms);

	// the protocol client asks the protocol server for more room information
	public int chatNavRequestMoreRoomInfo(FLAPSock sock, Object obj, ReqID reqid, int handledState, byte[] servresp);

	// the protocol client calls chatNavRequestOccupantList on the protocol server, to fetch the entire occupant list of the room's channels
	public int chatNavRequestOccupantList(FLAPSock sock, Object obj, ReqID reqid, int handledState, ChatRoomID room);

	// Used to generate a list of available chat rooms from the protocol server. 
	public int chatNavSearchForRoom(FLAPSock sock, Object obj, ReqID reqid, int handledState, int exchange, TLV tlv);

	// the protocol client asks the ChatNav service to create a room
	public int chatNavCreateRoom(FLAPSock sock, Object obj, ReqID reqid, int handledState, ChatRoomDesc room);
}

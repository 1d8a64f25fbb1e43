package snac;

import flap.FLAPSock;

/**
 * Callbacks for chat traffic that reaches the host. Each one takes the handled state so far and
 * returns an int result.
 */
public interface ChatHostListener extends Listener {

	// A client sends a channel message to the host
	public int chatChannelMsgTohost(FLAPSock sock, Object obj, ReqID reqid, int handledState, SnacIcbmCookie cookie, int channel, TLV tlv);
	
	// A client asks the host to warn (evil) another user
	public int chatEvilRequest(FLAPSock sock, Object obj, ReqID reqid, int handledState, int sendMode, SnacNickname nick, int sourcetype, TLV tlv);
	
	// A client reports an error about a message
	public int chatClientErr(FLAPSock sock, Object obj, ReqID reqid, int handledState, SnacIcbmCookie cookie, int chan, SnacNickname nick, int errorcode, byte[] extra);

}

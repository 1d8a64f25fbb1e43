package snac;

import flap.FLAPSock;

/**
 * A popup the server wants shown (family 8).
 */
public interface PopupListener extends Listener
{
	public int popupDisplayPopup(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV popup);
}

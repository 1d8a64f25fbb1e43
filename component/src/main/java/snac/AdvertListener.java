package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * Ads (family 5): each ad is a SnacTlvBlock.
 */
public interface AdvertListener extends Listener
{
	public int advertAds(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector ads);
}

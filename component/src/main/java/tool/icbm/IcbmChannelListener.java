package tool.icbm;

import java.util.EventListener;

/**
 * Receives events from IcbmChannelEvent.deliverEvent. The IN and OUT error ids reach the same
 * method.
 */
public interface IcbmChannelListener extends EventListener
{

	void receiveMessage(IcbmChannelEvent channelEv);
	// channel message to us

	void sendMessage(IcbmChannelEvent channelEv);
	// channel message from us

	void initiateMessage(IcbmChannelEvent channelEv);
	// channel message initiate from us

	void payloadError(IcbmChannelEvent channelEv);
	// channel error, unsupported payload

	void channelError(IcbmChannelEvent channelEv);
	// channel error, over rate limit

}

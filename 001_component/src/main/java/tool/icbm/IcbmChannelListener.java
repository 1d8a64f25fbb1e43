package tool.icbm;

import java.util.EventListener;

/**
 * Receives events from IcbmChannelEvent.deliverEvent. The IN and OUT error ids reach the same
 * method.
 */
public interface IcbmChannelListener extends EventListener
{

	void receiveMessage(IcbmChannelEvent aolImEv);
	// channel message to us

	void sendMessage(IcbmChannelEvent aolImEv);
	// channel message from us

	void initiateMessage(IcbmChannelEvent aolImEv);
	// channel message initiate from us

	void payloadError(IcbmChannelEvent aolImEv);
	// channel error, unsupported payload

	void channelError(IcbmChannelEvent aolImEv);
	// channel error, over rate limit

}

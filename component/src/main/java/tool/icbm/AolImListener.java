package tool.icbm;

import java.util.EventListener;

/**
 * Receives channel 1 events from AolImEvent.deliverEvent, one method per event id. The IN and OUT
 * error ids share a method.
 */
public interface AolImListener extends EventListener
{

	void receiveMessage(AolImEvent aolImEv);
	// protocol channel 1 aol im message to us

	void sendMessage(AolImEvent aolImEv);
	// protocol channel 1 aol im message from us

	void initiateMessage(AolImEvent aolImEv);
	// protocol channel 1 aol im message initiate from us

	void payloadError(AolImEvent aolImEv);
	// channel 1 error, unsupported payload

	void channelError(AolImEvent aolImEv);
	// channel 1 error, over rate limit

}

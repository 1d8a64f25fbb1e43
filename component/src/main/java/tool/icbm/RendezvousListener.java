package tool.icbm;

import java.util.EventListener;

/**
 * Receives channel 2 events from RendezvousEvent.deliverEvent. The IN and OUT error ids share a
 * method.
 */
public interface RendezvousListener extends EventListener
{

	void receiveMessage(RendezvousEvent rvEv);
	// protocol channel 2 r/v message to us

	void sendMessage(RendezvousEvent rvEv);
	// protocol channel 2 r/v message from us

	void initiateMessage(RendezvousEvent rvEv);
	// protocol channel 2 r/v message initiate from us

	void payloadError(RendezvousEvent rvEv);
	// channel 2 error, unsupported payload

	void channelError(RendezvousEvent rvEv);
	// channel 2 error, over rate limit

}

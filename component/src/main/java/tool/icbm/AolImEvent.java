/*
 * Carries an instant message text alongside the common ICBM event data and hands it to an
 * AolImListener. deliverEvent picks the listener method from the event id, so the id given at
 * construction decides which callback runs.
 */
package tool.icbm;

import java.util.EventListener;

import main.Nickname;

public class AolImEvent extends IcbmEvent
{
	private String message;

	public AolImEvent(Object source, int id, int channel, Nickname nickname)
	{
		this(source, id, channel, nickname, null, null, false);
	}

	public AolImEvent(Object source, int id, int channel, Nickname nickname, String message)
	{
		this(source, id, channel, nickname, message, null, false);
	}

	public AolImEvent(Object source, int id, int channel, Nickname nickname, String message, byte[] cookie, boolean autoResponse)
	{
		super(source, id, channel, nickname, cookie, autoResponse);
		this.message = message;
	}

	public String getMessage()
	{
		return (message);
	}

	public String toString()
	{
		return (super.toString() + "message=" + message);
	}

	public void deliverEvent(EventListener listener)
	{
		// The cast throws ClassCastException if the bus passes a listener of another type.
		AolImListener imListener = (AolImListener)listener;

		switch (id)
			{
				case INITIATE_EVENT:
					imListener.initiateMessage(this);
					break;

				case SEND_EVENT:
					imListener.sendMessage(this);
					break;


				case RECEIVE_EVENT:  // event unique
					imListener.receiveMessage(this);
					break;

				// Incoming and outgoing payload errors reach the same callback; an id outside 1100
				// to 1106 calls nothing.
				case PAYLOAD_ERROR_IN:
				case PAYLOAD_ERROR_OUT:
					imListener.payloadError(this);
					break;
				case CHANNEL_ERROR_IN:
				case CHANNEL_ERROR_OUT:
					imListener.channelError(this);
					break;
			}
	}

}

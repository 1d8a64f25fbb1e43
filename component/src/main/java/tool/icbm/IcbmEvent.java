/*
 * Base for ICBM events on the event bus: it adds a channel number, nickname, cookie and
 * auto-response flag to the source and id passed to EventBusEvent, and leaves delivery to
 * subclasses.
 */
package tool.icbm;

import java.util.EventListener;

import main.Nickname;

import util.EventBusEvent;

public abstract class IcbmEvent extends EventBusEvent
{
	/**
	 * Event ids run from 1100 to 1106; ICBM_FIRST equals INITIATE_EVENT, marking the start of the
	 * range.
	 */
	public static final int ICBM_FIRST = 1100;
	public static final int INITIATE_EVENT = 1100;  // toclient
	public static final int SEND_EVENT = 1101;      // toclient
	public static final int RECEIVE_EVENT = 1102;   // tohost : event unique
	public static final int PAYLOAD_ERROR_IN = 1103;  // unprocessed payload
	public static final int PAYLOAD_ERROR_OUT = 1104; // notify payload error
	public static final int CHANNEL_ERROR_IN = 1105;  // over rate
	public static final int CHANNEL_ERROR_OUT = 1106; // over rate

	private int channel;
	private Nickname nickname;
	private byte[] cookie;
	private boolean autoResponse;

	public IcbmEvent(Object source, int id, int channel, Nickname nickname)
	{
		this(source, id, channel, nickname, null, false);
	}

	public IcbmEvent(Object source, int id, int channel, Nickname nickname, byte[] cookie, boolean autoResponse)
	{
		super(source, id);
		this.channel = channel;
		this.nickname = nickname;
		this.cookie = cookie;
		this.autoResponse = autoResponse;
	}

	public int getChannel()
	{
		return (channel);
	}

	public Nickname getNickname()
	{
		return (nickname);
	}

	public byte[] getCookie()
	{
		return (cookie);
	}

	public boolean isAutoResponse()
	{
		return (autoResponse);
	}

	/**
	 * Each subclass casts the listener to its own listener interface and calls the method chosen
	 * by id.
	 */
	public abstract void deliverEvent(EventListener listener);
}

/*
 * Carries a raw byte payload for a channel event and routes it to an IcbmChannelListener by event
 * id, with the same switch as the other IcbmEvent subclasses in this package.
 */
package tool.icbm;

import java.util.EventListener;

import main.Nickname;

import util.JUtil;

public class IcbmChannelEvent extends IcbmEvent
{
	private byte[] data;

	/**
	 * Leaves data and cookie null and autoResponse false.
	 */
	public IcbmChannelEvent(Object source, int id, int channel, Nickname nickname)
	{
		this(source, id, channel, nickname, null, null, false);
	}

	public IcbmChannelEvent(Object source, int id, int channel, Nickname nickname, byte[] data,
	                        byte[] cookie, boolean autoResponse)
	{
		super(source, id, channel, nickname, cookie, autoResponse);
		this.data = data;
	}

	public byte[] getData()
	{
		return (data);
	}

	public String toString()
	{
		// data is shown as hex via JUtil, appended directly after the superclass text with no
		// separator.
		return (super.toString() + "data=" + JUtil.bytesToHexString(data));
	}

	public void deliverEvent(EventListener listener)
	{
		IcbmChannelListener icbmChannelListener = (IcbmChannelListener)listener;

		switch (id)
			{
				case INITIATE_EVENT:
					icbmChannelListener.initiateMessage(this);
					break;

				case SEND_EVENT:
					icbmChannelListener.sendMessage(this);
					break;


				case RECEIVE_EVENT:  // event unique
					icbmChannelListener.receiveMessage(this);
					break;

				case PAYLOAD_ERROR_IN:
				case PAYLOAD_ERROR_OUT:
					icbmChannelListener.payloadError(this);
					break;
				case CHANNEL_ERROR_IN:
				case CHANNEL_ERROR_OUT:
					icbmChannelListener.channelError(this);
					break;
			}
	}

}

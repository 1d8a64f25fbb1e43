/*
 * Extends the ICBM event with rendezvous fields: a parameter TLV, service bytes, a cancel reason,
 * a separate rendezvous cookie and a type. Unlike the other events these fields have setters and
 * package access, so the event can be built with a short constructor and filled in afterwards
 * before delivery; deliverEvent routes it to a RendezvousListener by id.
 */
package tool.icbm;

import java.util.EventListener;

import main.Nickname;

import snac.TLV;

public class RendezvousEvent extends IcbmEvent implements RendezvousConstants
{
	TLV rendezvousParams;    // body
	byte[] rendezvousService;
	int rendezvousCancelReason;
	/**
	 * Kept apart from the cookie held by IcbmEvent; the full constructor takes both.
	 */
	byte[] rendezvousCookie;
	int rendezvousType;

	/**
	 * Rendezvous fields keep Java defaults here: null references and 0 for cancel reason and type.
	 */
	public RendezvousEvent(Object source, int id, int channel, Nickname nickname)
	{
		super(source, id, channel, nickname, null, false);
	}

	/**
	 * Sets cookie and autoResponse but still leaves the rendezvous fields at their defaults.
	 */
	public RendezvousEvent(Object source, int id, int channel, Nickname nickname, byte[] cookie, boolean autoResponse)
	{
		super(source, id, channel, nickname, cookie, autoResponse);
	}

	public RendezvousEvent(Object source, int id, int channel, Nickname nickname, byte[] cookie, boolean autoResponse,
	                       TLV rendezvousParams, byte[] rendezvousService, int rendezvousCancelReason, byte[] rendezvousCookie, int rendezvousType)
	{
		super(source, id, channel, nickname, cookie, autoResponse);
		this.rendezvousParams = rendezvousParams;
		this.rendezvousService = rendezvousService;
		this.rendezvousCancelReason = rendezvousCancelReason;
		this.rendezvousCookie = rendezvousCookie;
		this.rendezvousType = rendezvousType;
	}

	public TLV getRendezvousParams()
	{
		return (rendezvousParams);
	}

	public byte[] getRendezvousService()
	{
		return (rendezvousService);
	}

	public int getRendezvousCancelReason()
	{
		return (rendezvousCancelReason);
	}

	public byte[] getRendezvousCookie()
	{
		return (rendezvousCookie);
	}

	public int getRendezvousType()
	{
		return (rendezvousType);
	}

	public void setRendezvousParams(TLV rendezvousParams)
	{
		this.rendezvousParams = rendezvousParams;
	}

	public void setRendezvousService(byte[] rendezvousService)
	{
		this.rendezvousService = rendezvousService;
	}

	public void setRendezvousCancelReason(int rendezvousCancelReason)
	{
		this.rendezvousCancelReason = rendezvousCancelReason;
	}

	public void setRendezvousCookie(byte[] rendezvousCookie)
	{
		this.rendezvousCookie = rendezvousCookie;
	}

	public void setRendezvousType(int rendezvousType)
	{
		this.rendezvousType = rendezvousType;
	}


	public void deliverEvent(EventListener listener)
	{
		// A listener of another type makes this cast throw ClassCastException.
		RendezvousListener rendezvousListener = (RendezvousListener)listener;

		switch (id)
			{
				case INITIATE_EVENT:
					rendezvousListener.initiateMessage(this);
					break;

				case SEND_EVENT:
					rendezvousListener.sendMessage(this);
					break;


				case RECEIVE_EVENT:  // event unique
					rendezvousListener.receiveMessage(this);
					break;

				// Both error directions share one callback, and ids outside the seven handled
				// constants are ignored.
				case PAYLOAD_ERROR_IN:
				case PAYLOAD_ERROR_OUT:
					rendezvousListener.payloadError(this);
					break;
				case CHANNEL_ERROR_IN:
				case CHANNEL_ERROR_OUT:
					rendezvousListener.channelError(this);
					break;
			}
	}

}

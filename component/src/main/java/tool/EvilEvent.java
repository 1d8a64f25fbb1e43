/*
 * Carries a warning request across the event bus: the target user and whether to send it
 * anonymously. Delivery hands the event to sendEvil on a listener that must be an EvilListener.
 */
package tool;

import java.util.EventListener;

import main.Nickname;

import util.EventBusEvent;

/** Asks that a warning be sent against a user, anonymously or not. */
public class EvilEvent extends EventBusEvent
{
	private Nickname remoteUser;
	private boolean anonymous;

	public EvilEvent(Object source, int id, Nickname remoteUser, boolean anonymous)
	{
		super(source, id);
		this.remoteUser = remoteUser;
		this.anonymous = anonymous;
	}

	public Nickname getRemoteUser()
	{
		return (remoteUser);
	}

	public boolean isAnonymous()
	{
		return (anonymous);
	}

	public void deliverEvent(EventListener listener)
	{
		((EvilListener)listener).sendEvil(this);
	}
}

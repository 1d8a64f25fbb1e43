/*
 * Carries the user to block across the event bus. Delivery calls block on the listener, which must
 * be a BlockListener.
 */
package tool;

import java.util.EventListener;

import main.Nickname;

import util.EventBusEvent;

/** Asks that a user be blocked. */
public class BlockEvent extends EventBusEvent
{
	private Nickname remoteUser;

	public BlockEvent(Object source, int id, Nickname remoteUser)
	{
		super(source, id);
		this.remoteUser = remoteUser;
	}

	public Nickname getRemoteUser()
	{
		return (remoteUser);
	}

	public void deliverEvent(EventListener listener)
	{
		((BlockListener)listener).block(this);
	}
}

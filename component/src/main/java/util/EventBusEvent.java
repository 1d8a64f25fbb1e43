package util;

import java.util.EventListener;
import java.util.EventObject;

/**
 * An event carried by an EventBus. The bus hands it to each listener of its class through
 * deliverEvent.
 */
public abstract class EventBusEvent extends EventObject
{
    protected int id;

    public EventBusEvent(Object source, int id)
    {
	super(source);
	this.id = id;
    }

    public int getId()
    {
	return id;
    }

    public abstract void deliverEvent(EventListener l);

    public String toString()
    {
	return getClass().getName() + "[id=" + id + ",source=" + source + "] ";
    }
}

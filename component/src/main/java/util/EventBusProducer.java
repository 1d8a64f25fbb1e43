package util;

import java.util.EventListener;

/**
 * A producer on an EventBus is told when listeners for its event class come and go.
 */
public interface EventBusProducer
{
    public void eventListenerAdded(String busName, Class eventClass, EventListener l);

    public void eventListenerRemoved(String busName, Class eventClass, EventListener l);
}

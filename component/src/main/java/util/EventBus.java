package util;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import uiutil.ErrorMgr;

/**
 * There is one dispatch thread per named bus. joinBus shares buses by name and counts members in
 * cnt. The thread keeps running while cnt is above zero.
 */
public class EventBus extends Thread
{

    String name;
    Hashtable eventListeners;
    Hashtable eventProducers;
    Vector events;
    int cnt;
    
    Vector removeVector;
    
    static Hashtable eventBuses = new Hashtable();
    
    public static String SYSTEM_BUS = "System";
    
    private static final String MODULE = "EventBus";
    
    EventBus(String name) 
    {
        super("EventBus: " + name + " Thread");
	
	this.name = name;	
        eventListeners = new Hashtable();
        eventProducers = new Hashtable();
        events = new Vector();
	cnt = 1;
	removeVector = new Vector();

	start();
    }

    // call on any thread
    public void addListenerFor(EventListener obj, Class event) 
    {
	// Only subclasses of util.EventBusEvent are accepted.
	if (! EventBusEvent.class.isAssignableFrom(event)) {
	    Log.log(MODULE, Log.ERROR, 
		    "Event bus can only only listen for events that " +
		    "implement EventBusEvent");
	    return;
	}
        // Listeners are keyed by exact event class. dispatchEvent looks up ev.getClass(), so
        // registering for a superclass does not receive subclass events.
        Vector v = (Vector) eventListeners.get(event);
        if (v == null) {
            v = new Vector();
            eventListeners.put(event, v);
        }
        v.addElement(obj);

	// Only producers already registered are told about the new listener.
	Vector producers = (Vector) eventProducers.get(event);
	if (producers != null) {
	    int cnt = producers.size();
	    for (int i = 0; i < cnt; i ++) {
		EventBusProducer prod = 
		    (EventBusProducer) producers.elementAt(i);
		prod.eventListenerAdded(name, event, obj);
	    }
	}
    }

        // call on any thread
    public void removeListenerFor(EventListener obj, Class event) 
    {
	// queued here; the bus thread performs the removal before its next dispatch
	synchronized (removeVector) {
	    removeVector.addElement(obj);
	    removeVector.addElement(event);
	}
    }

    public void addProducerFor(EventBusProducer obj, Class event) {
	Vector v = (Vector) eventProducers.get(event);
	if (v == null) {
	    v = new Vector();
	    eventProducers.put(event, v);
	}
	v.addElement(obj);
    }

    public void removeProducerFor(EventBusProducer obj, Class event) {
	Vector v = (Vector) eventProducers.get(event);
	if (v != null) {
	    v.removeElement(obj);
	}
    }

    /**
     * Events are queued in FIFO order. notifyAll wakes the bus thread blocked in getNextEvent.
     */
    public synchronized void postEvent(EventBusEvent e) 
    {
        events.addElement(e);
        notifyAll();
    }

    /**
     * Blocks until an event is queued, then takes the oldest one, so events are delivered in the
     * order they were posted.
     */
    synchronized EventBusEvent getNextEvent()
        throws InterruptedException
    {
        while (events.size() == 0) {
	    wait();
	}
        EventBusEvent e = (EventBusEvent) events.elementAt(0);
        events.removeElementAt(0);

        return e;
    }
    
    void dispatchEvent(EventBusEvent ev) {
        Class evClass = ev.getClass();
        Vector v = (Vector) eventListeners.get(evClass);
        if (v == null) {
	    Log.log(MODULE, Log.DB3, 
		    "No listeners for event class " + evClass);
            return;
        }
        int cnt = v.size();
        for (int i = 0; i < cnt; i ++) {
            EventListener o = (EventListener) v.elementAt(i);
            ev.deliverEvent(o);
        }
    }

    void removeListener(Class event, EventListener obj) {
        Vector v = (Vector) eventListeners.get(event);
        if (v == null)
            return;
        if (! v.removeElement(obj)) 
            return;

	Vector producers = (Vector) eventProducers.get(event);
	if (producers != null) {
	    int cnt = producers.size();
	    for (int i = 0; i < cnt; i ++) {
		EventBusProducer prod = 
		    (EventBusProducer) producers.elementAt(i);
		prod.eventListenerRemoved(name, event, obj);
	    }
	}	
    }

    // the main body of this thread, pull an event off the queue and
    // dispatch it to the intended listeners
    public void run() 
    {
        // cnt is tested only between events. Once the last member leaves, the thread exits after
        // the next event is handled.
        while (cnt > 0) {
            try {
                EventBusEvent e = getNextEvent();
		synchronized (removeVector) {
		    // Pending removals are stored as listener/class pairs and drained two elements at a
		    // time. This happens before each dispatch, so a removal takes effect only when another
		    // event arrives.
		    while (removeVector.size() > 0) {
			EventListener obj = 
			    (EventListener) removeVector.elementAt(0);
			Class event = 
			    (Class) removeVector.elementAt(1);
			removeVector.removeElementAt(0);
			removeVector.removeElementAt(0);
			removeListener(event, obj);
		    }
		}
                dispatchEvent(e);
            } catch (Exception e) {
                ErrorMgr.warn("EventBus",
                    "The Event Bus `" + name + "' threw an uncaught exception.\n"
                        + "This means there is a bug either in AIM or a third party module.\n"
                        + "Please submit a bug report.", e);
                e.printStackTrace();
            }
        }
        Log.log(MODULE, Log.DB1, name + " terminating.");
	// event bus is terminating
    }

    // if called, you leave the bus
    public void leaveBus(EventListener l)
    {
	// This shares the eventListeners lock with joinBus, so cnt changes do not interleave. At zero
	// the bus leaves the registry, and a later joinBus creates a new bus. The removals are queued
	// like removeListenerFor's, so a dispatch under way on the bus thread is not cut short.
	synchronized (eventListeners) {	
	    cnt --;
	    
	    Enumeration e = eventListeners.keys();
	    while (e.hasMoreElements()) {
		Class ev = (Class) e.nextElement();
		
		removeListenerFor(l, ev);
	    }
	    if (cnt == 0) {
		eventBuses.remove(name);
	    }
	}
    }

    // call this if you want to join a bus
    public static synchronized EventBus joinBus(String name) 
    {
        EventBus eb = (EventBus) eventBuses.get(name);
        if (eb == null) {
            eb = new EventBus(name);
            eventBuses.put(name, eb);
        } else {
	    synchronized (eb.eventListeners) {
		eb.cnt ++;
	    }
	}
        return eb;    
    }

    public static void main(String args[])
    {
	EventBus eb = EventBus.joinBus(EventBus.SYSTEM_BUS);
	eb.addListenerFor(null, java.awt.AWTEvent.class);
    }

}

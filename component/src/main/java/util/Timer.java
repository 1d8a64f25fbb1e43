/*
 * Runs one daemon thread per name, kept in a static table, that fires one-shot events to their
 * listeners. createEvent finds the named timer or starts one with a 100 ms tick, then queues the
 * event under that timer's monitor. run wakes each tick, moves due events out under the same
 * monitor and calls their listeners after releasing it. shutdown stops every registered thread and
 * empties the table.
 */
package util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named timer thread. Every tick it fires the events that are due, each once, on this
 * thread. createEvent on a name nobody constructed creates that timer.
 */
public class Timer extends Thread
{
    static Hashtable timers = new Hashtable();

    String name;
    int tick;
    Vector events = new Vector();
    boolean running = true;

    private static final String MODULE = "Timer";

    public Timer(String name, int tick)
    {
	super("Timer: " + name + " Thread");
	this.name = name;
	this.tick = tick;
	setDaemon(true);
	synchronized (timers) {
	    // A later Timer with a taken name is neither stored nor started.
	    if (timers.get(name) == null) {
		timers.put(name, this);
		start();
	    }
	}
    }

    public static TimerEvent createEvent(String timerName, TimerListener l, int eventId,
					 Object callback, int delay)
    {
	Timer t;
	synchronized (timers) {
	    t = (Timer) timers.get(timerName);
	    if (t == null)
		t = new Timer(timerName, 100);
	}
	TimerEvent e = new TimerEvent(t, l, eventId, callback, System.currentTimeMillis() + delay);
	synchronized (t) {
	    t.events.addElement(e);
	    // Other events wait for the next tick, so one may fire up to a tick late.
	    if (delay <= 0)
		t.notify();
	}
	return e;
    }

    public static void removeEvent(TimerEvent e)
    {
	if (e == null)
	    return;
	synchronized (e.timer) {
	    e.timer.events.removeElement(e);
	}
    }

    public static void shutdown()
    {
	synchronized (timers) {
	    Enumeration en = timers.elements();
	    while (en.hasMoreElements()) {
		Timer t = (Timer) en.nextElement();
		synchronized (t) {
		    t.running = false;
		    t.notify();
		}
	    }
	    timers.clear();
	}
    }

    public void run()
    {
	Vector due = new Vector();
	while (true) {
	    synchronized (this) {
		try {
		    wait(tick);
		} catch (InterruptedException ie) {
		}
		if (!running)
		    return;
		long now = System.currentTimeMillis();
		for (int i = 0; i < events.size(); i++) {
		    TimerEvent e = (TimerEvent) events.elementAt(i);
		    if (e.activationTime <= now) {
			due.addElement(e);
			// The decrement keeps i on the element that shifted into the freed slot.
			events.removeElementAt(i--);
		    }
		}
	    }
	    for (int i = 0; i < due.size(); i++) {
		TimerEvent e = (TimerEvent) due.elementAt(i);
		try {
		    e.listener.timerEvent(name, e.id, e.callback);
		} catch (Throwable t) {
		    // One failing listener is logged and the other due events still fire.
		    Log.log(MODULE, Log.ERROR, name + ": timer listener failed", t);
		}
	    }
	    due.removeAllElements();
	}
    }
}

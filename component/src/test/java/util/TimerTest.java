/*
 * Schedules two events on one named timer, removes the 100 ms one before it fires, and checks that
 * within 600 ms only the zero-delay event fires, once, with its id and callback.
 */
package util;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TimerTest
{
    @Test
    public void eventFiresOnceOnATimerCreatedByItsFirstUse()
	throws Exception
    {
	final Vector fired = new Vector();
	TimerListener l = new TimerListener() {
	    public void timerEvent(String timer, int id, Object callback) {
		fired.addElement(timer + " " + id + " " + callback);
	    }
	};
	Timer.removeEvent(null);
	TimerEvent removed = Timer.createEvent("Slow UI Actions", l, 2, "no", 100);
	Timer.createEvent("Slow UI Actions", l, 1, "yes", 0);
	Timer.removeEvent(removed);
	Thread.sleep(600);
	assertEquals("[Slow UI Actions 1 yes]", fired.toString());
    }
}

/*
 * Called on the timer's thread once for each due event.
 */
package util;

import java.util.EventListener;

public interface TimerListener extends EventListener
{
    public void timerEvent(String timerName, int eventId, Object callback);
}

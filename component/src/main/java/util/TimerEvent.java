package util;

/**
 * A one-shot event on a named Timer; made by Timer.createEvent and used as a handle.
 */
public class TimerEvent
{
    Timer timer;
    TimerListener listener;
    int id;
    Object callback;
    long activationTime;

    TimerEvent(Timer timer, TimerListener listener, int id, Object callback, long activationTime)
    {
	this.timer = timer;
	this.listener = listener;
	this.id = id;
	this.callback = callback;
	this.activationTime = activationTime;
    }

    public long getActivationTime()
    {
	return activationTime;
    }

    public Object getCallback()
    {
	return callback;
    }

    public String toString()
    {
	return "TimerEvent[id=" + id + ",at=" + activationTime + ",callback=" + callback + "]";
    }
}

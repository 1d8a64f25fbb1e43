package main;

/**
 * One rate class of the server: the running average of the time between requests in the class
 * and the levels at which the server warns, limits, clears and disconnects.
 */
public class Rate
{
	public int classId;
	public int window;
	public int clear;
	public int alert;
	public int limit;
	public int disconnect;
	public int rate;
	public int maxAve;
	public boolean limited;
	public long lastTime;

	/**
	 * The average as it stands at now, counting the time since the last request.
	 */
	public Rate at(long now)
	{
		Rate r = new Rate();
		r.classId = classId; r.window = window; r.clear = clear; r.alert = alert;
		r.limit = limit; r.disconnect = disconnect; r.maxAve = maxAve; r.limited = limited;
		r.lastTime = lastTime;
		r.rate = average(now);
		return r;
	}

	/**
	 * A request in this class was sent at now.
	 */
	public void sent(long now)
	{
		rate = average(now);
		lastTime = now;
	}

	private int average(long now)
	{
		if (window <= 0)
			return rate;
		long ave = ((window - 1) * (long)rate + (now - lastTime)) / window;
		return (int)Math.min(ave, maxAve);
	}
}

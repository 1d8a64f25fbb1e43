/*
 * Wraps a Rate and exposes its fields through getters. Each getter reads the held object when
 * called, so later changes to that Rate show through. Delivery calls setRate on a RateListener.
 */
package tool;

import java.util.EventListener;

import main.Rate;

import util.EventBusEvent;

/** Carries a snapshot of a server rate class. */
public class RateEvent extends EventBusEvent
{
	private Rate rate;

	public RateEvent(Object source, int id, Rate rate)
	{
		super(source, id);
		this.rate = rate;
	}

	public boolean isLimited()
	{
		return (rate.limited);
	}

	public int getDisconnect()
	{
		return (rate.disconnect);
	}

	public int getClear()
	{
		return (rate.clear);
	}

	public int getMaxAve()
	{
		return (rate.maxAve);
	}

	public int getLimit()
	{
		return (rate.limit);
	}

	public int getAlert()
	{
		return (rate.alert);
	}

	public int getRate()
	{
		return (rate.rate);
	}

	public void deliverEvent(EventListener listener)
	{
		((RateListener)listener).setRate(this);
	}
}

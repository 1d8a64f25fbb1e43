package tool.icbm;

import main.Rate;

import tool.RateEvent;

/** The send rate of the IM service, posted by IcbmTool on the System bus. */
public class IcbmRateEvent extends RateEvent
{
	public IcbmRateEvent(Object source, int id, Rate rate)
	{
		super(source, id, rate);
	}
}

package tool;

import java.util.EventListener;

/** Shows the current send rate. */
public interface RateListener extends EventListener
{
	public void setRate(RateEvent e);
}

package tool;

import java.util.EventListener;

/** Sends a warning against a user when asked to. */
public interface EvilListener extends EventListener
{
	public void sendEvil(EvilEvent e);
}

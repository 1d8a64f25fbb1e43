package tool;

import java.util.EventListener;

/** Blocks a user when asked to. */
public interface BlockListener extends EventListener
{
	public void block(BlockEvent e);
}

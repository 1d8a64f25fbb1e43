package tool;

import java.util.EventListener;

/** Told when a tool connects, disconnects, or enables or disables its UI. */
public interface ToolStatusListener extends EventListener
{
	public void connect(ToolStatusEvent e);

	public void disconnect(ToolStatusEvent e);

	public void enableUI(ToolStatusEvent e);

	public void disableUI(ToolStatusEvent e);
}

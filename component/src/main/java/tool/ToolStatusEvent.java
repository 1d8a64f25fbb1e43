/*
 * Reports a named tool's status change over the event bus. The id given to the constructor decides
 * which ToolStatusListener method deliverEvent calls.
 */
package tool;

import java.util.EventListener;

import util.EventBusEvent;

/**
 * A tool's status changed. The id tells which: 1400 connect, 1401 disconnect, 1402 enable,
 * 1403 disable.
 */
public class ToolStatusEvent extends EventBusEvent
{
	private static final int CONNECT = 1400;
	private static final int DISCONNECT = 1401;
	private static final int ENABLE = 1402;
	private static final int DISABLE = 1403;

	private String toolName;

	public ToolStatusEvent(Object source, int id, String toolName)
	{
		super(source, id);
		this.toolName = toolName;
	}

	public String getToolName()
	{
		return (toolName);
	}

	public void deliverEvent(EventListener listener)
	{
		ToolStatusListener l = (ToolStatusListener)listener;

		// An id outside 1400 to 1403 matches no case, so the listener is not called at all.
		switch (id)
			{
				case CONNECT:
					l.connect(this);
					break;

				case DISCONNECT:
					l.disconnect(this);
					break;

				case ENABLE:
					l.enableUI(this);
					break;

				case DISABLE:
					l.disableUI(this);
					break;
			}
	}
}

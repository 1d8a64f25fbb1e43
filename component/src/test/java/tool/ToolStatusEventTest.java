package tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * IcbmTool tells the IM modules of its state by event id alone.
 */
public class ToolStatusEventTest
{
	// J15 J32: connect, disconnect, enable and disable (1400-1403) reach the matching call.
	@Test
	public void idsReachTheirCalls()
	{
		final StringBuffer calls = new StringBuffer();
		ToolStatusListener l = new ToolStatusListener() {
			public void connect(ToolStatusEvent e) { calls.append("connect "); }
			public void disconnect(ToolStatusEvent e) { calls.append("disconnect "); }
			public void enableUI(ToolStatusEvent e) { calls.append("enable "); }
			public void disableUI(ToolStatusEvent e) { calls.append("disable "); }
		};
		for (int id = 1400; id <= 1403; id++)
			new ToolStatusEvent(this, id, "ICBM").deliverEvent(l);
		assertEquals("connect disconnect enable disable ", calls.toString());
	}
}

/*
 * Queues three popups whose last argument is the idle delay (3, 1 and 0), then notes when each
 * first shows as a PopupUI window, measured from start. OFrame.lastEventTime is set at the start,
 * and set again later to act as user activity. The assertions then check the order and the waits
 * against those times. The seen table is shared by every waitFor call, so a popup that appears
 * while another is awaited keeps its earliest time.
 */
package component;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JTextPane;

import org.junit.Test;

import uiutil.MediaFixture;
import uiutil.OFrame;
import uiutil.SuperLayout;

/**
 * J73's queue: a server popup waits until the user has been idle for its delay; shorter delays
 * go first, and activity puts the wait back.
 */
public class PopupCoreTest
{
	/**
	 * Maps a popup's text, found by text(), to the milliseconds after start when it was first
	 * seen.
	 */
	private Hashtable seen = new Hashtable();
	private long start;

	private static String text(Container c)
	{
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (k[i] instanceof JTextPane)
				return ((JTextPane)k[i]).getText().trim();
			if (k[i] instanceof Container && text((Container)k[i]) != null)
				return text((Container)k[i]);
		}
		return null;
	}

	/** Notes when each popup first shows, until the named one has. */
	private long waitFor(String name) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; seen.get(name) == null; Thread.sleep(50)) {
			assertTrue(name + " never shown", System.currentTimeMillis() < end);
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i] instanceof PopupUI && w[i].isShowing() && seen.get(text(w[i])) == null)
					seen.put(text(w[i]), new Long(System.currentTimeMillis() - start));
		}
		return ((Long)seen.get(name)).longValue();
	}

	@Test
	public void popupsWaitForIdleTime() throws Exception
	{
		MediaFixture.load();
		SuperLayout.setDefaultHandler(new SLCommandHandler());
		PopupCore core = new PopupCore(null, null);
		start = OFrame.lastEventTime = System.currentTimeMillis();

		core.displayPopup("three", null, 100, 50, 3);
		core.displayPopup("one", null, 100, 50, 1);
		core.displayPopup("now", null, 100, 50, 0);
		long now = waitFor("now");
		long one = waitFor("one");
		// With a delay of 1, "one" cannot show before a full second of idleness, and "now" (delay
		// 0) must not come after it.
		assertTrue("now at " + now + ", one at " + one, now <= one && one >= 1000);

		Thread.sleep(1000);
		// Resetting the last event time restarts the idle wait, so "three" must come at least
		// three seconds after this moment.
		OFrame.lastEventTime = System.currentTimeMillis();
		long active = OFrame.lastEventTime - start;
		long three = waitFor("three");
		assertTrue("active at " + active + ", three at " + three, three >= active + 3000);
	}
}

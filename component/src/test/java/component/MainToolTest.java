/*
 * Drives MainTool's news action when no News page is set, and passes once a showing window holds a
 * MultiLineLabel with the warning text. The error manager is set up and sounds are turned off
 * before the action runs. The warning may appear after the call returns, so the test polls the
 * open windows instead of checking once.
 */
package component;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import org.junit.Test;

import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.MediaFixture;
import uiutil.MultiLineLabel;

/**
 * J27 when the server named no News page: News warns instead of opening one.
 */
public class MainToolTest
{
	private static boolean shows(Container c, String text) throws Exception
	{
		// The label's text lives in its private lines array, so it is read by reflection. The
		// lines are joined with spaces so a message wrapped over several lines still matches.
		java.lang.reflect.Field lines = MultiLineLabel.class.getDeclaredField("lines");
		lines.setAccessible(true);
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (k[i] instanceof MultiLineLabel && String.join(" ", (String[])lines.get(k[i])).indexOf(text) >= 0)
				return true;
			// Recurses into nested containers, so a label at any depth is found.
			if (k[i] instanceof Container && shows((Container)k[i], text))
				return true;
		}
		return false;
	}

	@Test
	public void newsNotAvailable() throws Exception
	{
		MediaFixture.load();
		IUtil.playSounds = false;
		ErrorMgr.initErrorMgr(null, "Error", "Warning", null, Integer.MAX_VALUE);
		new MainTool(null, new Tools()).newsAction();
		// Polls every 100 ms. The assert fails only once ten seconds have passed with no warning
		// showing.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i].isShowing() && shows(w[i], "News is not currently available."))
					return;
			assertTrue("no warning", System.currentTimeMillis() < end);
		}
	}
}

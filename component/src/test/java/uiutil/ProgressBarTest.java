/*
 * Runs ProgressBar.main on a daemon thread, polls for up to five seconds for a showing frame
 * titled File Transfer, and checks that it is a DBFrame whose 250x60 bar has received at least two
 * steps.
 */
package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import org.junit.Test;

/**
 * J89: ProgressBar's main shows the bar in a frame and advances it step by step.
 */
public class ProgressBarTest {
	@Test
	public void mainShowsTheDemoAdvancing() throws Exception {
		Thread main = new Thread() {
			public void run() { ProgressBar.main(new String[0]); }
		};
		// As a daemon, the demo thread cannot keep the test VM alive.
		main.setDaemon(true);
		main.start();
		Frame frame = null;
		ProgressBar bar = null;
		// Polls every 100 ms until the frame appears and its bar has received two steps, giving up
		// after 50 tries.
		for (int i = 0; i < 50 && (bar == null || bar.received < 2); i++) {
			Thread.sleep(100);
			Frame[] all = Frame.getFrames();
			for (int j = 0; j < all.length; j++)
				if (all[j].isShowing() && all[j].getTitle().equals("File Transfer")) {
					frame = all[j];
					bar = (ProgressBar) frame.getComponent(0);
				}
		}
		try {
			assertTrue("demo not shown", frame instanceof DBFrame);
			assertEquals(250, bar.getWidth());
			assertEquals(60, bar.getHeight());
			assertTrue("bar did not advance", bar.received >= 2);
		} finally {
			// The frame is disposed even when an assertion fails.
			if (frame != null) frame.dispose();
		}
	}
}

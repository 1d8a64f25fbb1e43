package component;

import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;

import org.junit.Test;

import uiutil.MediaFixture;
import uiutil.TransparentPanel;

/** The status window as the admin and invite screens use it. */
public class StatusFrameTest
{
	// Closing the window gives up its native window and those of its parts.
	@Test
	public void closingReleasesTheWindow() throws Exception
	{
		MediaFixture.load();
		final StatusFrame f = new StatusFrame("Status");
		f.setContents(new TransparentPanel());
		EventQueue.invokeAndWait(new Runnable() {
			public void run()
			{
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(f.isDisplayable());
	}
}

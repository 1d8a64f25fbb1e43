package uiutil;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The program's top-level window. It keeps track of the window most recently brought to the
 * front, which dialogs use as their parent, and the time of the last user action. A window that
 * has no window listener of its own is disposed when its close box is clicked.
 */
public class OFrame extends Frame {
	/** Time of the last user action, in ms; the source of the idle time. */
	public static long lastEventTime = System.currentTimeMillis();
	/** Hidden owner for windows that belong to no OFrame; null without a display. */
	public static Frame defaultFrame = GraphicsEnvironment.isHeadless() ? null : new Frame();

	/** Open frames, the one most recently activated last. */
	private static Vector frames = new Vector();

	/** While true the frame is building a modal dialog and ignores key input. */
	protected boolean discardingKeyEvents;

	public OFrame() {
		this("");
	}

	public OFrame(String title) {
		super(title);
		enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
	}

	/** The showing OFrame most recently brought to the front, or null. */
	public static OFrame getTopOFrame() {
		synchronized (frames) {
			for (int i = frames.size() - 1; i >= 0; i--) {
				OFrame f = (OFrame) frames.elementAt(i);
				if (f.isShowing()) return f;
			}
		}
		return null;
	}

	public void startEventDiscarding() { discardingKeyEvents = true; }

	public void stopEventDiscarding() { discardingKeyEvents = false; }

	protected void processWindowEvent(WindowEvent e) {
		switch (e.getID()) {
		case WindowEvent.WINDOW_OPENED:
		case WindowEvent.WINDOW_ACTIVATED:
			synchronized (frames) {
				frames.removeElement(this);
				frames.addElement(this);
			}
			break;
		case WindowEvent.WINDOW_CLOSED:
			frames.removeElement(this);
			break;
		}
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING && getWindowListeners().length == 0)
			dispose();
	}
}

package uiutil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowEvent;

/**
 * A double-buffered frame: it paints through an offscreen image so lightweight children do not
 * flicker. Closing the window hides and disposes it.
 */
public class DBFrame extends Frame {
	private Image buffer;

	public DBFrame(String title) {
		super(title);
		enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
	}

	public void update(Graphics g) {
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0) return;
		if (buffer == null || buffer.getWidth(this) != d.width || buffer.getHeight(this) != d.height)
			buffer = createImage(d.width, d.height);
		Graphics bg = buffer.getGraphics();
		bg.setColor(getBackground());
		bg.fillRect(0, 0, d.width, d.height);
		bg.setClip(g.getClip());
		paint(bg);
		bg.dispose();
		g.drawImage(buffer, 0, 0, this);
	}

	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}
}

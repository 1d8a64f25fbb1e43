/*
 * Draws count round lights in a row and animates them from a daemon thread. setMode starts that
 * thread when flashing or bouncing begins and none is running; run then advances step every 200 ms
 * under the object's lock and repaints. paint works out from mode and step which lights are on.
 * The thread ends itself once the mode is no longer animated, or once the bar has been displayable
 * and then stops being so.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A row of round lights: all off, all on, all flashing, or one lit light moving back and forth.
 * The animation stops when the bar is taken off the screen or the mode changes.
 */
public class LightBar extends Component implements Runnable {
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;
	public static final int MODE_FLASH = 2;
	public static final int MODE_BOUNCE = 3;

	private int count, diameter = 8, hPad, vPad, mode = MODE_OFF, step;
	private Color color = Color.green;
	private Thread animator;

	public LightBar(int count) { this.count = count; }

	public void setLightDiameter(int d) { diameter = d; }
	public void setPads(int h, int v) { hPad = h; vPad = v; }
	public void setColor(Color c) { color = c; repaint(); }

	/**
	 * Resetting step makes flashing start in the on phase and bouncing start at the left light;
	 * the animator check runs under the lock, so only one thread is started.
	 */
	public synchronized void setMode(int mode) {
		this.mode = mode;
		step = 0;
		if ((mode == MODE_FLASH || mode == MODE_BOUNCE) && animator == null) {
			animator = new Thread(this, "LightBar");
			animator.setDaemon(true);
			animator.start();
		}
		repaint();
	}

	public void run() {
		boolean shown = false;
		while (true) {
			try { Thread.sleep(200); } catch (InterruptedException e) { }
			synchronized (this) {
				// A bar put into an animated mode before it is added to a window is not yet
				// displayable, so shown keeps the thread alive until the bar has appeared at least
				// once.
				if (isDisplayable()) shown = true;
				if ((mode != MODE_FLASH && mode != MODE_BOUNCE) || (shown && !isDisplayable())) {
					animator = null;
					return;
				}
				step++;
			}
			repaint();
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(2 * hPad + count * (diameter + 2), 2 * vPad + diameter);
	}

	public Dimension getMinimumSize() { return getPreferredSize(); }

	public void paint(Graphics g) {
		int y = (getSize().height - diameter) / 2;
		// A bounce runs over 2*count-2 steps and folds back; with count 5, step 6 gives 6, then
		// 8-6 = 2, so the order is 0 1 2 3 4 3 2 1. The max guards count 1.
		int lit = step % Math.max(1, 2 * count - 2);
		if (lit >= count) lit = 2 * count - 2 - lit;
		for (int i = 0; i < count; i++) {
			// A flashing bar is on for even steps and off for odd ones, so it toggles every 200
			// ms.
			boolean on = (mode == MODE_ON) || (mode == MODE_FLASH && step % 2 == 0)
				|| (mode == MODE_BOUNCE && i == lit);
			g.setColor(on ? color : Color.darkGray);
			g.fillOval(hPad + i * (diameter + 2), y, diameter, diameter);
		}
	}
}

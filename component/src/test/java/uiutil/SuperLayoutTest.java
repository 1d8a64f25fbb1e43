package uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

/**
 * J88: SuperLayout's own main lays out its six test frames from their constraint lines.
 */
public class SuperLayoutTest {
	@Test
	public void mainLaysOutItsTestFrames() throws Exception {
		Thread main = new Thread() {
			public void run() { SuperLayout.main(new String[0]); }
		};
		main.setDaemon(true);
		main.start();
		String[] titles = { "test1", "test2", "test3", "IM Test", "Buddy List Test", "Info Test" };
		Hashtable frames = new Hashtable();
		for (int i = 0; i < 100 && frames.size() < titles.length; i++) {
			Thread.sleep(100);
			Frame[] all = Frame.getFrames();
			for (int j = 0; j < all.length; j++)
				if (all[j].isShowing()) frames.put(all[j].getTitle(), all[j]);
		}
		try {
			for (int i = 0; i < titles.length; i++) {
				Frame f = (Frame) frames.get(titles[i]);
				assertTrue(titles[i] + " not shown", f != null);
				Component[] c = f.getComponents();
				for (int j = 0; j < c.length; j++) {
					Rectangle b = c[j].getBounds();
					assertTrue(titles[i] + ": " + c[j] + " not laid out",
						b.width > 0 && b.height > 0 && b.x >= 0 && b.y >= 0
						&& b.x + b.width <= f.getWidth() && b.y + b.height <= f.getHeight());
				}
			}
			// test3: "Middle2 west=Middle1" puts Middle2 5 pixels right of Middle1, below Top
			Component[] c = ((Frame) frames.get("test3")).getComponents();
			assertTrue(c[2].getX() == c[1].getX() + c[1].getWidth() + 5);
			assertTrue(c[1].getY() == c[0].getY() + c[0].getHeight() + 5);
		} finally {
			Object[] f = frames.values().toArray();
			for (int i = 0; i < f.length; i++) ((Frame) f[i]).dispose();
		}
	}

	/** A BETWEEN side that starts at another component centres in the span after that component. */
	@Test
	public void betweenCentresInTheSpanAfterAComponent() {
		Panel p = new Panel();
		SuperLayout lay = new SuperLayout();
		p.setLayout(lay);
		Canvas left = new Canvas(), mid = new Canvas();
		left.setPreferredSize(new Dimension(100, 20));
		mid.setPreferredSize(new Dimension(50, 20));
		p.add("Left", left);
		p.add("Mid", mid);
		lay.setInput(new BufferedReader(new StringReader("Left north=SIDE west=SIDE offset=0\n"
			+ "Mid north=SIDE west=Left westoffset=BETWEEN east=SIDE\n")));
		p.setSize(300, 40);
		lay.preferredLayoutSize(p);
		lay.layoutContainer(p);
		// the span runs from Left's east (100) to the container's east (300)
		assertEquals(175, mid.getX());
	}
}

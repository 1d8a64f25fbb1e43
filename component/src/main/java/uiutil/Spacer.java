package uiutil;

import java.awt.Component;
import java.awt.Dimension;

/**
 * An invisible lightweight gap of fixed size, 10 by 10 unless given.
 */
public class Spacer extends Component {
	private Dimension size;

	public Spacer() { this(10, 10); }
	public Spacer(int size) { this(size, size); }
	public Spacer(int w, int h) { size = new Dimension(w, h); }

	public Dimension getPreferredSize() { return new Dimension(size); }
	public Dimension getMinimumSize() { return new Dimension(size); }
}

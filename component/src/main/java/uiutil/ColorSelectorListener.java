package uiutil;

import java.awt.Color;

/**
 * Gets the colour picked in a ColorSelector. source is the object given to the selector, or null.
 */
public interface ColorSelectorListener {
	public void setColor(Object source, boolean isForeground, Color color);
}

package uiutil;

/**
 * Told when the user has edited a property sheet or list.
 */
public interface ChangeListener {
	public void setChanged(boolean changed);
}

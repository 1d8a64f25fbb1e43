package component;

/**
 * Told when the setup window is gone, so a new one can be opened.
 */
public interface SetupListener {
	public void setupDisposed();
}

package uiutil;

/**
 * Told to end the program, either normally or with a reason code.
 */
public interface ShutdownListener {
	public void shutdown();
	public void shutdown(int reason);
}

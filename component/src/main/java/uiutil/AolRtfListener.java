package uiutil;

/**
 * Told by a rich text area when Enter asks to send, and when the style at the caret changes.
 */
public interface AolRtfListener {
	public void sendKeyPressed();
	public void styleUpdate();
}

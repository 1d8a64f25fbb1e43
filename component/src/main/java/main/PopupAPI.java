package main;

/**
 * Shows the popup messages the server sends.
 */
public interface PopupAPI extends UIAPI
{
	public void displayPopup(String data, String url, int widthHint, int heightHint, int delaySecs);
}

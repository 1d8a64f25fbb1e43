package main;

import component.Tool;

/**
 * The calls every core makes on the tool that shows its service to the user.
 */
public interface UIAPI extends Tool
{
	public void updateUserInfo(Nickname info);

	public void updateUserEvil(String nickname, int evil);

	public void updateRate();

	public void setEnabled(boolean enable);

	/**
	 * The service's connection is up.
	 */
	public void connect();

	/**
	 * The service's connection is gone, or could not be had.
	 */
	public void disconnect();
}

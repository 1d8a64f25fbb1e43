package main;

/**
 * The main window's part of the basic online service.
 */
public interface MainAPI extends UIAPI
{
	/**
	 * The local user was warned; warner is null for an anonymous warning.
	 */
	public void setLocalUserEvil(int evil, Nickname warner);

	public void setTopOfTheWorld(String url);
}

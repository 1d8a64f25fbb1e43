package main;

/**
 * The window or console that takes the name and password and shows how the sign-on goes.
 */
public interface LoginAPI
{
	public void startLogin();

	/**
	 * state is one of LoginCore's WARNING ... CONNECTED.
	 */
	public void update(int state, String msg);

	public void setNameAndPassword(String name, String password);

	public void shutdown();
}

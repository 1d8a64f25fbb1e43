package main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import util.JUtil;
import util.KeyBindings;

/**
 * The console login: takes the name and password saved in the config, or asks for them on the
 * console, and prints how the sign-on goes.
 */
class CLILogin implements LoginAPI
{
	private LoginCore core;
	private String nickname;
	private String password;

	/**
	 * initialMessage is printed at once when given (e.g. why the last connection was lost).
	 */
	CLILogin(LoginCore core, String initialMessage)
	{
		this.core = core;
		KeyBindings config = Oscar.config.getKeyBindingsOrAdd(LoginCore.LOGIN_KEY);
		nickname = config.getValue(LoginCore.NICKNAME_KEY);
		password = JUtil.getPassword(config, LoginCore.PASSWORD_KEY);
		if (initialMessage != null)
			System.out.println(initialMessage);
	}

	public void startLogin()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			if (nickname == null || nickname.length() == 0) {
				System.out.print("Screen name: ");
				System.out.flush();
				nickname = in.readLine();
			}
			if (password == null || password.length() == 0) {
				System.out.print("Password: ");
				System.out.flush();
				password = in.readLine();
			}
		} catch (IOException e) {
			System.out.println("Can't read the console: " + e.getMessage());
		}
		if (Oscar.validateNickname(nickname) == null || !Oscar.validatePassword(password)) {
			System.out.println("The screen name or password is not valid");
			nickname = null;
			password = null;
			return;
		}
		core.doLogin(nickname, password);
	}

	public void update(int state, String msg)
	{
		if (msg != null && msg.length() > 0)
			System.out.println(msg);
	}

	public void setNameAndPassword(String name, String password)
	{
		if (name != null)
			nickname = name;
		if (password != null)
			this.password = password;
	}

	public void shutdown()
	{
	}
}

package main;

/**
 * What a core hands a request to get back with its reply, error or timeout: who it was for,
 * whether it runs in the background (no dialogs), whether a reply is expected, the SNAC sent,
 * what was being done (for messages) and the caller's own data.
 */
public class CallbackData
{
	public String to;
	public boolean background;
	public boolean responseExpected;
	public int family;
	public int subType;
	public String action;
	public Object data;

	public CallbackData(String to, boolean background, boolean responseExpected,
						int family, int subType, String action, Object data)
	{
		this.to = to;
		this.background = background;
		this.responseExpected = responseExpected;
		this.family = family;
		this.subType = subType;
		this.action = action;
		this.data = data;
	}
}

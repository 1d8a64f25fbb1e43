package main;

import uiutil.IUtil;

/**
 * What the client asks of the machine it runs on.
 */
public class NativeMethods
{
	/**
	 * Seconds since the user last used the client's windows.
	 */
	public static int getIdleTime()
	{
		return IUtil.getIdleTime();
	}
}

package main;

import snac.Listener;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.UrlViewer;

import util.Log;

/**
 * Base of the cores that own a service connection: the SNAC error texts, the check that a host
 * serves a core's families, and the warning a failed request shows.
 */
public abstract class SnacConnectionHandler implements Listener, ChoiceListener
{
	private static final String MODULE = "SnacConnection";
	private static final int MORE_INFO_CHOICE = 1;

	/** Indexed by the SnacConstants SNAC_ERR_* codes. */
	static String[] generalErrors = {
		null,
		"invalid request",
		"rate to host exceeded",
		"rate to client exceeded",
		"not logged on",
		"service unavailable",
		"service not defined",
		"obsolete request",
		"not supported by host",
		"not supported by client",
		"refused by client",
		"reply too big",
		"responses lost",
		"request denied",
		"bad request data",
		"insufficient rights",
		"in local permit/deny list",
		"sender too evil",
		"receiver too evil",
		"user temporarily unavailable",
		"no match",
		"list overflow",
		"request ambiguous",
		"queue full",
		"not while on that service"
	};

	protected String lookup(String[] table, int code)
	{
		if (code > 0 && code < table.length && table[code] != null)
			return table[code];
		return "unknown error " + code;
	}

	/**
	 * Tells the user a request failed, offering the url when there is one. Background requests are
	 * only logged.
	 */
	protected void warn(Object callbackData, String reason, String url)
	{
		String msg = reason;
		boolean background = false;
		if (callbackData instanceof CallbackData)
		{
			CallbackData cd = (CallbackData) callbackData;
			msg = "Unable to " + cd.action + ": " + reason;
			background = cd.background;
		}
		Log.log(MODULE, Log.INFO, msg + (url != null ? " " + url : ""));
		if (!background)
			ChoiceUI.newChoiceUI(this, MORE_INFO_CHOICE, url, Oscar.FULL_NAME, msg, "OK",
								 url != null ? "More Info" : null, null, Oscar.WARNING_SOUND);
	}

	public void choiceMade(int menu, int choice, Object value)
	{
		if (menu == MORE_INFO_CHOICE && choice == 1 && value != null)
			new UrlViewer((String) value);
	}

	/**
	 * Greater than 0 when the host serves every family in mine.
	 */
	protected int compareGroups(int[] hostFamilies, int[] myFamilies)
	{
		for (int i = 0; i < myFamilies.length; i++)
		{
			boolean found = false;
			for (int j = 0; j < hostFamilies.length; j++)
				if (hostFamilies[j] == myFamilies[i])
					found = true;
			if (!found)
				return 0;
		}
		return 1;
	}
}

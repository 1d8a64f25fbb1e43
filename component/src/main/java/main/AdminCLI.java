/*
 * Implements AdminAPI by printing each admin result and enabled, connect and disconnect call to
 * standard output; it keeps no state and ignores the core passed to registerCore. The other UIAPI
 * hooks do nothing or return fixed values: id and version 1, no configuration folders or property
 * sheet, and initiate always succeeds. It registers under its own module name but reports the
 * tool.admin UI pack name.
 */
package main;

import component.FolderInfo;
import component.SetupUI;

import java.util.Vector;

import uiutil.PropertySheet;

import util.KeyBindings;

class AdminCLI implements AdminAPI
{
	public static final String MODULE_NAME = "tool.admincli";
	/**
	 * Differs from MODULE_NAME: the pack named here is tool.admin.
	 */
	private static final String[] UIPACK_NAMES = { "tool.admin" };
	private static final String DISPLAY_NAME = "Admin CLIUI";

	public void setNickname(String nick)
	{
		System.out.println("nickname is " + nick);
	}

	public void setEmailAddress(String e)
	{
		System.out.println("email is " + e);
	}

	public void setRegistrationStatus(int r)
	{
		System.out.println("regstatus is " + r);
	}

	public void adminInfoError(int reqType, String msg, String errURL)
	{
		// Concatenating a null msg or errURL prints the text null.
		System.out.println("adminInfoError "  + reqType + " " + msg + " " + errURL);
	}

	public void changeSuccessful(int reqType)
	{
		System.out.println("changeSuccessful " + reqType);
	}

	public void changeFailed(int reqType, String msg, String errURL)
	{
		System.out.println("changeFailed " + reqType + " " + msg + " " + errURL);
	}

	public void accountConfirmationSent(boolean needed)
	{
		System.out.println("account confirmation " + needed);
	}

	public void accountDeletionFailed()
	{
		System.out.println("account deletion failed");
	}

	public void registerCore(AdminCore core)
	{
	}

	//
	// UIAPI
	//
	public void updateUserInfo(Nickname info)
	{
	}

	public void updateUserEvil(String sn, int evil)
	{
	}

	public void updateRate()
	{
	}

	public void setEnabled(boolean enable)
	{
		System.out.println("enabled " + enable);
	}

	public void connect()
	{
		System.out.println("connect");
	}

	public void disconnect()
	{
		System.out.println("disconnect");
	}

	public int id()
	{
		// Fixed value; AdCore's id also returns 1.
		return 1;
	}

	public int version()
	{
		return 1;
	}

	public FolderInfo [] configure(SetupUI setup)
	{
		return null;
	}

	public PropertySheet getPropertySheet(FolderInfo kid, SetupUI setup)
	{
		return null;
	}

	public void exportProperties(KeyBindings toBindings, KeyBindings propBindings)
	{
	}

	public void importProperties(KeyBindings fromBindings, KeyBindings onlineStruct, KeyBindings extraBindings,
								 boolean firstTime)
	{
	}

	public boolean initiate(Vector broArgs, KeyBindings props)
	{
		return true;
	}

	public void shutdown()
	{
	}

	public String toString()
	{
		// Reports the runtime class name, so a subclass prints its own name.
		return getClass().getName();
	}

	public String getModuleName()
	{
		return MODULE_NAME;
	}

	public String getDisplayName()
	{
		return DISPLAY_NAME;
	}

	public String[] getUIPackNames()
	{
		return UIPACK_NAMES;
	}
}

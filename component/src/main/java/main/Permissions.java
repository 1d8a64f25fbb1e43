package main;

import java.util.Vector;

/**
 * Who may see the local user. isPermit with no names blocks everyone; !isPermit with no names
 * allows everyone. The four flags say which classes of user are allowed.
 */
public class Permissions
{
	public boolean isPermit;
	public Vector names;
	public boolean permitAOLUser;
	public boolean permitOscarPayUser;
	public boolean permitOscarFreeUser;
	public boolean permitDT;
}

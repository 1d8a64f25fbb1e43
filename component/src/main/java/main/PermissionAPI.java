package main;

/**
 * Who may see the local user, and what of the local user others may see.
 */
public interface PermissionAPI extends UIAPI
{
	public int getMaxPermits();

	public int getMaxDenies();

	public boolean getPublishIdleTime();

	public boolean getPublishMemberSince();

	public Permissions getPermissions();

	public void setMaxPermitDeny(int maxPermits, int maxDenies);

	/**
	 * Sends the allow or block list to the server.
	 */
	public void sendPermissions(Permissions permissions);

	/**
	 * Sends the idle time and member-since publishing flags to the server.
	 */
	public void sendPrivacy();

	public int setPermissions(Permissions permissions);
}

package main;

/**
 * The buddy list service.
 */
public interface BuddyAPI extends UIAPI
{
	public void buddiesArrived(Nickname[] buddies);

	public void buddiesDeparted(Nickname[] buddies);

	/**
	 * All buddy names, uploaded at sign-on.
	 */
	public String[] getBuddyList();

	public void setMaxBuddies(int maxBuddies);
}

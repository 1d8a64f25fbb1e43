package component;

import java.util.Vector;

/**
 * One named group of the buddy list. The users are shared with BuddyCore, so a buddy kept in two
 * groups is one User.
 */
public class BuddyList {
public Vector
	users = new Vector();
private String
	name;
public BuddyList(String name) {
	this.name = name;
}
public String name() {
	return name;
}
/**
 * The number of users in this group who are online, for the "online/total" count.
 */
public int onlineCount() {
	int count = 0;
	for(int i = 0; i < users.size(); i++)
		if(((User)users.elementAt(i)).status == User.ONLINE)
			count++;
	return count;
}
}

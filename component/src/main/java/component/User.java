/*
 * Holds one user's presence status and account details as public fields. The constructor,
 * markAdded, markDeleted and setStatus all set the changed flag, so callers can pick out entries
 * that were updated. The constructor and markAdded also stamp logTime. toUsers builds fresh
 * entries from a Vector of names.
 */
package component;

import java.util.Vector;

import main.Nickname;

import util.KeyBindings;

public class User {
public static final int
	OFFLINE = 0,
	ONLINE = 1,
	ADDED = 2,
	DELETED = 3;
/**
 * UNKNOWN_VALUE (-1) marks userClass, evil and memberSince as not yet known.
 */
public static final int
	UNREGISTERED = 0,
	OSCAR_FREE = 1,
	OSCAR_PAY = 2,
	AOL = 3,
	ADMINISTRATOR = 4,
	TOTAL_CLASSES = 5,
	UNKNOWN_VALUE = -1;
public boolean
	changed;
public int
	evil,
	status,
	userClass;
public KeyBindings
	attributes;
public long
	idle,
	logTime,
	memberSince,
	signon;
public String
	name;
public User(String name) {
	// initialize
	changed = true;
	status = ADDED;
	userClass = UNKNOWN_VALUE;
	evil = UNKNOWN_VALUE;
	memberSince = UNKNOWN_VALUE;
	this.name = name;
	logTime = System.currentTimeMillis();
}
public String getMemberSinceAsString() {
	return Nickname.getMemberSinceAsString(memberSince);
}
public void markAdded() {
	changed = true;
	status = ADDED;
	logTime = System.currentTimeMillis();
}
/**
 * Unlike markAdded, this leaves logTime unchanged.
 */
public void markDeleted() {
	changed = true;
	status = DELETED;
}
public String name() {
	// The name field keeps its raw form, and only this accessor returns the normalized one.
	return Nickname.normalize(name);
}
public void setStatus(int status) {
	changed = true;
	this.status = status;
}
public String toString() {
	String data = new String(name + " ");
	switch(status) {
	case OFFLINE:
		data += "offline ";
		break;
	case ONLINE:
		data += "online ";
		break;
	case ADDED:
		data += "added ";
		break;
	case DELETED:
		data += "deleted ";
		break;
	default:
		data += "nostate ";
	}
	switch(userClass) {
	case UNREGISTERED:
		data += "unregistered ";
		break;
	case OSCAR_FREE:
		data += "oscar free";
		break;
	case OSCAR_PAY:
		data += "oscar pay";
		break;
	case AOL:
		data += "aol ";
		break;
	case ADMINISTRATOR:
		data += "administrator ";
		break;
	default:
		data += "noclass ";
	}
	data += "warnings(" + evil + ") ";
	data += "idle(" + idle + ") ";
	// Prints "unchanged" when the flag is clear and "changed" otherwise.
	if(changed == false)
		data += "un";
	data += "changed ";
	data += logTime + " ";
	data += attributes;
	return data;
}
public static User[] toUsers(Vector vv) {
	// Returns null rather than an empty array for a null or empty Vector. Each element must be a
	// String, or the cast throws. For example, two names give an array of two entries, each with
	// status ADDED and changed set to true.
	User[] users = null;
	if(vv != null && vv.size() > 0) {
		int n = vv.size();
		users = new User[n];
		for(int i = 0; i < n; i++)
			users[i] = new User((String)vv.elementAt(i));
	}
	return users;
}
}

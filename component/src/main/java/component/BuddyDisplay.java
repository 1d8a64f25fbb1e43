/*
 * Shows buddy lists as a two-level ImageTree. Each list is a top-level node keyed by its list name
 * and displayed as "name online/total". Each buddy is a child node keyed by its normalized screen
 * name, holding icon-and-text vectors for the normal and selected states. Add, update, rename and
 * delete calls find nodes by these keys and rebuild the display vectors from the User and the
 * BuddyCore flags. Selecting a node either toggles a group or passes a buddy's nickname to the
 * main tool's message action; a right-button press shows a popup of the buddy's details, and any
 * release hides it.
 */
package component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import main.Nickname;
import main.Oscar;

import uiutil.ImageTree;
import uiutil.Popup;
import uiutil.TreeNode;

import util.JUtil;

class BuddyDisplay extends ImageTree implements ItemListener, MouseListener {

	// Offset applied to display list before text. Allows some
	// extra space so text does not appear smashed against left border.
	private final String displayPrefix = " ";

	/**
	 * Indexed by userClass + 1 for the normal icon and userClass + 6 for the selected one; slot 0
	 * is used in both states when class icons are turned off.
	 */
	private Image[] classIcons;
	/**
	 * Slots 0 and 2 hold the normal and selected icons for login status 1, and slots 1 and 3 those
	 * for offline status -1.
	 */
	private Image[] logIcons;

	private BuddyCore core;

	/**
	 * Popup text built by updatedPopup and passed to Popup by the mouse press and release
	 * handlers; it keeps the last text built.
	 */
	private String text;
	private Point loc;
	/**
	 * Recomputed in addNotify as the larger of the mini icon size and the font's line height.
	 */
	private int nodeHeight = 12;

	/**
	 * Registers itself on its own tree, so selections reach itemStateChanged and presses reach
	 * mousePressed.
	 */
	public BuddyDisplay(BuddyCore core, int isList, Image[] classIcons, Image[] logIcons) {
		setMinHeight(Oscar.images.MINI_ICON_SIZE);

		this.core = core;
		this.classIcons = classIcons;
		this.logIcons = logIcons;

		super.addItemListener(this);
		super.addMouseListener(this);
	}

	// ImageTree View Manipulations

	public void addBuddyList(String buddyListName, int onlineCount, int buddyCount) {
		// An existing list is left untouched, so repeating the call neither duplicates the group
		// nor refreshes its count; updateBuddyListCount does that.
		if (get(buddyListName) == null) {
			String displayName = displayNameFromListName(buddyListName, onlineCount, buddyCount);
			add(new TreeNode(buddyListName, makeItem(displayName)));
		}
	}

	public boolean addBuddy(String buddyListName, User user, int loginStatus) {
		// Add a buddy with the specified screenname to the GUI.
		// If the buddy is already in the list, it is not added and the method
		// returns false; otherwise, it returns true. A missing list is created.
		String screenname = Nickname.normalize(user.name);
		TreeNode list = get(buddyListName);
		// Looked up before list is checked for null; the result is used only on the branch where
		// list exists.
		TreeNode buddy = get(list, screenname);

		if (list != null) {
			if (buddy == null) {
				String text = displayNameFromNickname(user.name, loginStatus);
				add(list, new TreeNode(screenname, makeItem(user, loginStatus, text, this),
						makeItemSelected(user, loginStatus, text, this)));
			} else {
				return false;
			}
		} else {
			// A list created here shows 1/1 for its single buddy, whatever loginStatus is, until
			// updateBuddyListCount sets real counts.
			String displayName = displayNameFromListName(buddyListName, 1, 1);
			TreeNode newList = new TreeNode(buddyListName, makeItem(displayName));
			add(newList);

			String text = displayNameFromNickname(user.name, loginStatus);
			add(newList, new TreeNode(screenname, makeItem(user, loginStatus, text, this),
					makeItemSelected(user, loginStatus, text, this)));
		}
		return true;
	}

	/**
	 * Looks the buddy up by normalized name only, so buddyListId plays no part; returns the node's
	 * index from getIndex, or -1 when no node has that name.
	 */
	public int displayed(int buddyListId, String nickname) {
		TreeNode buddy = get(Nickname.normalize(nickname));
		if (buddy == null) {
			return -1;
		} else {
			return getIndex(buddy);
		}
	}

	public boolean deleteBuddy(String buddyListName, String nickname) {
		// Delete a buddy with the specified nickname from the GUI.
		// If the nickname specified does not actually refer to a buddy (from the
		// user's perspective, this should never occur), then the method returns
		// false; otherwise, true is returned.
		int itemCount = getCount();
		delete(buddyListName, Nickname.normalize(nickname));
		// Success is judged by the tree's item count dropping, so a delete that removes nothing
		// returns false.
		if (getCount() >= itemCount) {
			return false;
		}
		return true;
	}

	public boolean deleteBuddyList(String buddyListName) {
		// Delete a buddy list with the specified name from the GUI.
		TreeNode list = get(buddyListName);
		if (list != null) {
			delete(list);
			return true;
		}
		return false;
	}

	// Formatting Routines

	private final String displayNameFromListName(String listName, int onlineCount, int buddyCount) {
		// For list "Family" with 2 of 5 online this gives "Family 2/5"; listNamesMatch relies on
		// the last space and itemStateChanged on the slash in this form. A null name becomes
		// "null" through String.valueOf.
		return new StringBuffer(String.valueOf(listName)).append(" ").append(onlineCount).append("/").append(
				buddyCount).toString();
	}

	private String displayNameFromNickname(String nickname, int loginStatus) {
		// Every status takes the default branch, giving the prefix plus the nickname, e.g. " Bob".
		switch (loginStatus) {
		default:
			return new StringBuffer(displayPrefix).append(nickname).toString();
		}
	}

	private String displayNameToNickname(String displayName) {
		String nickname = null;
		if (displayName != null && displayName.startsWith(displayPrefix)) {
			int length = displayName.length();
			int offset = displayPrefix.length();

			// Checks for a postscript attached to the end of the nickname and
			// strips it off; otherwise the rest of the display name is returned.
			char lastChar = displayName.charAt(length - 1);
			// Examples: " Bob*" gives "Bob", " (Bob)" gives "Bob" by dropping one character after
			// the prefix and the closing bracket, and " Bob" gives "Bob". A display without the
			// leading space yields null.
			if (lastChar == '*') {
				// Found offline postscript (nickname + "*").
				nickname = displayName.substring(offset, length - 1);
			} else if (lastChar == ')') {
				nickname = displayName.substring(offset + 1, length - 1);
			} else {
				// Did not find postscript.
				nickname = displayName.substring(displayPrefix.length());
			}
		}
		return nickname;
	}

	public String getSelectedNickname() {
		// For a buddy the first string is the display text after the icon; a group's text normally
		// lacks the leading space, so a selected group maps to null.
		TreeNode selectedNode = getSelectedNode();
		if (selectedNode != null) {
			String displayName = selectedNode.getFirstString();
			if (displayName != null) {
				return displayNameToNickname(displayName);
			}
		}
		return null;
	}

	public boolean buddyNamesMatch(String fullDisplayName, String nickname) {
		boolean eq = false;
		// Both sides go through Nickname.normalize, so differences that normalization removes do
		// not matter; a display name without the prefix never matches.
		String partialDisplayName = displayNameToNickname(fullDisplayName);
		if (partialDisplayName != null
				&& Nickname.normalize(nickname).equals(Nickname.normalize(partialDisplayName))) {
			eq = true;
		}
		return eq;
	}

	public boolean isDim(String listName, String buddyName) {
		// The stored key is the normalized name, so the lookup has to normalize too; a missing
		// list or buddy reports not dim.
		buddyName = Nickname.normalize(buddyName);
		TreeNode list = get(listName);
		TreeNode buddy = get(list, buddyName);

		if (buddy != null) {
			return buddy.isDim();
		}
		return false;
	}

	public boolean listNamesMatch(String fullDisplayName, String listName) {
		// Cuts the display at its last space, dropping the count: "My Friends 3/7" gives "My
		// Friends". A display with no space makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		return listName.equals(fullDisplayName.substring(0, fullDisplayName.lastIndexOf(' ')));
	}

	/**
	 * Group contents are a one-element vector holding only the display text.
	 */
	private final Vector makeItem(String name) {
		Vector item = new Vector(1);
		item.addElement(name);
		return item;
	}

	/**
	 * Builds a row as a status or class icon, then the display text, then optional warning, idle
	 * and signon entries, each gated by a BuddyCore flag. Offline rows (status -1) stop after the
	 * text.
	 */
	private Vector makeItem(User user, int loginStatus, String nicknameDisplay, Component display) {
		Vector item = new Vector(5);

		switch (loginStatus) {
		case -1:
			item.addElement(logIcons[1]);
			break;
		case 1:
			item.addElement(logIcons[0]);
			break;
		default:
			if (core.getValue(BuddyCore.SHOW_CLASS, true)) {
				// The +1 offset keeps slot 0 for the hidden-class icon, e.g. userClass 0 uses
				// classIcons[1] and userClass 2 uses classIcons[3].
				item.addElement(classIcons[user.userClass + 1]);
			} else {
				item.addElement(classIcons[0]);
			}
		}

		item.addElement(nicknameDisplay);

		if (loginStatus != -1) {
			if (core.getValue(BuddyCore.SHOW_EVIL, false)) {
				item.addElement(Oscar.images.evilIcon(user.evil, display, true));
			}
			if (core.getValue(BuddyCore.SHOW_IDLE_TIME, false)) {
				item.addElement(Oscar.images.idleIcon((int) user.idle, display, true));
			}
			if (core.getValue(BuddyCore.SHOW_SIGNON_TIME, false)) {
				item.addElement(JUtil.shortDate(user.signon));
			}
		}

		return item;
	}

	/**
	 * Selected variant of makeItem. Class icons for the selected state sit 5 slots after the
	 * normal ones; offline uses logIcons[3] and status 1 logIcons[2].
	 */
	private Vector makeItemSelected(User user, int loginStatus, String nicknameDisplay,
			Component display) {
		Vector item = new Vector(5);

		switch (loginStatus) {
		case -1:
			item.addElement(logIcons[3]);
			break;
		case 1:
			item.addElement(logIcons[2]);
			break;
		default:
			if (core.getValue(BuddyCore.SHOW_CLASS, true)) {
				// Same offset plus 5 for the selected set, e.g. userClass 0 uses classIcons[6].
				item.addElement(classIcons[user.userClass + 1 + 5]);
			} else {
				item.addElement(classIcons[0]);
			}
		}

		item.addElement(nicknameDisplay);

		if (loginStatus != -1) {
			if (core.getValue(BuddyCore.SHOW_EVIL, false)) {
				// Passes false here where makeItem passes true, so the normal and selected rows
				// get different icon variants.
				item.addElement(Oscar.images.evilIcon(user.evil, display, false));
			}
			if (core.getValue(BuddyCore.SHOW_IDLE_TIME, false)) {
				item.addElement(Oscar.images.idleIcon((int) user.idle, display, false));
			}
			if (core.getValue(BuddyCore.SHOW_SIGNON_TIME, false)) {
				item.addElement(JUtil.shortDate(user.signon));
			}
		}

		return item;
	}

	/**
	 * Drops the icons, core and screen location when the component leaves its parent; row building
	 * and popups read core, so they cannot run after this.
	 */
	public void removeNotify() {
		classIcons = null;
		logIcons = null;
		core = null;
		loc = null;
		super.removeNotify();
	}

	public void renameBuddyList(String oldListName, String newListName, int onlineCount,
			int buddyCount) {
		if (oldListName == null || newListName == null) {
			return;
		}
		TreeNode list = get(oldListName);
		if (list != null) {
			String displayName = displayNameFromListName(newListName, onlineCount, buddyCount);
			// Both the lookup key and the shown text change, so later calls must use newListName
			// to find this group.
			list.setName(newListName);
			list.setContents(makeItem(displayName));
			redrawItems();
		}
	}

	/**
	 * Returns the buddy's new normal-state contents, or null when the list or buddy is absent. The
	 * tree is redrawn even when the buddy is missing, but not when the list is.
	 */
	public Vector updateBuddy(String buddyListName, User user, int loginStatus) {
		Vector item = null;

		String screenname = Nickname.normalize(user.name);
		TreeNode list = get(buddyListName);
		if (list == null) {
			return null;
		}
		TreeNode buddy = get(list, screenname);

		if (buddy != null) {
			String text = displayNameFromNickname(user.name, loginStatus);

			buddy.setContents(makeItem(user, loginStatus, text, this), makeItemSelected(user,
					loginStatus, text, this));
			// Offline buddies (status -1) are marked dim, which isDim later reports.
			buddy.setDim(loginStatus == -1);
			item = buddy.getItems();
		}

		redrawItems();
		return item;
	}

	/**
	 * Replaces the group's text and redraws when the group exists; otherwise it creates the group
	 * with these counts.
	 */
	public void updateBuddyListCount(String listName, int onlineCount, int buddyCount) {
		TreeNode list = get(listName);
		String displayName = displayNameFromListName(listName, onlineCount, buddyCount);
		if (list != null) {
			list.setContents(makeItem(displayName));
			redrawItems();
		} else {
			add(new TreeNode(listName, makeItem(displayName)));
		}
	}

	public void addNotify() {
		// Measured after super.addNotify so the metrics come from the displayed component; a null
		// result keeps the previous height.
		super.addNotify();
		FontMetrics fm;
		fm = getFontMetrics(getFont());
		if (fm != null) {
			nodeHeight = Math.max(Oscar.images.MINI_ICON_SIZE, fm.getHeight());
		}
	}

	/**
	 * Fills text and returns true only when a node is selected and core knows that buddy. The
	 * node's name is the normalized screen name, which is the key passed to core.getBuddy.
	 */
	private boolean updatedPopup() {
		// Pop up some details about the user moused-over.
		TreeNode selectedNode = getSelectedNode();
		String nickname = selectedNode != null ? selectedNode.getName() : null;
		if (nickname == null) {
			return false;
		}

		User buddy = core.getBuddy(nickname);
		if (buddy == null) {
			return false;
		}

		String display = selectedNode.getFirstString();
		// substring(1) drops the one-space prefix; the line holding a single space separates the
		// name from the details, e.g. "Bob\n \nWarnings:0\n...".
		text = (display != null ? display.substring(1) : nickname) + "\n" + " " + "\n";

		// Class and warning lines appear only for non-negative values; the label index uses the
		// same +1 offset as the class icons.
		if (buddy.userClass >= 0) {
			text = text.concat("User class:" + Oscar.images.CLASS_ICON_LABELS[buddy.userClass + 1]
					+ "\n");
		}

		if (buddy.evil >= 0) {
			text = text.concat("Warnings:" + buddy.evil + "\n");
		}

		String memberSince = buddy.getMemberSinceAsString();
		if (memberSince != null) {
			text = text.concat("Member since:" + memberSince + "\n");
		}

		// For offline buddies the signon time is labelled as the last login.
		if (buddy.status == User.OFFLINE) {
			text = text + "Last login:";
		} else {
			text = text + "Online since:";
		}
		text = text + JUtil.shortDate(buddy.signon);

		// Idle minutes are shown only for a non-negative idle value on a buddy who is not offline.
		if (buddy.idle >= 0 && buddy.status != User.OFFLINE) {
			text = text.concat("\n" + "Idle minutes:" + (int) buddy.idle);
		}

		return true;
	}

	// Event Handlers:
	public void itemStateChanged(ItemEvent ie) {
		// A item was selected.
		TreeNode node = (TreeNode) ie.getItem();
		if (node != null) {
			// Get the item from the node.
			String display = node.getFirstString();
			if (display == null) {
				return;
			}

			// If it contains a "/", it's a group.
			if (display.indexOf('/') > -1) {
				// Each selection of a group flips its collapsed state.
				setGroupCollapsed(node, !node.isCollapsed());
			} else {
				// A buddy's nickname is recovered from its display text and handed to the main
				// tool's message action.
				Oscar.mainTool.icbmAction(displayNameToNickname(display));
			}
		}
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
		// Pop up some details about the user moused-over.
		int ex = me.getX(), ey = me.getY();

		// Opens only when the modifiers equal exactly the third-button mask and the point lies
		// inside the component; adding the component's screen location turns the event's local
		// coordinates into screen coordinates.
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK && contains(ex, ey)) {
			if (updatedPopup()) {
				loc = getLocationOnScreen();
				Popup.showPopup(text, loc.x + ex, loc.y + ey, true);
			}
		}

	}

	public void mouseReleased(MouseEvent me) {
		// Hides on any button release, passing the text last built by updatedPopup.
		Popup.hidePopup(text);
	}

	/**
	 * Sets the font first, then the foreground, background and dim colours in that order.
	 */
	public void changeAttribute(Font font, Color textFgColor, Color textBgColor, Color textDimColor) {
		setFont(font);
		setColors(textFgColor, textBgColor, textDimColor);
	}

}

/*
 * Keeps the buddy groups read from the Buddy.lists config section and tracks each buddy's online
 * state from the server's arrival and departure reports. It draws them in the BuddyUI display, and
 * also serves as the permission tool built from the Privacy section. Groups live in buddyLists,
 * and each buddy appears once in buddies, keyed by normalized name, so a User in several groups is
 * updated once and shown in each. Timer events redraw a new arrival as plain online after a delay,
 * remove a departure from view after a delay, and count idle minutes between connect and
 * disconnect. Display methods do nothing while ui is null, so nothing is drawn before initiate
 * builds it.
 */
package component;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.BOSCore;
import main.BuddyAPI;
import main.Nickname;
import main.Oscar;
import main.PermissionAPI;
import main.Permissions;

import tool.BlockEvent;
import tool.BlockListener;

import uiutil.ColorSelector;
import uiutil.IUtil;
import uiutil.PropertySheet;

import util.EventBus;
import util.ItemChecker;
import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/*
    BuddyCore

    The buddy list tool. It keeps the buddy groups of the config, the online state of every
    buddy as the server reports it, and shows them in the BuddyUI of the main window. It is
    also the permission tool: who may see the local user, read from the "Privacy" config.

*/
public class BuddyCore implements BuddyAPI, PermissionAPI, ItemChecker, TimerListener,
        BlockListener {

    private static final String MODULE = "BuddyCore";
    /**
     * Also the name registered with tools and returned by getModuleName.
     */
    public static final String MODULE_NAME = "tool.buddylist";
    private static final String[] UIPACK_NAMES = {MODULE_NAME};
    private static final String DISPLAY_NAME = "Buddy List";

    // Config sections: the groups (each key a group, its values the buddies) and the preferences.
    public static final String BUDDY_LIST_KEY = "Buddy.lists";
    public static final String BUDDY_PREFS_KEY = "Buddy.prefs";

    // Keys inside the preferences section
    public static final String SOUND_LOGON = "sound.signOn";
    public static final String SOUND_LOGOFF = "sound.signOff";
    public static final String SHOW_CLASS = "show.class";
    public static final String SHOW_EVIL = "show.warnings";
    public static final String SHOW_IDLE_TIME = "show.idleTime";
    public static final String SHOW_SIGNON_TIME = "show.signonTime";

    // Full config paths of the buddy window's look and place
    public static final String FONT_NAME_KEY = BUDDY_PREFS_KEY + ".font.face";
    public static final String FONT_STYLE_KEY = BUDDY_PREFS_KEY + ".font.style";
    public static final String FONT_SIZE_KEY = BUDDY_PREFS_KEY + ".font.size";
    public static final String TEXT_FGCOLOR_KEY = BUDDY_PREFS_KEY + ".font.textColor";
    public static final String TEXT_BGCOLOR_KEY = BUDDY_PREFS_KEY + ".font.bgColor";
    public static final String TEXT_DIMCOLOR_KEY = BUDDY_PREFS_KEY + ".font.dimColor";
    public static final String WINDOW_X = BUDDY_PREFS_KEY + ".window.x";
    public static final String WINDOW_Y = BUDDY_PREFS_KEY + ".window.y";
    public static final String WINDOW_WIDTH = BUDDY_PREFS_KEY + ".window.width";
    public static final String WINDOW_HEIGHT = BUDDY_PREFS_KEY + ".window.height";

    /**
     * Read straight from Oscar.config by the permission, export and import methods; the buddy
     * preferences go through buddyListPrefs instead.
     */
    private static final String PRIVACY_KEY = "Privacy";
    // The style labels BuddyWindowProps stores, in the order of their Font styles
    private static final String[] STYLE_LABELS = {"Plain", "Bold", "Italic", "Bold Italic"};

    // Timer events: a new arrival stops being "just signed on", a departure leaves the display,
    // and the idle minutes of idle buddies count up.
    private static final int SIGNON_TIMER = 1, SIGNOFF_TIMER = 2, IDLE_TIMER = 3;
    /**
     * Delays and interval passed to Timer.createEvent for the three timer ids.
     */
    private static final int SIGNON_DELAY = 10000, SIGNOFF_DELAY = 10000, IDLE_INTERVAL = 60000;

    /**
     * The Buddy.prefs section, taken or created at construction. getValue reads it, and export and
     * import copy it.
     */
    KeyBindings buddyListPrefs;

    private BOSCore bosCore;
    private BuddyUI ui;
    private BuddyAttribute attribute;
    /**
     * Starts empty so showBuddy, hideBuddy and getBuddyList loop over nothing before the first
     * load; loadBuddyLists replaces the whole array.
     */
    private BuddyList[] buddyLists = new BuddyList[0];
    // normalized name -> User, one per buddy whatever the number of groups it is in
    private Hashtable buddies = new Hashtable();
    private TimerEvent idleTimer;
    private int maxBuddies = -1;
    /**
     * No limit until setMaxPermitDeny stores the server's values.
     */
    private int maxPermits = Integer.MAX_VALUE, maxDenies = Integer.MAX_VALUE;

    public BuddyCore(BOSCore bosCore, Tools tools) {
        this.bosCore = bosCore;
        buddyListPrefs = Oscar.config.getKeyBindingsOrAdd(BUDDY_PREFS_KEY);
        // The same object is registered twice, as the buddy list tool and as tool.permission.
        tools.register(getModuleName(), this);
        tools.register("tool.permission", this);
        // Block requests posted on the system bus reach block.
        EventBus.joinBus(EventBus.SYSTEM_BUS).addListenerFor(this, BlockEvent.class);
    }

    /*****
     * Preferences and look
     *****/

    public boolean getValue(String key, boolean dflt) {
        String value = buddyListPrefs.getValue(key);
        // A missing key gives dflt; any present value is decided by JUtil.isTrue.
        return (value == null) ? dflt : JUtil.isTrue(value);
    }

    public void savePreferences() {
        Oscar.saveConfiguration();
        // After saving, every online buddy is drawn again.
        redisplay();
    }

    public BuddyAttribute getBuddyAttribute() {
        // Built on the first call and cached; later calls return the same object without reading
        // the config again.
        if (attribute == null) {
            attribute = new BuddyAttribute();
            KeyBindings c = Oscar.config;
            // Searches from the last label down. A stored 'Italic' stops at index 2, which is
            // Font.ITALIC; a missing or unknown label ends at -1.
            int style = STYLE_LABELS.length - 1;
            while ((style >= 0) && !STYLE_LABELS[style].equals(c.getValue(FONT_STYLE_KEY)))
                style--;
            String size = c.getValue(FONT_SIZE_KEY);
            // Each part falls back to the attribute's own default: the font name when unset, the
            // style when no label matched, and the size when the stored text is not an integer.
            attribute.setFontAttribute(c.getValueDefault(FONT_NAME_KEY, attribute.fontName),
                    (style < 0) ? attribute.fontStyle : style,
                    JUtil.isInteger(size) ? Integer.parseInt(size) : attribute.fontSize);
            // A color is replaced only when its key is present.
            if (c.getValue(TEXT_FGCOLOR_KEY) != null)
                attribute.textFgColor = ColorSelector.getColor(c.getValue(TEXT_FGCOLOR_KEY));
            if (c.getValue(TEXT_BGCOLOR_KEY) != null)
                attribute.textBgColor = ColorSelector.getColor(c.getValue(TEXT_BGCOLOR_KEY));
            if (c.getValue(TEXT_DIMCOLOR_KEY) != null)
                attribute.textDimColor = ColorSelector.getColor(c.getValue(TEXT_DIMCOLOR_KEY));
        }
        return attribute;
    }

    public void attributeChanged() {
        // Does nothing before initiate creates ui.
        if (ui != null) {
            BuddyAttribute a = getBuddyAttribute();
            ui.getDisplay().changeAttribute(a.getFont(), a.textFgColor, a.textBgColor,
                    a.textDimColor);
        }
    }

    /*****
     * The groups and their buddies
     *****/

    /**
     * One BuddyList per key of all, in order. A buddy is one User in all its groups, and a buddy
     * already known keeps its User.
     */
    public BuddyList[] getBuddyListsFromKeyBindings(KeyBindings all) {
        BuddyList[] lists = new BuddyList[all.size()];
        // Shared across groups within this call, so a name listed in two groups gets the same User
        // in both.
        Hashtable users = new Hashtable();
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new BuddyList(all.getKeyAt(i));
            Vector names = all.getValuesAt(i);
            // A group whose value list is null stays empty.
            for (int j = 0; (names != null) && (j < names.size()); j++) {
                String name = (String) names.elementAt(j);
                User user = (User) users.get(Nickname.normalize(name));
                // Looked up first among the Users of this call, then among the current buddies. An
                // online buddy therefore keeps its User and state across a reload; a new User is
                // made only when both lookups miss.
                if (user == null)
                    user = (User) buddies.get(Nickname.normalize(name));
                if (user == null)
                    user = new User(name);
                users.put(user.name(), user);
                lists[i].users.addElement(user);
            }
        }
        return lists;
    }

    /**
     * Reads the groups from the config again and shows them, with whoever is online.
     */
    private synchronized void loadBuddyLists() {
        KeyBindings all = Oscar.config.getKeyBindings(BUDDY_LIST_KEY);
        // With no Buddy.lists section there are zero groups.
        BuddyList[] lists = (all != null) ? getBuddyListsFromKeyBindings(all) : new BuddyList[0];
        // Rebuilds the buddies table from the new groups, so a buddy dropped from every group
        // leaves it.
        Hashtable users = new Hashtable();
        for (int i = 0; i < lists.length; i++)
            for (int j = 0; j < lists[i].users.size(); j++) {
                User user = (User) lists[i].users.elementAt(j);
                users.put(user.name(), user);
            }
        // The old groups are removed from the display by name before buddyLists is replaced, since
        // their names are known only from the old array.
        if (ui != null)
            for (int i = 0; i < buddyLists.length; i++)
                ui.getDisplay().deleteBuddyList(buddyLists[i].name());
        buddyLists = lists;
        buddies = users;
        // Groups are added with their online and total counts; redisplay then puts the online
        // buddies in.
        if (ui != null)
            for (int i = 0; i < lists.length; i++)
                ui.getDisplay().addBuddyList(lists[i].name(), lists[i].onlineCount(),
                        lists[i].users.size());
        redisplay();
    }

    /**
     * Shows the user in every group it is in, with the given state: 1 just signed on, 0 online,
     * -1 just signed off.
     */
    private void showBuddy(User user, int loginStatus) {
        // Without a display only the Users' state changes.
        if (ui == null)
            return;
        BuddyDisplay display = ui.getDisplay();
        for (int i = 0; i < buddyLists.length; i++) {
            BuddyList list = buddyLists[i];
            if (list.users.contains(user)) {
                // When addBuddy returns false, the row is updated instead.
                if (!display.addBuddy(list.name(), user, loginStatus))
                    display.updateBuddy(list.name(), user, loginStatus);
                // Counts are refreshed in each group that holds the user.
                display.updateBuddyListCount(list.name(), list.onlineCount(), list.users.size());
            }
        }
    }

    private void hideBuddy(User user) {
        if (ui == null)
            return;
        BuddyDisplay display = ui.getDisplay();
        for (int i = 0; i < buddyLists.length; i++) {
            BuddyList list = buddyLists[i];
            if (list.users.contains(user)) {
                // The row is removed by the user's name field, then the group's counts are
                // refreshed.
                display.deleteBuddy(list.name(), user.name);
                display.updateBuddyListCount(list.name(), list.onlineCount(), list.users.size());
            }
        }
    }

    /**
     * Draws every online buddy again, e.g. after the icon columns changed.
     */
    private synchronized void redisplay() {
        for (Enumeration e = buddies.elements(); e.hasMoreElements();) {
            User user = (User) e.nextElement();
            // Only ONLINE users are drawn, all with state 0.
            if (user.status == User.ONLINE)
                showBuddy(user, 0);
        }
    }

    /**
     * Adds a buddy to the first group (to a new "Buddies" group if there is none) and to the
     * server's list.
     */
    public void addBuddy(String name) {
        // A name already among the buddies is not added again.
        if (buddies.get(Nickname.normalize(name)) != null)
            return;
        KeyBindings all = Oscar.config.getKeyBindingsOrAdd(BUDDY_LIST_KEY);
        // The separator is switched to '\1' only around this group-level append, then restored to
        // '.', which the dotted keys in this class use.
        all.setKeySeparator('\1');
        all.appendValue((all.size() > 0) ? all.getKeyAt(0) : "Buddies", name);
        all.setKeySeparator('.');
        // Saved and reloaded before the server is told, so the new buddy is already in buddies
        // when its arrival report comes.
        Oscar.saveConfiguration();
        loadBuddyLists();
        bosCore.addBuddies(new String[] {name});
    }

    public User getBuddy(String nickname) {
        // Expects a normalized name, as buddies is keyed; the callers in this class pass
        // Nickname.normalize output.
        return (User) buddies.get(nickname);
    }

    public String getSelectedNickname() {
        return (ui != null) ? ui.getSelectedNickname() : null;
    }

    public BuddyUI getUI() {
        return ui;
    }

    /**
     * Buddies the permissions keep from view are shown as signed off.
     */
    public synchronized void updateBuddyLists(Permissions permissions) {
        for (Enumeration e = buddies.elements(); e.hasMoreElements();) {
            User user = (User) e.nextElement();
            boolean listed = false;
            for (int i = 0; (permissions.names != null) && (i < permissions.names.size()); i++)
                if (Nickname.normalize((String) permissions.names.elementAt(i)).equals(user.name()))
                    listed = true;
            // An online buddy departs when its listed state differs from isPermit. For example,
            // with isPermit true and names ['Ann'], an online bob is not listed, false != true, so
            // bob departs. With blockAll, isPermit is true and names is null, so every online
            // buddy departs. No sound is played here.
            if ((user.status == User.ONLINE) && (listed != permissions.isPermit))
                departed(user);
        }
    }

    /*****
     * BEGIN BuddyAPI
     *****/

    public synchronized void buddiesArrived(Nickname[] arrived) {
        for (int i = 0; i < arrived.length; i++) {
            User user = (User) buddies.get(Nickname.normalize(arrived[i].nickname));
            // Reports for names that are not buddies are logged and skipped.
            if (user == null) {
                Log.log(MODULE, Log.DB0, "not a buddy: " + arrived[i].nickname);
                continue;
            }
            // Read before setStatus: only a change from not-online counts as a sign-on. A repeated
            // report for an online buddy just copies the info and redraws with state 0.
            boolean signedOn = (user.status != User.ONLINE);
            copyInfo(user, arrived[i]);
            user.setStatus(User.ONLINE);
            showBuddy(user, signedOn ? 1 : 0);
            if (signedOn) {
                // The event carries the User; when it fires, the buddy is redrawn with state 0 if
                // still online.
                Timer.createEvent("System", this, SIGNON_TIMER, user, SIGNON_DELAY);
                if (getValue(SOUND_LOGON, true))
                    IUtil.playSound(this, "BuddyIn");
            }
        }
    }

    public synchronized void buddiesDeparted(Nickname[] departedBuddies) {
        for (int i = 0; i < departedBuddies.length; i++) {
            User user = (User) buddies.get(Nickname.normalize(departedBuddies[i].nickname));
            // Only online buddies depart, so a repeated departure report plays no sound.
            if ((user != null) && (user.status == User.ONLINE)) {
                departed(user);
                if (getValue(SOUND_LOGOFF, true))
                    IUtil.playSound(this, "BuddyOut");
            }
        }
    }

    /**
     * Marks the user offline and shows state -1 at once. The row goes only when SIGNOFF_TIMER
     * fires and the user has not come back.
     */
    private void departed(User user) {
        user.setStatus(User.OFFLINE);
        showBuddy(user, -1);
        Timer.createEvent("System", this, SIGNOFF_TIMER, user, SIGNOFF_DELAY);
    }

    private void copyInfo(User user, Nickname nick) {
        // Takes the server's spelling of the name along with class, warning level, idle time,
        // sign-on time and member-since.
        user.name = nick.nickname;
        user.userClass = nick.getClassCode();
        user.evil = nick.evil;
        user.idle = nick.idleTime;
        user.signon = nick.signonTOD;
        user.memberSince = nick.memberSince;
    }

    /**
     * Every buddy of every group, each once, for the upload at sign-on.
     */
    public synchronized String[] getBuddyList() {
        Vector names = new Vector();
        Hashtable seen = new Hashtable();
        for (int i = 0; i < buddyLists.length; i++)
            for (int j = 0; j < buddyLists[i].users.size(); j++) {
                User user = (User) buddyLists[i].users.elementAt(j);
                // seen drops repeats: a buddy in both Friends and Work is listed once, in the
                // spelling of its name field.
                if (seen.put(user.name(), user) == null)
                    names.addElement(user.name);
            }
        String[] list = new String[names.size()];
        names.copyInto(list);
        return list;
    }

    public void setMaxBuddies(int maxBuddies) {
        this.maxBuddies = maxBuddies;
    }

    /*****
     * BEGIN TimerListener
     *****/

    public synchronized void timerEvent(String timerName, int id, Object callback) {
        if (id == SIGNON_TIMER) {
            User user = (User) callback;
            // A buddy who left again in the meantime keeps the signed-off row.
            if (user.status == User.ONLINE)
                showBuddy(user, 0);
        } else if (id == SIGNOFF_TIMER) {
            User user = (User) callback;
            // A buddy who came back before the delay ended keeps its row.
            if (user.status != User.ONLINE)
                hideBuddy(user);
        } else if (id == IDLE_TIMER) {
            for (Enumeration e = buddies.elements(); e.hasMoreElements();) {
                User user = (User) e.nextElement();
                // Only buddies with idle above 0 count up, by one per tick; a buddy at 0 stays at
                // 0.
                if ((user.status == User.ONLINE) && (user.idle > 0)) {
                    user.idle++;
                    showBuddy(user, 0);
                }
            }
            // Reschedules itself, so counting continues until disconnect removes idleTimer.
            idleTimer = Timer.createEvent("System", this, IDLE_TIMER, null, IDLE_INTERVAL);
        }
    }

    /*****
     * BEGIN UIAPI
     *****/

    public void updateUserInfo(Nickname info) {
        User user = getBuddy(Nickname.normalize(info.nickname));
        // Information about buddies that are not online is dropped.
        if ((user != null) && (user.status == User.ONLINE)) {
            copyInfo(user, info);
            showBuddy(user, 0);
        }
    }

    public void updateUserEvil(String nickname, int evil) {
        User user = getBuddy(Nickname.normalize(nickname));
        if (user != null) {
            // The warning level is stored even while the buddy is offline, but drawn only while
            // online.
            user.evil = evil;
            if (user.status == User.ONLINE)
                showBuddy(user, 0);
        }
    }

    public void updateRate() {
    }

    public void setEnabled(boolean enabled) {
        if (ui != null)
            ui.setEnabled(enabled);
    }

    public synchronized void connect() {
        // Starts the idle count; disconnect removes this event.
        idleTimer = Timer.createEvent("System", this, IDLE_TIMER, null, IDLE_INTERVAL);
    }

    /**
     * Everyone is offline once the connection is gone.
     */
    public synchronized void disconnect() {
        Timer.removeEvent(idleTimer);
        for (Enumeration e = buddies.elements(); e.hasMoreElements();) {
            User user = (User) e.nextElement();
            // Online buddies are hidden at once, without the sign-off delay or sound.
            if (user.status == User.ONLINE) {
                user.setStatus(User.OFFLINE);
                hideBuddy(user);
            }
        }
    }

    /*****
     * BEGIN PermissionAPI
     *****/

    public int getMaxPermits() {
        return maxPermits;
    }

    public int getMaxDenies() {
        return maxDenies;
    }

    public void setMaxPermitDeny(int maxPermits, int maxDenies) {
        this.maxPermits = maxPermits;
        this.maxDenies = maxDenies;
    }

    public boolean getPublishIdleTime() {
        String value = Oscar.config.getValue(PRIVACY_KEY + ".publishIdleTime");
        // Publishing is on unless the key holds a false value.
        return (value == null) || JUtil.isTrue(value);
    }

    public boolean getPublishMemberSince() {
        String value = Oscar.config.getValue(PRIVACY_KEY + ".publishMemberSince");
        return (value == null) || JUtil.isTrue(value);
    }

    /**
     * Built from the "Privacy" config as PermitProps saves it: the pref allowAll, blockAll,
     * allowSome or blockSome, the allow and block lists and the classes allowed (all when none
     * were ever saved).
     */
    public Permissions getPermissions() {
        KeyBindings keys = Oscar.config.getKeyBindingsOrAdd(PRIVACY_KEY);
        String pref = keys.getValueDefault("pref", "allowAll");
        Permissions permissions = new Permissions();
        // isPermit means only the listed names may see the user. blockAll is permit mode with no
        // names, and allowSome is permit mode with the allow list. allowAll and blockSome are deny
        // mode, blockSome with the block list.
        permissions.isPermit = pref.equals("blockAll") || pref.equals("allowSome");
        if (pref.equals("allowSome"))
            permissions.names = keys.getValues("allowList");
        else if (pref.equals("blockSome"))
            permissions.names = keys.getValues("blockList");
        Vector classes = keys.getValues("allowClassList");
        // A missing allowClassList permits all four classes; once it exists, only the listed
        // classes are permitted.
        permissions.permitOscarPayUser = (classes == null) || classes.contains("oscarPay");
        permissions.permitOscarFreeUser = (classes == null) || classes.contains("oscarFree");
        permissions.permitAOLUser = (classes == null) || classes.contains("aol");
        permissions.permitDT = (classes == null) || classes.contains("trial");
        return permissions;
    }

    /**
     * Stores the mode and names in the "Privacy" config; the classes are left as they are.
     */
    public int setPermissions(Permissions permissions) {
        KeyBindings keys = Oscar.config.getKeyBindingsOrAdd(PRIVACY_KEY);
        // The inverse of getPermissions: permit with names gives allowSome, permit without names
        // gives blockAll, deny with names gives blockSome, and deny without names gives allowAll.
        boolean some = (permissions.names != null) && (permissions.names.size() > 0);
        if (permissions.isPermit)
            keys.setValue("pref", some ? "allowSome" : "blockAll");
        else
            keys.setValue("pref", some ? "blockSome" : "allowAll");
        // The list is written only when non-empty, so an older list stays stored but is no longer
        // selected by pref.
        if (some)
            keys.setValues(permissions.isPermit ? "allowList" : "blockList", permissions.names);
        // Returns 0 in every case.
        return 0;
    }

    public void sendPermissions(Permissions permissions) {
        bosCore.sendPermissions(permissions);
    }

    public void sendPrivacy() {
        bosCore.sendPrivacy(getPublishIdleTime(), getPublishMemberSince());
    }

    /**
     * A window asked to block a user: the name goes on the block list (or off the allow list)
     * and the permissions are sent.
     */
    public void block(BlockEvent event) {
        String name = event.getRemoteUser().nickname;
        Permissions permissions = getPermissions();
        // Copied into a fresh Vector, or a new empty one when there are no names, before editing.
        permissions.names = (permissions.names == null) ? new Vector() : new Vector(permissions.names);
        // In permit mode, blocking means leaving the allow list; in deny mode, the name joins the
        // block list once. For example, allowSome with ['bob'] and blocking bob leaves no names,
        // which setPermissions stores as blockAll.
        if (permissions.isPermit)
            permissions.names.removeElement(name);
        else if (!permissions.names.contains(name))
            permissions.names.addElement(name);
        // Stored and saved first, then sent to the server, then buddies now out of view are shown
        // as signed off.
        setPermissions(permissions);
        Oscar.saveConfiguration();
        sendPermissions(permissions);
        updateBuddyLists(permissions);
    }

    /*****
     * BEGIN ItemChecker
     *****/

    public boolean validItem(String item) {
        // An item is valid when Oscar.validateNickname returns non-null.
        return Oscar.validateNickname(item) != null;
    }

    /*****
     * BEGIN Tool
     *****/

    public int id() {
        return 1;
    }

    public int version() {
        return 1;
    }

    public FolderInfo[] configure(SetupUI setupUI) {
        // The folder ids 0, 1 and 2 must match the ids getPropertySheet tests.
        return new FolderInfo[] {
            new FolderInfo(this, 0, DISPLAY_NAME, "Lists"),
            new FolderInfo(this, 1, DISPLAY_NAME, "General"),
            new FolderInfo(this, 2, DISPLAY_NAME, "Window")
        };
    }

    public PropertySheet getPropertySheet(FolderInfo info, SetupUI setupUI) {
        if (info.getFolderId() == 0)
            return new BuddyListProps(this, setupUI);
        if (info.getFolderId() == 1)
            return new BuddyGeneralProps(this, setupUI);
        if (info.getFolderId() == 2)
            return new BuddyWindowProps(this, setupUI);
        // Any other folder id has no sheet.
        return null;
    }

    /**
     * The groups in the config were changed by setup: they are shown again, and the server is
     * told which buddies were added and removed.
     */
    void buddyListsChanged() {
        // Snapshots taken before and after the reload. Names only in before are removed from the
        // server's list, and names only in after are added.
        String[] before = getBuddyList();
        loadBuddyLists();
        String[] after = getBuddyList();
        bosCore.removeBuddies(missing(before, after));
        bosCore.addBuddies(missing(after, before));
    }

    /**
     * Returns the entries of names whose normalized form is not in from, in their order and
     * spelling. For example, names ['Ann','Bob'] and from ['Ann'] give ['Bob'].
     */
    private static String[] missing(String[] names, String[] from) {
        Vector v = new Vector();
        Hashtable in = new Hashtable();
        for (int i = 0; i < from.length; i++)
            in.put(Nickname.normalize(from[i]), from[i]);
        for (int i = 0; i < names.length; i++)
            if (in.get(Nickname.normalize(names[i])) == null)
                v.addElement(names[i]);
        String[] list = new String[v.size()];
        v.copyInto(list);
        return list;
    }

    /**
     * The preferences and the privacy settings, if asked for, and the groups named under
     * BUDDY_LIST_KEY in exportSettings.
     */
    public void exportProperties(KeyBindings config, KeyBindings exportSettings) {
        String enabled = exportSettings.getValue(BUDDY_PREFS_KEY);
        // A missing switch counts as on, for preferences and privacy alike.
        if ((enabled == null) || JUtil.isTrue(enabled))
            config.setValues(BUDDY_PREFS_KEY, buddyListPrefs);
        enabled = exportSettings.getValue(PRIVACY_KEY);
        // Privacy is exported only when the section exists.
        if (((enabled == null) || JUtil.isTrue(enabled)) && (Oscar.config.getKeyBindings(PRIVACY_KEY) != null))
            config.setValues(PRIVACY_KEY, Oscar.config.getKeyBindings(PRIVACY_KEY));
        Vector names = exportSettings.getValues(BUDDY_LIST_KEY);
        KeyBindings all = Oscar.config.getKeyBindings(BUDDY_LIST_KEY);
        // Groups are exported only when named in exportSettings; with no list there, none are
        // exported.
        if ((names == null) || (all == null))
            return;
        KeyBindings lists = config.getKeyBindingsOrAdd(BUDDY_LIST_KEY);
        // Group names are used as keys under the '\1' separator here too, and '.' is restored
        // afterwards.
        lists.setKeySeparator('\1');
        for (int i = 0; i < all.size(); i++)
            if (names.contains(all.getKeyAt(i)))
                lists.setValues(all.getKeyAt(i), all.getValuesAt(i));
        lists.setKeySeparator('.');
    }

    /**
     * Keeps the current sections unless replacing, then takes the imported preferences and
     * privacy settings, if asked for, and adds the imported groups.
     */
    public void importProperties(KeyBindings imported, KeyBindings target,
                                 KeyBindings importSettings, boolean replace) {
        // Without replace, target first gets the current sections, so the imported ones are laid
        // over them.
        if (!replace) {
            target.setValues(BUDDY_PREFS_KEY, buddyListPrefs);
            if (Oscar.config.getKeyBindings(BUDDY_LIST_KEY) != null)
                target.setValues(BUDDY_LIST_KEY, Oscar.config.getKeyBindings(BUDDY_LIST_KEY));
            if (Oscar.config.getKeyBindings(PRIVACY_KEY) != null)
                target.setValues(PRIVACY_KEY, Oscar.config.getKeyBindings(PRIVACY_KEY));
        }
        String enabled = importSettings.getValue(BUDDY_PREFS_KEY);
        KeyBindings prefs = imported.getKeyBindings(BUDDY_PREFS_KEY);
        if (((enabled == null) || JUtil.isTrue(enabled)) && (prefs != null))
            target.setValues(BUDDY_PREFS_KEY, prefs);
        enabled = importSettings.getValue(PRIVACY_KEY);
        prefs = imported.getKeyBindings(PRIVACY_KEY);
        if (((enabled == null) || JUtil.isTrue(enabled)) && (prefs != null))
            target.setValues(PRIVACY_KEY, prefs);
        // Every imported group is taken regardless of importSettings, and its values replace those
        // of a same-named group.
        KeyBindings all = imported.getKeyBindings(BUDDY_LIST_KEY);
        if (all == null)
            return;
        KeyBindings lists = target.getKeyBindingsOrAdd(BUDDY_LIST_KEY);
        lists.setKeySeparator('\1');
        for (int i = 0; i < all.size(); i++)
            lists.setValues(all.getKeyAt(i), all.getValuesAt(i));
        lists.setKeySeparator('.');
    }

    /**
     * Builds the buddy list area at the first call; every call shows the groups of the config.
     */
    public boolean initiate(Vector nicknames, KeyBindings props) {
        if (ui == null) {
            String[] files = Oscar.images.CLASS_ICON_FILES;
            Image[] normal = Oscar.images.getImages(this, files, null, true);
            // Holds the n normal images followed by images 1 to n-1 again, 2n-1 in all. With 4
            // files, indexes 0-3 are images 0-3 and indexes 4-6 are images 1-3.
            Image[] classIcons = new Image[2 * files.length - 1];
            System.arraycopy(normal, 0, classIcons, 0, files.length);
            System.arraycopy(normal, 1, classIcons, files.length, files.length - 1);
            // Four log icons: the in/out pair twice.
            Image[] logIcons = Oscar.images.getImages(this,
                    new String[] {"BuddyIn", "BuddyOut", "BuddyIn", "BuddyOut"}, null, true);
            ui = new BuddyUI(this, classIcons, logIcons);
            // Applies the stored look as soon as the UI exists.
            attributeChanged();
        }
        // Runs on every call, so the groups are shown again even when ui already existed.
        loadBuddyLists();
        return true;
    }

    public void shutdown() {
        Log.log(MODULE, Log.INFO, "got shutdown.");
        Oscar.saveConfiguration();
    }

    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String[] getUIPackNames() {
        return UIPACK_NAMES;
    }
}

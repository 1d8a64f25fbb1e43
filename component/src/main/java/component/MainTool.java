/*
 * Runs the signed-on session's main service. It builds the main window when initiate is called,
 * sends IM, info, rendezvous and news requests to other tools looked up in the shared Tools
 * registry, and asks for confirmation before exit or sign-off. Menu items added before the window
 * exists are queued and replayed into the window once it is created. Exit and sign-off
 * confirmations come back through choiceMade. Invite and e-mail lookup requests go to BOSCore with
 * a timeout timer keyed by the request's callback object; a reply cancels that timer and is passed
 * to every registered InviteUIListener, while an expiry tells them the request timed out.
 */
package component;

import java.awt.MenuItem;
import java.util.Date;
import java.util.Vector;

import main.BOSCore;
import main.InviteAPI;
import main.LoginCore;
import main.MainAPI;
import main.Nickname;
import main.Oscar;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.IUtil;
import uiutil.PropertySheet;
import uiutil.UrlViewer;

import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/*
    MainTool

    This tool controls the main general service for a logged on user.
    Its main UI is the MainUI.

*/
public class MainTool implements ChoiceListener, InviteAPI,
        MainAPI, TimerListener, Tool {

    private static final String MODULE = "MainTool";
    public static final String MODULE_NAME = "tool.main";
    /**
     * Returned as is by getUIPackNames, so its only entry is this tool's module name.
     */
    private static final String[] UIPACK_NAMES = {MODULE_NAME};
    private static final String DISPLAY_NAME = "Main Tool";

    /**
     * Stays null until the first initiate call; setEnabled and setLocalUserEvil dereference it, so
     * they need initiate to have run first.
     */
    private MainUI mainUI;
    private boolean enabled = false;
    /**
     * Set true as soon as an exit or sign-off dialog opens, and set back to false only when that
     * dialog is answered with something other than its first button.
     */
    protected boolean loggingOut = false;
    /**
     * URL opened by newsAction; null until setTopOfTheWorld supplies one.
     */
    private String topOfTheWorld;
    /**
     * Last warning level passed to setLocalUserEvil; compared with the next value to tell whether
     * the level went up.
     */
    private int localEvil;

    // PRIVATE GLOBAL VARIABLE DECLARATIONS TO IMPLEMENT SIMPLE GLOBAL API
    private BOSCore bosCore;
    private Tools tools;
    /**
     * Static, so it is shared by all instances; it holds alternating entries, a menu name and then
     * its MenuItem, and must be read two at a time.
     */
    public static Vector menuItems = new Vector();

    // CHOICE DIALOG CLASS VARIABLE DECLARATIONS
    private static int EXIT_CHOICE = 1;
    /**
     * Choice ids passed to ChoiceUI and matched again in choiceMade to tell the exit dialog from
     * the sign-off dialog.
     */
    private static int SIGNOFF_CHOICE = 2;

    private BuddyCore buddyTool;


    /**
     * Fetches the buddy-list tool up front; getSelectedNickname and initiate rely on the registry
     * having returned it.
     */
    public
    MainTool(BOSCore bosCore, Tools tools) {
        // SET UP GLOBAL VARIABLE VALUES
        this.bosCore = bosCore;
        this.tools = tools;
        // Set up reference to Buddy Tool
        buddyTool = (BuddyCore) tools.get("tool.buddylist");
        // set global reference to MainTool
        Oscar.mainTool = this;

    } /* END CONSTRUCTOR */

    /**
     * Adds the item straight to the window if it exists, otherwise queues it for initiate to
     * replay.
     */
    public void
    addMenuItem(String menuName, MenuItem menuItem) {
        if (mainUI != null)
            mainUI.addMenuItem(menuName, menuItem);
        else {
            // The name goes first and the item second; initiate reads the entries back in this
            // same order.
            menuItems.addElement(menuName);
            menuItems.addElement(menuItem);
        }
    } /* END ADD_MENU_ITEM() */

    public void
    exitAction() {
        ChoiceUI.newChoiceUI(this, EXIT_CHOICE,
                null,
                MainUI.EXIT_TITLE, "Are you sure you want to exit\n" + Oscar.FULL_NAME + "?",
                "OK", "Cancel",
                null, null);
        // The flag is raised before the user answers, because the dialog's reply only arrives
        // later in choiceMade.
        loggingOut = true;
    } /* END EXIT_ACTION() */

    public boolean getEnabled() {
        return enabled;
    } /* END GET_ENABLED() */

    public String
    getSelectedNickname() {
        return buddyTool.getSelectedNickname();
    } /* END GET_SELECTED_NICKNAME() */

    public String
    getTopOfTheWorld() {
        return topOfTheWorld;
    } /* END GET_TOP_OF_THE_WORLD() */

    /**
     * Wraps the single nickname in a one-element Vector, since Tool.initiate takes a list of
     * recipients.
     */
    public void
    icbmAction(String nickname) {
        // call Icbm service
        Tool icbmService = tools.get("tool.icbm");
        if (icbmService != null) {
            Vector toUserV = new Vector(1);
            toUserV.addElement(nickname);
            icbmService.initiate(toUserV, null);
        } else
            ErrorMgr.warn(MODULE, "The IM service is currently unavailable.");
    } /* END ICBM_ACTION() */

    /**
     * Follows the same pattern as icbmAction but asks the "tool.locate" tool.
     */
    public void
    locateAction(String nickname) {
        // call Locate service
        Tool locateTool = tools.get("tool.locate");
        if (locateTool != null) {
            Vector toUserV = new Vector(1);
            toUserV.addElement(nickname);
            locateTool.initiate(toUserV, null);
        } else
            ErrorMgr.warn(MODULE, "The Info service is currently unavailable.");
    } /* END LOCATE_ACTION() */

    public void
    newsAction() {
        if (topOfTheWorld == null)
            ErrorMgr.warn(MODULE, "News is not currently available.");
        else
            new UrlViewer(topOfTheWorld);
    } /* END NEWS_ACTION() */

    /**
     * Works like icbmAction but passes KeyBindings that select the channel.
     */
    public void
    rendezvousAction(String nickname) {
        // call Icbm service with special Rendezvous channel
        Tool icbmService = tools.get("tool.icbm");
        if (icbmService != null) {
            Vector toUserV = new Vector(1);
            toUserV.addElement(nickname);
            KeyBindings bindings = new KeyBindings();
            bindings.setValue("Channel", "2");	// 2=Rendezvous
            icbmService.initiate(toUserV, bindings);
        } else
            ErrorMgr.warn(MODULE, "The Icbm service is currently unavailable.");
    } /* END RENDEZVOUS_ACTION() */

    public void
    signOffAction() {
        ChoiceUI.newChoiceUI(this, SIGNOFF_CHOICE,
                null,
                MainUI.SIGNOFF_TITLE, "Are you sure you want to sign off\n" + Oscar.FULL_NAME + "?",
                "OK", "Cancel",
                null, null);
        loggingOut = true;
    } /* END SIGN_OFF_ACTION() */

    /**
     * ********
     * BEGIN Shutdown handling Methods
     * *********
     */

    private void
    waitForShutdownSound() {
        try {
            // Pauses the calling thread for 2.5 seconds so the logout sound started in choiceMade
            // can play before the shutdown or logout that follows. An interruption is only logged,
            // and shutdown goes on anyway.
            Thread.currentThread().sleep(2500);
        } catch (InterruptedException ie) {
            ErrorMgr.diag(MODULE, Log.WARNING, "Exception waiting for shutdown sound.", ie);
        }
    } /* END WAIT_FOR_SHUTDOWN_SOUND() */
    /**
     * ********
     * END Shutdown handling Methods
     * *********
     */

    public void
    setLocalUserEvil(int newEvil, Nickname vilifier) {
        System.out.println("setLocalUserEvil localEvil=" + this.localEvil + " newEvil = " + newEvil + " vilifier = " + vilifier);
        // Only a rise passes a vilifier name, which stays null if no vilifier was given. For
        // example, going from 10 to 25 calls setEvil(25, name), while going from 25 down to 20
        // calls setEvil(20).
        if (newEvil > localEvil) {
            String vilifierName = null;
            if (vilifier != null)
                vilifierName = vilifier.nickname;
            mainUI.setEvil(newEvil, vilifierName);
        } else {
            mainUI.setEvil(newEvil);
        }
        // Recorded after the UI update, so the next call compares against this value.
        localEvil = newEvil;
    } /* END SET_LOCAL_USER_EVIL() */

    public void
    setTopOfTheWorld(String newUrl) {
        topOfTheWorld = newUrl;
    } /* END SET_TOP_OF_THE_WORLD() */

	/*****
	 * BEGIN Interface method implementations
	 *****/


    /*****
     * BEGIN Interface method implementations for OSCAR services
     *****/
	/* *****
	* BEGIN ChoiceListener Interface method implementations
	******* */
    public void
    choiceMade(int choiceId, int buttonId, Object userData) {
        if (choiceId == EXIT_CHOICE) {
            // Button 0 is the first button, "OK"; any other button cancels and clears loggingOut.
            if (buttonId == 0) {
                IUtil.playSound(this, "Logout");
                // Waits for the logout sound to finish before the application is torn down.
                waitForShutdownSound();
                Oscar.app.shutdown();
            } else {
                loggingOut = false;
            }
        } else if (choiceId == SIGNOFF_CHOICE) {
            if (buttonId == 0) {
                IUtil.playSound(this, "Logout");
                waitForShutdownSound();
                Oscar.logout();
            } else {
                loggingOut = false;
            }
        }
    } /* END CHOICE_MADE() */
	/* *****
	* END ChoiceListener Interface method implementations
	******* */

    public void
    connect() {
        // Empty body; connect, service, updateRate and the two update methods below do nothing in
        // this tool.
        return;
    } /* END CONNECT() */

    public void
    disconnect() {
        if (mainUI != null)
            mainUI.setVisible(false);
    } /* END DISCONNECT() */

    public void
    setEnabled(boolean flag) {
        // Calls mainUI without a null check, so calling this before initiate fails.
        enabled = flag;
        mainUI.setEnabled(flag);
    } /* END SET_ENABLED() */

    public void
    service() {
        return;
    } /* END SERVICE() */

    public void
    updateRate() {
        return;
    } /* END UPDATE_RATE() */

    public void
    updateUserEvil(String nickname, int newEvil) {
        return;
    } /* END UPDATE_USER_EVIL() */

    public void
    updateUserInfo(Nickname userInfo) {
        return;
    } /* END UPDATE_USER_INFO() */

	/*****
	 * END Interface method implementations for OSCAR services
	 *****/


	/*****
	 * END Interface method implementations
	 *****/


	/*****
	 * BEGIN Interface method implementations for Tool
	 *****/

    public int
    id() {
        return 1;
    } /* END ID() */

    public int
    version() {
        return 1;
    } /* END VERSION() */

    /**
     * Returns null because this tool has no setup folders or property sheet.
     */
    public FolderInfo[]
    configure(SetupUI gui) {
        // Not applicable
        return null;
    } /* END CONFIGURE() */

    public PropertySheet
    getPropertySheet(FolderInfo folder, SetupUI gui) {
        return null;
    } /* END GET_PROPERTY_SHEET() */

    public void
    exportProperties(KeyBindings config, KeyBindings exportSettings) {
        return;
    } /* END EXPORT_PROPERTIES() */

    public void
    importProperties(KeyBindings imported, KeyBindings target, KeyBindings importSettings, boolean replace) {
        return;
    } /* END IMPORT_PROPERTIES() */


    /**
     * ******
     * BEGIN exported Services/UI interface methods
     * *******
     */

    public boolean
    initiate(Vector nicknames, KeyBindings props) {
        // The buddy tool is initiated first so that its UI exists before MainUI takes it as a
        // child.
        buddyTool.initiate(nicknames, props);
        // create the MainUI
        if (mainUI == null) {
            // The window is built only on the first call; later calls just show it again.
            mainUI = new MainUI(this, tools, buddyTool.getUI());
            int i = 0;
            // The queued entries are name/item pairs, so the index moves forward by two on each
            // loop pass.
            int j = menuItems.size();
            while (i < j) {
                String menuName = (String) menuItems.elementAt(i++);
                MenuItem menuItem = (MenuItem) menuItems.elementAt(i++);
                mainUI.addMenuItem(menuName, menuItem);
            }
        }
        mainUI.show();
        try {
            // Waits a quarter second after showing the main window before the login window is shut
            // down.
            Thread.currentThread().sleep(250);
        } catch (InterruptedException ie) {
            Log.log(MODULE, Log.WARNING, "Exception showing MainUI.", ie);
        }
        // Disable/hide the login window
        LoginCore login = (LoginCore) tools.get("tool.login");
        // Casts without a null check; the registry must hold a "tool.login" LoginCore.
        login.shutdown();

        // Always reports success.
        return true;
    } /* END INITIATE() */

    public void
    shutdown() {
        Log.log(MODULE, Log.INFO, "got shutdown.");
    } /* END SHUTDOWN() */

    public String
    getModuleName() {
        return MODULE_NAME;
    } /* END GET_MODULE_NAME() */

    public String
    getDisplayName() {
        return DISPLAY_NAME;
    } /* END GET_DISPLAY_NAME() */

    public String[]
    getUIPackNames() {
        return UIPACK_NAMES;
    } /* END GET_UI_PACK_NAMES() */

	/**
	 * ******
	 * END exported Services/UI interface methods
	 * *******
	 */


	/**
	 * *****
	 * BEGIN InviteAPI Interface method implementations
	 * ******
	 */

	/**
	 * ************
	 * BEGIN invite Tool handling methods
	 * ************
	 */

    private Vector inviteUIListeners = new Vector();
    /**
     * Holds the pending timeout events made by lookupBuddy and sendInvitation until turnOffAlarm
     * cancels them.
     */
    private Vector alarms = new Vector();
    private static int INVITE_ALARM = 1;
    private static int LOOKUP_ALARM = 2;
    /**
     * Timeout in milliseconds for each invite or lookup request, that is 15 seconds.
     */
    private int INVITE_TIMEOUT = 15000;
    private String SYSTEM_TIMER = "System";

    public void
    addInviteUIListener(InviteUIListener iuil) {
        // A listener that is already registered is not added a second time.
        if (!inviteUIListeners.contains(iuil))
            inviteUIListeners.addElement(iuil);
    } /* END ADD_INVITE_UI_LISTENER() */

    public void
    invitationSent(String emailAddress, Object callback) {
        // The reply arrived, so the request's timeout is cancelled before listeners are told of
        // the result.
        turnOffAlarm(callback);
        for (int i = 0; i < inviteUIListeners.size(); i++) {
            InviteUIListener iuil = (InviteUIListener) inviteUIListeners.elementAt(i);
            iuil.invitationSent(emailAddress, callback);
        }
    } /* END INVITATION_SENT() */

    public void
    notAMember(String emailAddress, Object callback) {
        turnOffAlarm(callback);
        for (int i = 0; i < inviteUIListeners.size(); i++) {
            InviteUIListener iuil = (InviteUIListener) inviteUIListeners.elementAt(i);
            iuil.notAMember(emailAddress, callback);
        }
    } /* END NOT_A_MEMBER() */

    public void
    isMemberButDeclinesToRevealNickname(String emailAddress, Object callback) {
        turnOffAlarm(callback);
        for (int i = 0; i < inviteUIListeners.size(); i++) {
            InviteUIListener iuil = (InviteUIListener) inviteUIListeners.elementAt(i);
            iuil.isMemberButDeclinesToRevealNickname(emailAddress, callback);
        }
        // Besides notifying listeners, shows a dialog telling the user to contact the person
        // another way.
        ChoiceUI.newChoiceUI("Find A Friend", "The person with e-mail address " + emailAddress + " is a " +
                "registered member of " + Oscar.FULL_NAME + ". " +
                "However, this member has declined to reveal the screen " +
                "name(s) associated with this e-mail address. You'll need " +
                "to contact this person by another means (such as sending " +
                "e-mail) to determine this person's screen name(s).");
    } /* END IS_MEMBER_BUT_DECLINES_TO_REVEAL_NICKNAME() */

    public void
    setNicknamesForEmail(String emailAddress, Vector nicknames, Object callback) {
        turnOffAlarm(callback);
        for (int i = 0; i < inviteUIListeners.size(); i++) {
            InviteUIListener iuil = (InviteUIListener) inviteUIListeners.elementAt(i);
            iuil.setNicknamesForEmail(emailAddress, nicknames, callback);
        }
        // Opens a window offering the nicknames found for this address.
        new InviteAddBuddyUI(this, emailAddress, nicknames);
    } /* END SET_NICKNAMES_FOR_EMAIL() */
	/**
	 * ************
	 * END invite Tool handling methods
	 * ************
	 */

    public int
    getMaximumInviteLength() {
        // Fixed limit of 256, reported to callers of the InviteAPI.
        return 256;
    } /* END GET_MAXIMUM_INVITE_LENGTH() */

    public void
    lookupBuddy(String emailAddress, Object callback) {
        // The callback is cast to Date for its request id, so callers must pass a Date; any other
        // type throws ClassCastException here before the lookup is sent.
        Log.log(MODULE, Log.DB0, "Lookup " + emailAddress + " ReqId: " + ((Date) callback).getTime());
        bosCore.getNicknameByEmail(emailAddress, callback);
        // The callback is also the alarm's key, so a later reply carrying the same object can
        // cancel this timer.
        alarms.addElement(Timer.createEvent(SYSTEM_TIMER, this, LOOKUP_ALARM, callback, INVITE_TIMEOUT));
    } /* END LOOKUP_BUDDY() */

    public void
    removeInviteUIListener(InviteUIListener iuil) {
        inviteUIListeners.removeElement(iuil);
    } /* END REMOVE_INVITE_UI_LISTENER() */

    public void
    sendInvitation(String address, String text, Object callback) {
        Log.log(MODULE, Log.DB0, "Invite " + address + " ReqId: " + ((Date) callback).getTime());
        bosCore.invite(address, text, callback);
        // Uses the INVITE_ALARM id so timerEvent can tell this timer from a lookup timer; both get
        // the same timeout.
        alarms.addElement(Timer.createEvent(SYSTEM_TIMER, this, INVITE_ALARM, callback, INVITE_TIMEOUT));
    } /* END SEND_INVITATION() */

    public void
    startLookupBuddy() {
        new InviteLookupUI(this);
    } /* END START_LOOKUP_BUDDY() */

    public void
    startInviteBuddy() {
        new InviteInviteUI(this);
    } /* END START_INVITE_BUDDY() */
	/**
	 * *****
	 * END InviteAPI Interface method implementations
	 * ******
	 */

    /**
     * *****
     * BEGIN Utility Methods
     * ******
     */
    public void
    timerEvent(String name, int id, Object callback) {
        // Both invite and lookup timeouts are handled the same way, by telling every listener that
        // the request expired.
        if ((id == LOOKUP_ALARM) || (id == INVITE_ALARM)) {
            Log.log(MODULE, Log.DB0, "Expire request " + ((Date) callback).getTime());
            for (int i = 0; i < inviteUIListeners.size(); i++) {
                InviteUIListener iuil = (InviteUIListener) inviteUIListeners.elementAt(i);
                iuil.requestExpired(callback);
            }
            return;
        }
    } /* END TIMER_EVENT() */

    /**
     * Matches pending timers by equals on their callback, removes each match from the list and
     * cancels it with Timer.
     */
    public void
    turnOffAlarm(Object callback) {
        Log.log(MODULE, Log.DB0, "Turn off alarm for request " + ((Date) callback).getTime());
        for (int i = 0; i < alarms.size(); i++) {
            TimerEvent te = (TimerEvent) alarms.elementAt(i);
            // Two Date callbacks are equal when their times are equal, so the match follows the
            // request time rather than the object identity.
            if (te.getCallback().equals(callback)) {
                alarms.removeElement(te);
                Timer.removeEvent(te);
            }
        }
    } /* END TURN_OFF_ALARM() */
	/**
	 * *****
	 * END Utility Methods
	 * ******
	 */

}

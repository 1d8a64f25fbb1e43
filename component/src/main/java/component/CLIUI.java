package component;

import java.util.Vector;

import main.BOSCore;
import main.BuddyAPI;
import main.IcbmAPI;
import main.InviteAPI;
import main.LocateAPI;
import main.MainAPI;
import main.Nickname;
import main.PermissionAPI;
import main.Permissions;
import main.PopupAPI;

import uiutil.PropertySheet;

import util.KeyBindings;
import util.Log;

/** A minimal client UI that implements the protocol callbacks
 *  mostly as no-ops.
 */
public class CLIUI implements BuddyAPI, PermissionAPI, IcbmAPI,
    LocateAPI, MainAPI, PopupAPI, InviteAPI {

    /**
     * getModuleName reports this value, and it is also the only entry of UIPACK_NAMES.
     */
    public static final String MODULE_NAME = "tool.cli";

    /**
     * getUIPackNames hands out this same array on every call rather than a copy.
     */
    private static final String[] 
	    UIPACK_NAMES = { MODULE_NAME };

    private static final String DISPLAY_NAME = "Client UI";

    /**
     * Neither argument is stored, so no method here can reach the BOS core or the tool set.
     */
    public CLIUI(BOSCore bos, Tools tools) {
    }

    /***********************************************************
     * UPDATES FROM THE SERVER
     **********************************************************/

    public void updateUserInfo(Nickname nickname) {
    }

    /**
     * These server update callbacks, down to setTopOfTheWorld, ignore what they are given and keep
     * nothing.
     */
    public void updateUserEvil(String nickname, int evil) {
    }

    public void updateRate() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void setEnabled(boolean enable) {
    }

    public void service() {
    }

    public void buddiesArrived(Nickname[] buddies) {
    }

    public void buddiesDeparted(Nickname[] buddies) {
    }

    /**
     * Returns a new one-element array with a fixed name on each call, unaffected by buddiesArrived
     * and buddiesDeparted, which store nothing.
     */
    public String[] getBuddyList() { 
        return new String[] {"ho"};
    }
    public void setMaxBuddies(int maxBuddies) {
    }

    public void setLocalUserEvil(int evil, Nickname myEvilIntroducer) {}
    
    public void setTopOfTheWorld(String totw) {}

    /***********************************************************
     * PermissionAPI
     **********************************************************/

    public int getMaxPermits() {
	// The limits are fixed at three permits and three denies; setMaxPermitDeny does not change
	// them.
	return 3;
    }

    public int getMaxDenies() {
	return 3;
    }

    public boolean getPublishIdleTime() {
	// Both publish flags report true without consulting any setting.
	return true;
    }

    public boolean getPublishMemberSince() {
	return true;
    }

    public Permissions getPermissions() {
	// Callers of getPermissions receive null and must cope with it.
	return null;
    }

    public void setMaxPermitDeny(int maxPermits, int maxDenies) {
    }

    public void sendPermissions(Permissions permissions) {
    }

    public void sendPrivacy() {
    }

    public int setPermissions(Permissions permissions) {
	// Reports 0 and keeps none of the permissions passed in.
	return 0;
    }

    /**
     * Popup requests are dropped, whatever their size or delay.
     */
    public void displayPopup(String data,
		                          String clickUrl,
                              int width, 
                              int height, 
                              int delaySecs) {
    }

    public void clearSend(byte[] cookie) {
    }

    public void clearUserInfo(String[] who) {
    }

    /***********************************************************
     * IcbmAPI
     **********************************************************/

    public void setDefaults(boolean typingNotifyAllowed,
                            int maxChannel1MsgChars,
                            long minInterMsgMillis,
                            int maxSenderWarnLevel,
                            int maxReceiverWarnLevel) {
    }

    public boolean getMessagesState(int icbmchannel) {
	// Every ICBM channel is reported as enabled.
	return true;
    }

    public void isAvailable(String dn, boolean typing) {
    }

    public byte[] getChannelVersion(int icbminstance) {
	// No channel version is offered for any instance.
	return null;
    }

    public void setChannelVersion(String dn, int icbminstance,
                                  byte[] profile, byte[] available) {
    }

    public void acknowledgeEvil(int newevil, int auditTotal, String dn) {
    }

    public int getMaxIncommingIcbmSize(int icbminstance) {
	// These limits are the same for every instance, and the values passed to setDefaults are not
	// kept. A minimum interval of 0 means messages are never spaced out.
	return 1000;
    }

    public int getMaxSenderEvil(int icbminstance) {
	return 666;
    }

    public int getMaxReceiverEvil(int icbminstance) {
	return 666;
    }

    public long getMinInterIcbmInterval(int icbminstance) {
	return 0;
    }

    /**
     * Incoming messages and the error callbacks after this are discarded without logging.
     */
    public void receiveMessage(Nickname sender,
		                           int icbminstance,
                               byte[] cookie,
                               byte[] message,
                               boolean autoResponse) { 
    }

    public void unsupportedChannel(String dn, 
		                               int icbminstance,
                                   byte[] cookie,
                                   String message) {
    }

    public void payloadError(String dn,
		                         int icbminstance,
                             byte[] cookie,
                             String message) {
    }

    public void channelSpecificError(String dn,
		                                 int icbminstance,
                                     byte[] cookie,
                                     byte[] message) {
    }

    public void missedIcbms(Vector errors) {
    }

    /***********************************************************
     * LocateAPI
     **********************************************************/
    public void setMaxSignatureSize(int size) {
    }
    public void setUserSignature(Nickname dn, String mime, byte[] signature) {
    }

    public String getSignatureMimeType() {
	// A fixed MIME type is paired with a null signature, so a caller must not assume that a
	// signature exists.
	return "foo";
    }
    public byte[] getSignature() {
	return null;
    }

    /***********************************************************
     * InviteAPI
     **********************************************************/

    public void invitationSent(String invitee, Object req) {
	// Each invite callback logs the address it was given and ignores the request object.
	Log.log ("invitationSent " + invitee);
    }

    public void notAMember(String email, Object req) {
	Log.log ("not a member " + email);
    }

    public void isMemberButDeclinesToRevealNickname(String email, 
	Object req) {

	Log.log ("is a shy member " + email);
    }

    public void setNicknamesForEmail(String email, 
	Vector nicknames, Object req) {

	// The Vector is joined into the log line through its toString form.
	Log.log ("nicknames for member " + email + ": " + nicknames);

    }


    /***********************************************************
     * "MainAPI"
     **********************************************************/

    public String getModuleName() {
	return MODULE_NAME;
    }

    public String getDisplayName() {
	return DISPLAY_NAME;
    }

    public String[] getUIPackNames() {
	return UIPACK_NAMES;
    }

    public int id() {
	// The id and the version are both fixed at 1.
	return 1;
    }

    public int version() {
	return 1;
    }
   
    public FolderInfo[] configure(SetupUI ui) {
	// Returning null from configure and getPropertySheet gives this module no setup folders and no
	// property sheet.
	return null;
    }

    public PropertySheet getPropertySheet(FolderInfo folder, 
                                          SetupUI ui) {
	return null;
    }

    public void exportProperties(KeyBindings config, 
                                 KeyBindings defaults) { 
	// Import and export print to standard output instead of Log and read or write no bindings.
	System.out.println("CLIUI.exportProperties");
    }
			      
    public void importProperties(KeyBindings defaults, 
                                 KeyBindings config, 
                                 KeyBindings all,
                                 boolean flush) {
	System.out.println("CLIUI.importProperties");
    }

    public boolean initiate(Vector args, KeyBindings props) {
	// Reports failure without reading args or props.
	return false; 
    }

    public void shutdown() {
    }

    
}

/*
 * Handles account administration (nickname, password, email address, registration status and
 * account confirmation) between the change windows and the admin core. Each public change or
 * request method packs a Vector of [type, GET or SET, values...] and schedules it on a zero-delay
 * timer event. timerEvent passes that vector to makeRequest, which waits until no request is
 * pending, stores it in currentRequest, asks bosCore for the "admin" service and arms a timeout.
 * setEnabled(true) then sends the stored request through processRequest. Answers from the core
 * update Oscar's shared fields, notify every registered AdminUIListener and end the exchange in
 * gotResponse, while disconnect clears currentRequest so the next request can start.
 */
package component;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.NoSuchElementException;
import java.util.Vector;

import main.AdminAPI;
import main.AdminConstants;
import main.BOSCore;
import main.LoginCore;
import main.Nickname;
import main.Oscar;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;

import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

public class AdminTool implements AdminAPI,
				  ChoiceListener,
				  TimerListener,
				  WindowListener {

    //
    // Log module name
    //

    private static final String MODULE = "AdminTool";

    //
    // Other AdminTool constants
    //

    public static final String MODULE_NAME = "tool.admin";
    /**
     * The single UI pack name this tool reports through getUIPackNames.
     */
    private static final String[] UIPACK_NAMES = { MODULE_NAME };
    private static final String DISPLAY_NAME = "Administration";

    /**
     * Status text that AdminUI windows show while a request is pending; it is public and not
     * final, so other code can replace it.
     */
    public static String REQUESTING_STRING = "(Requesting...)";

    //
    // Member variables
    //

    // BOS
    private Tools tools;

    // Requests
    private volatile Vector currentRequest;
    /**
     * Set false when makeRequest starts a request and true by gotResponse once the core answers;
     * disconnect uses it to tell an answered request from one cut off, and currentRequest above
     * holds the pending vector, null when idle.
     */
    private boolean gotResponse;

    // Listeners
    private Vector adminListeners;

    // Timers
    private Timer timer;
    /**
     * Kept so disconnect can cancel the pending request's timeout.
     */
    private TimerEvent timeOutEvent;

    // UI
    private AdminUI nicknameUI;
    /**
     * Each window field is null while that window is closed; showUI creates it on demand and
     * windowClosed resets it, so an open window is raised rather than duplicated.
     */
    private AdminUI passwordUI;
    private AdminUI emailUI;

    // Temp values
    private String newPassword;

    //
    // Field constants
    //

    private int CHECK_INTERVAL = 1000;
    /**
     * 60000 ms is 60 seconds before TIMEOUT_ALARM gives up on a pending request; CHECK_INTERVAL is
     * the 1 s poll makeRequest uses while it waits.
     */
    private int REQUEST_TIMEOUT = 60000;

    /**
     * Second element of every request vector: GET asks the core for the value, SET sends a new
     * one.
     */
    private int GET = 1;
    private int SET = 2;

    /**
     * Alarm ids that timerEvent uses to tell apart the events this object schedules.
     */
    private int TIMEOUT_ALARM = 1;
    private int REQUEST_ALARM = 2;
    private int EMAIL_UPDATE_ALARM = 3;

    /**
     * Gate read by timeToUpdateEmailAddress; it is cleared when an address arrives and set again
     * by EMAIL_UPDATE_ALARM after EMAIL_UPDATE_TIMEOUT, 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private boolean timeToUpdateEmailAddress = true;
    private int EMAIL_UPDATE_TIMEOUT = 10 * 60 * 1000;

    /**
     * called when the user has changed his nickname
     */
    public void setNickname(String nickname) {
	// The shared field is updated before listeners are told, so a listener that reads
	// Oscar.nickname sees the new value.
	Oscar.nickname = nickname;

	for (int i = 0; i < adminListeners.size(); i++) {
	    AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
	    l.setNickname(nickname);
	}

	// Ends the exchange by marking the request answered and shutting the admin core down.
	gotResponse();
    }

    /**
     * called when the user has changed his email address
     */
    public void setEmailAddress(String address) {
	// Only the first address while the gate is open arms the timer, so repeated answers within ten
	// minutes don't stack more events.
	if (timeToUpdateEmailAddress) {
	    timeToUpdateEmailAddress = false;
	    Timer.createEvent("System", this,
			      EMAIL_UPDATE_ALARM, null,
			      EMAIL_UPDATE_TIMEOUT);
	}


	Oscar.emailAddress = address;

	for (int i = 0; i < adminListeners.size(); i++) {
	    AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
	    l.setEmailAddress(address);
	}

	gotResponse();
    }

    /**
     * called when the user has changed his registration status
     */
    public void setRegistrationStatus(int status) {
	Oscar.registrationStatus = status;

	for (int i = 0; i < adminListeners.size(); i++) {
	    AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
	    l.setRegistrationStatus(status);
	}

	gotResponse();
    }

    /**
     * Error
     */
    public void adminInfoError(int reqType, String errorString, String errorUrl) {
	// Errors go to every listener; AdminUI windows pass them to changeFailed, which ignores
	// request types other than their own.
	for (int i = 0; i < adminListeners.size(); i++) {
	    AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
	    l.error(reqType, errorString, errorUrl);
	}

	gotResponse();
    }

    /**
     * The new value is element 2 of currentRequest, so a SET request must still be pending. For a
     * nickname it is replaced by Oscar.nickname, a password is kept in newPassword for the prompt
     * in windowClosed, and a registration status is stored in Oscar.registrationStatus.
     */
    public void changeSuccessful(int item) {
	Object newValue = currentRequest.elementAt(2);

	if (item == AdminConstants.ADMIN_REQ_NICKNAME) {
	    newValue = Oscar.nickname;
	} else if (item == AdminConstants.ADMIN_REQ_PASSWORD) {
	    newPassword = (String)newValue;
	} else if (item == AdminConstants.ADMIN_REQ_REGISTRATION) {
	    Oscar.registrationStatus = ((Integer)newValue).intValue();
	}

	// Opens or raises the item's window before listeners hear of the result, so the status it
	// shows is visible.
	showUI(item, null);

	for (int i = 0; i < adminListeners.size(); i++) {
	    AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
	    l.changeSuccessful(item, newValue);
	}

	gotResponse();
    }
	
    public void changeFailed(int item, String errorString, String errorUrl) {
	// The item's window is opened or raised so the failure listeners report can be seen.
	showUI(item, null);

	for (int i = 0; i < adminListeners.size(); i++) {
	    AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
	    l.changeFailed(item, errorString, errorUrl);
	}

	gotResponse();
    }

    public void accountConfirmationSent(boolean ack) {
	// Only a positive acknowledgement shows a notice; a negative one is dropped here.
	if (ack) {
	    ChoiceUI.newChoiceUI("Register",
				 "A confirmation e-mail has been sent to the e-mail address you specified when you registered. After you repond to the e-mail, you become a registered user.");
	}
    }
	
    public void accountDeletionFailed() { }

    /**
     * BOSAPI notification that we are connected
     */
    public void connect() { }

    /**
     * If the connection drops before any answer, listeners get a "lost admin connection" error for
     * the pending type. In every case the slot is cleared, which ends the wait loop in
     * makeRequest, and the timeout event is cancelled.
     */
    public void disconnect() {
	if (!gotResponse && (currentRequest != null)) {
	    int reqType = ((Integer)currentRequest.elementAt(0)).intValue();
	    showUI(reqType, null);

	    for (int i = 0; i < adminListeners.size(); i++) {
		AdminUIListener l = (AdminUIListener)adminListeners.elementAt(i);
		l.error(reqType, "lost admin connection", null);
	    }	    
	}

	currentRequest = null;
	Timer.removeEvent(timeOutEvent);
    }

    /**
     * BOSAPI notification that this API has become the system focus
     */
    public void setEnabled(boolean enable) {
	Log.log(MODULE, Log.DB0, "setEnabled.enabled=" + enable);

	// Only enabling sends anything; the request sent is the one makeRequest stored.
	if (enable) {
	    processRequest(currentRequest);
	}
    }

    /**
     * allows for a service routine for each API
     */
    public void service() { }

    /* user evil info */
    public void updateRate() { }

    public void updateUserInfo(Nickname userInfo) { }

    public void updateUserEvil(String sn, int evil) { }

    /**
     * Both the id and the version this API reports are the fixed value 1.
     */
    public int id() { return 1; }
    
    public int version() { return 1; }
    
    /**
     * called by setup UI to find out what options we provide
     */
    public FolderInfo[] configure(SetupUI setupUI) { return null; }

    public PropertySheet getPropertySheet(FolderInfo options, SetupUI setupUI) { return null; }
    
    /**
     * called by us so packs can export properties
     */
    public void exportProperties(KeyBindings props, KeyBindings coreProps) { }
    
    /**
     * called by us so packs can import properties; coreProps null if first time; UI null if from cmdline or config
     */
    public void importProperties(KeyBindings up, KeyBindings bp, KeyBindings coreProps, boolean firstTime) { }

    /**
     * called by BOS after instantiation to initialize the pack with the BOS API and argv; return true if pack initiated OK
     */
    public boolean initiate(Vector argv, KeyBindings props) { return true; }
    public void shutdown() { Log.log (MODULE, Log.INFO, "AdminTool got shutdown."); }

    /* UIPack interface */
    public String          getModuleName() { return MODULE_NAME; }
    public String          getDisplayName() { return DISPLAY_NAME; }
    public String[]        getUIPackNames() { return UIPACK_NAMES; }

    /* TimerListener interface */
    public void timerEvent(String moduleName, int alarmClock, Object data) {
	// Request vectors reach makeRequest only through this callback, so its wait happens here and
	// not inside the public change and request methods.
	if (alarmClock == REQUEST_ALARM) {
	    makeRequest((Vector)data);
	} else if (alarmClock == TIMEOUT_ALARM) {
	    // A request still pending after REQUEST_TIMEOUT is abandoned by shutting the admin core
	    // down; once it has been answered the alarm does nothing.
	    if (currentRequest != null) {
		Oscar.adminCore.shutdown();
	    }
	} else if (alarmClock == EMAIL_UPDATE_ALARM) {
	    timeToUpdateEmailAddress = true;
	}
    }

    //
    // Public methods
    //

    /**
     * constructor
     */
    public AdminTool(BOSCore bc, Tools tools) {
	this.tools = tools;

	// Registers with tools under "tool.admin" before the rest of the state is set up.
	tools.register(getModuleName(), this);

	adminListeners = new Vector();

	currentRequest = null;
	gotResponse = false;

	nicknameUI = null;
	passwordUI = null;
	emailUI = null;
	newPassword = null;

	timer = new Timer(getModuleName(), 250);
    }

    public void addAdminUIListener(AdminUIListener l) {
	// Inserting at size() appends, so listeners are notified in the order they registered.
	adminListeners.insertElementAt(l, adminListeners.size());
    }

    /**
     * change the user's nickname
     */
    public void changeNickname(String nickname) {
	// Layout [ADMIN_REQ_NICKNAME, SET, nickname]; element 2 is what changeSuccessful later reads
	// as the new value.
	Vector data = new Vector(3);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_NICKNAME));
	data.addElement(new Integer(SET));
	data.addElement(nickname);
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * change the user's password
     */
    public void changePassword(String currentPass, String password) {
	// The new password goes at index 2 and the current one at index 3, the order processRequest
	// reads them in.
	Vector data = new Vector(4);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_PASSWORD));
	data.addElement(new Integer(SET));
	data.addElement(password);
	data.addElement(currentPass);
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * change the user's email address
     */
    public void changeEmailAddress(String address) {
	Vector data = new Vector(3);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_EMAIL));
	data.addElement(new Integer(SET));
	data.addElement(address);
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * change the user's registration status
     */
    public void changeRegistrationStatus(int status) {
	Vector data = new Vector(3);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_REGISTRATION));
	data.addElement(new Integer(SET));
	data.addElement(new Integer(status));
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    public void removeAdminUIListener(AdminUIListener l) {
	adminListeners.removeElement(l);
    }

    public void requestAccountConfirmation() {
	// Confirmation requests carry only the type and GET.
	Vector data = new Vector(2);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_CONFIRM));
	data.addElement(new Integer(GET));
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * fetch the user's nickname
     */
    public void requestNickname() {
	Vector data = new Vector(2);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_NICKNAME));
	data.addElement(new Integer(GET));
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * fetch the user's email address
     */
    public void requestEmailAddress() {
	Vector data = new Vector(2);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_EMAIL));
	data.addElement(new Integer(GET));
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * fetch the user's registration status
     */
    public void requestRegistrationStatus() {
	Vector data = new Vector(2);
	data.addElement(new Integer(AdminConstants.ADMIN_REQ_REGISTRATION));
	data.addElement(new Integer(GET));
	Timer.createEvent(getModuleName(), this, REQUEST_ALARM, data, 0);
    }

    /**
     * reqString is passed only to the nickname and email windows. Other types, such as
     * registration or confirmation, open nothing.
     */
    public void showUI(int item, String reqString) {
	if (item == AdminConstants.ADMIN_REQ_NICKNAME) {
	    if (nicknameUI == null) {
		nicknameUI = new AdminNicknameUI(this, reqString);
		nicknameUI.addWindowListener(this);
	    } else {
		nicknameUI.toFront();
	    }
	} else if (item == AdminConstants.ADMIN_REQ_PASSWORD) {
	    if (passwordUI == null) {
		passwordUI = new AdminPasswordUI(this);
		passwordUI.addWindowListener(this);
	    } else {
		passwordUI.toFront();
	    }
	} else if (item == AdminConstants.ADMIN_REQ_EMAIL) {
	    if (emailUI == null) {
		emailUI = new AdminEmailAddressUI(this, reqString);
		emailUI.addWindowListener(this);
	    } else {
		emailUI.toFront();
	    }
	}
    }

    private boolean firstTime = true;
    /**
     * On the first call only, a non-empty Oscar.emailAddress closes the gate so no update is asked
     * for; later calls return the gate as setEmailAddress and the email alarm leave it.
     */
    public boolean timeToUpdateEmailAddress() {
	if (firstTime) {
	    firstTime = false;

	    if ((Oscar.emailAddress != null) &&
		(Oscar.emailAddress.length() > 0)) {
		timeToUpdateEmailAddress = false;
	    }
	}

	return timeToUpdateEmailAddress;
    }

    //
    // Private methods
    //

    private synchronized void makeRequest(Vector request) {
	Log.log(MODULE, Log.DB0, "makeRequest");

	// The method is synchronized, so a second caller waits for the lock while this one polls every
	// CHECK_INTERVAL until disconnect clears the slot; an interrupt just continues the loop.
	while (currentRequest != null) {
	    try {
		Thread.sleep(CHECK_INTERVAL);
	    } catch (InterruptedException e) {
	    }
	}

	currentRequest = request;
	gotResponse = false;

	// The request itself is sent later, when the service is granted and setEnabled(true) calls
	// processRequest.
	Oscar.bosCore.requestService(this, "admin", null);
	// The timeout is armed after the service request and is cancelled again by disconnect.
	timeOutEvent = Timer.createEvent("System", this,
					 TIMEOUT_ALARM, this,
					 REQUEST_TIMEOUT);
    }

    /**
     * parse the request and pass it on to the admin core
     */
    private void processRequest(Vector request) {
	// index walks the vector in the order the public methods built it. A password GET and a
	// confirmation SET send nothing to the core, and an unknown type is only logged.
	try {
	    int index = 0;
	    int type = ((Integer)request.elementAt(index++)).intValue();
	    int subType = ((Integer)request.elementAt(index++)).intValue();

	    if (type == AdminConstants.ADMIN_REQ_NICKNAME) {
		if (subType == SET) {
		    Log.log(MODULE, Log.DB0, "processRequest: SET NICKNAME");
		    String nickname = (String)request.elementAt(index++);
		    Oscar.adminCore.setNickname(nickname);
		} else {
		    Log.log(MODULE, Log.DB0, "processRequest: GET NICKNAME");
		    Oscar.adminCore.getNickname();
		}
	    } else if (type == AdminConstants.ADMIN_REQ_PASSWORD) {
		if (subType == SET) {
		    Log.log(MODULE, Log.DB0, "processRequest: SET PASSWORD");
		    String password = (String)request.elementAt(index++);
		    String currentPass = (String)request.elementAt(index++);
		    Oscar.adminCore.setPassword(password, currentPass);
		}
	    } else if (type == AdminConstants.ADMIN_REQ_EMAIL) {
		if (subType == SET) {
		    Log.log(MODULE, Log.DB0, "processRequest: SET EMAIL");
		    String address = (String)request.elementAt(index);
		    Log.log(MODULE, Log.DB0, "                new email address=" + address);
		    Oscar.adminCore.setEmailAddress(address);
		} else {
		    Log.log(MODULE, Log.DB0, "processRequest: GET EMAIL");
		    Oscar.adminCore.getEmailAddress();
		}
	    } else if (type == AdminConstants.ADMIN_REQ_REGISTRATION) {
		if (subType == SET) {
		    Log.log(MODULE, Log.DB0, "processRequest: SET REG_STATUS");
		    int regStatus = ((Integer)request.elementAt(index++)).intValue();
		    Oscar.adminCore.setRegistrationStatus(regStatus);
		} else {
		    Log.log(MODULE, Log.DB0, "processRequest: GET REG_STATUS");
		    Oscar.adminCore.getRegistrationStatus();
		}
	    } else if (type == AdminConstants.ADMIN_REQ_CONFIRM) {
		if (subType == GET) {
			Log.log(MODULE, Log.DB0, "processRequest: GET ACCOUNT_CONF");
			Oscar.adminCore.requestAccountConfirmation();
		}
	    } else {
		Log.log(MODULE, Log.ERROR, "processRequest: Error: item=" +subType);
	    }
	} catch (NoSuchElementException e) {
	    Log.log(MODULE, Log.ERROR, "processRequest: Error processing request");
	}
    }

    /**
     * Every answer callback calls this, so each request ends with the admin core shut down.
     */
    private void gotResponse() {
	Log.log(MODULE, Log.DB0, "gotResponse: shutting down adminCore");
	gotResponse = true;
	Oscar.adminCore.shutdown();
    }

    /**
     * Answer to the password prompt from windowClosed. Choice index 0 stores arg, the new
     * password, under the login password key when it is non-empty and saves the configuration
     * either way; other indexes change nothing.
     */
    public void choiceMade(int choiceID, int chosenIndex, Object arg) {
	switch (chosenIndex) {
	case 0:
	    String newPassword = (String)arg;

	    if ((newPassword != null) && (newPassword.length() > 0)) {
		JUtil.putPassword(Oscar.config, newPassword, LoginCore.LOGIN_KEY + "." + LoginCore.PASSWORD_KEY);
	    }

	    Oscar.saveConfiguration();
	    break;

	default:
	    break;
	}
    }

    public void windowActivated(WindowEvent e) { }
    public void windowClosed(WindowEvent e) { 
	// Clearing the field lets showUI build a new window next time.
	Object o = e.getSource();
	
	if (o.equals(nicknameUI)) {
	    nicknameUI = null;
	} else if (o.equals(passwordUI)) {
	    passwordUI = null;

	    // notify user if we're changing his/her password, and they
	    //  have a saved password
	    String currentPass = JUtil.getPassword(Oscar.config, LoginCore.LOGIN_KEY + "." + LoginCore.PASSWORD_KEY);

	    // The prompt appears only when a saved login password exists and differs from the password
	    // set in this window, for example saved "a" and changed to "b"; newPassword is set only by
	    // changeSuccessful.
	    if ((currentPass != null) &&
		(currentPass.length() > 0) &&
		(newPassword != null) &&
		(newPassword.length() > 0) &&
		(!currentPass.equals(newPassword))) {
		ChoiceUI.newChoiceUI(this, 0, newPassword,
				     "Change Password",
				     "Because you changed your password, it is now different from the old password you saved for login. Would you like to save your new password for login?",
				     "Save New Password", "Keep Old Password",
				     null, Oscar.WARNING_SOUND);
	    }

	    // Cleared so that a later close of a new password window can't prompt again for this
	    // change.
	    newPassword = null;
	} else if (o.equals(emailUI)) {
	    emailUI = null;
	}
    }
    public void windowClosing(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }
}

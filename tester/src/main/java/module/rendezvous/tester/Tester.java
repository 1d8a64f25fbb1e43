/*
 * Debug module that listens for rendezvous events of one service and opens a TestUI window per
 * rendezvous cookie to inspect and answer them. The constructor joins the system bus for tool
 * status and, when a debug config value is set, adds a menu item that starts a rendezvous with the
 * selected buddy. initiate must run before any send method, since the send methods post to the bus
 * it joins. Incoming and initiated events pass through isMyService and are routed through the uis
 * table to their window, and ICBM status changes enable or disable every registered window.
 */
package module.rendezvous.tester;

import component.FolderInfo;
import component.SetupUI;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import main.Nickname;
import main.Oscar;

import module.rendezvous.Rendezvous;

import snac.TLV;

import tool.BlockEvent;
import tool.EvilEvent;
import tool.ToolStatusEvent;
import tool.ToolStatusListener;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmSubModule;
import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;
import tool.icbm.RendezvousListener;

import uiutil.ErrorMgr;
import uiutil.PropertySheet;
import uiutil.UIPack;

import util.EventBus;
import util.JUtil;

public class Tester implements IcbmSubModule, RendezvousConstants, RendezvousListener, ToolStatusListener, UIPack, ActionListener {

    private static final String MODULE = "RendezvousTester";
    private static final String MODULE_NAME = "rendezvous.tester";
    private static final String[] UIPACK_NAMES =  {"rendezvous.tester", "icbm.rendezvous", "tool.icbm"};
    private static final String DISPLAY_NAME = "Rendezvous Tester";

    /**
     * Keys are rendezvous cookie bytes as hex strings. Values are TestUI windows.
     */
    private Hashtable uis = new Hashtable();

    EventBus eventBus;
    EventBus systemBus;

    /**
     * Byte form of the direct play service UUID; isMyService compares each event's service against
     * it, so only that service reaches the windows.
     */
    private byte[] myService = uuidFromString(RENDEZVOUS_SERVICE_DIRECT_PLAY);
    private MenuItem menuItem;

    public Tester() {
	// The system bus carries both the tool status events heard here and the warning and block
	// events posted by sendEvil and block.
	systemBus = EventBus.joinBus(EventBus.SYSTEM_BUS);
	systemBus.addListenerFor(
	    this,
	    ToolStatusEvent.class);

	if (Oscar.config.getValue("debug.rendezvousTest")!=null) {
	    menuItem = new MenuItem("Rendezvous");
	    menuItem.addActionListener(this);
	    Oscar.addMenuItem("People", menuItem);
	}
    }


    public void actionPerformed(ActionEvent e) {
	if (e.getSource()==menuItem) {
	    // Sets the static service before asking the main tool to start a rendezvous with the
	    // currently selected nickname.
	    Rendezvous.initService = RENDEZVOUS_SERVICE_DIRECT_PLAY;
	    Oscar.mainTool.rendezvousAction( Oscar.mainTool.getSelectedNickname() );
	}
    }


    public void initiate(IcbmChannel channel, String busName) {
	System.out.println("Rendezvous Tester.initiate on channel " + channel + " bus=" + busName);
	// Each call replaces eventBus with the named bus; until this runs eventBus is null and the
	// send methods throw NullPointerException.
	eventBus = EventBus.joinBus(busName);
	eventBus.addListenerFor(
	    this,
	    RendezvousEvent.class);
    }

    void sendEvil(String nickname, boolean anon) {
	EvilEvent ev = new EvilEvent(this, 1110, new Nickname(nickname), anon);
	systemBus.postEvent(ev);
    }
    void block(String nickname) {
	BlockEvent ev = new BlockEvent(this, 1120, new Nickname(nickname));
	systemBus.postEvent(ev);
    }

    void sendRequest(byte[] cookie, String buddy, String serviceUUID, String invite, String ipAddr, int port) {

	byte[] thisService = uuidFromString(serviceUUID);

	// Type 2 carries the user's address, 3 and 7 fixed strings, 5 the port and 6 the invitation;
	// type 1 with value 2 shows in ReceivePanel as RENDEZVOUS_CHANNEL, while types 0 and 10000
	// fall outside the 1 to 7 range it prints.
	TLV params = new TLV(2);
	params.addTlvU16(0, 1);
	params.addTlvU16(10000, 7);
	params.addTlv(2, ipAddr);
	params.addTlv(3, "203.0.113.123");
	params.addTlvU16(5, port);
	params.addTlvU16(1, 2);
	params.addTlv(6, invite);
	params.addTlv(7, "http://download.example");

	RendezvousEvent re = new RendezvousEvent(
	    this,				// Source
	    IcbmEvent.SEND_EVENT,		// Command
	    2,					// Channel
	    new Nickname(buddy),	// Buddy
	    Oscar.bosCore.getCookie(),		// My cookie as basis for ICBM cookie
	    false,				// AutoResponse
	    params,				// TLV Params
	    thisService,			// Service
	    0,					// Cancel Reason
	    cookie,				// Cookie corresponding to my originating request.
	    0);

	eventBus.postEvent(re);
    }

    /**
     * No params and no ICBM cookie are sent; the rendezvous cookie alone ties the accept to the
     * original request.
     */
    void sendAccept(byte[] cookie, String nickname, byte[] service) {
	RendezvousEvent re = new RendezvousEvent(
	    this,				// Source
	    IcbmEvent.SEND_EVENT,		// Command
	    2,					// Channel
	    new Nickname(nickname),		// Buddy
	    null,				// Cookie
	    false,				// AutoResponse
	    null,				// Params
	    service,				// Service
	    0,					// Cancel Reason
	    cookie,				// Cookie corresponding to originating request
	    2);
	eventBus.postEvent(re);
    }

    void sendCancel(byte[] cookie, String buddy, String serviceUUID) {
	byte[] thisService = uuidFromString(serviceUUID);
	RendezvousEvent re = new RendezvousEvent(
	    this,				// Source
	    IcbmEvent.SEND_EVENT,		// Command
	    2,					// Channel
	    new Nickname(buddy),		// Buddy
	    null,				// Cookie
	    false,				// AutoResponse
	    null,				// Params
	    thisService,			// Service
	    1,					// Cancel Reason
	    cookie,				// Cookie corresponding to originating request
	    1);
	eventBus.postEvent(re);
    }

    void sendError(byte[] cookie, byte[] rCookie, String buddy, byte[] service, int error) {
	TLV record = new TLV(2);
	// The error code is the TLV type and the rendezvous cookie its data, which is the layout
	// TestUI.displayChannelError reads back.
	record.addTlv(error, rCookie);

	RendezvousEvent re = new RendezvousEvent(
	    this,				// Source
	    IcbmEvent.CHANNEL_ERROR_OUT,	// Command
	    2,					// Channel
	    new Nickname(buddy),		// Buddy
	    cookie,				// Cookie
	    false,				// AutoResponse
	    record,				// TLV Params
	    service,				// Service
	    0,					// Cancel Reason
	    rCookie,				// Cookie corresponding to originating request
	    100);
	eventBus.postEvent(re);
    }

    private byte[] uuidFromString(String uuid) {
	// Removes every dash before handing the text to JUtil.bytesFromHexString, so "0A-0B" is parsed
	// as "0A0B"; if that parse throws NumberFormatException the method warns and returns null.
	int uuidLen = uuid.length();
	StringBuffer uuidBuff = new StringBuffer(uuidLen);

	for(int i=0; i< uuidLen; i++) {
	    char ch;
	    if((ch = uuid.charAt(i)) != '-') {
		uuidBuff.append(ch);
	    }
	}
	String uuidText = uuidBuff.toString();
	byte[] uuidRetval = null;

	try {
	    uuidRetval = JUtil.bytesFromHexString(uuidText);
	} catch(NumberFormatException nfe) {
	    ErrorMgr.warn(MODULE, "UUID caused number format exception. Id=" + uuidText);
	}
	return uuidRetval;
    }

    private final boolean isMyService(byte[] service) {
	// Null or a length mismatch is rejected before the loop, so the byte comparison stays inside
	// both arrays.
	if(service == null || myService.length != service.length) {
	    return false;
	}

	int length = service.length;
	for(int i=0; i<length; i++) {
	    if(myService[i] != service[i]) return false;
	}

	return true;
    }

    public FolderInfo[] configure( SetupUI setupUI ) {
	return null;
    }

    public PropertySheet getPropertySheet( FolderInfo info, SetupUI setupUI ) {
	return null;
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

    /**
     * The first event for a rendezvous cookie creates and registers its window, keyed by the
     * cookie's hex string; every event then goes to that window's update, which redisplays it only
     * when the cookie matches.
     */
    public void receiveMessage(RendezvousEvent e) {
	byte[] service = e.getRendezvousService();
	if(!isMyService(service)) return;

	String cookie = JUtil.bytesToHexString(e.getRendezvousCookie());
	TestUI testUI = (TestUI) uis.get(cookie);

	if(testUI == null) {
	    testUI = new TestUI(this, e);
	    uis.put(cookie, testUI);
	}

	testUI.update(e);
    }

    public void sendMessage(RendezvousEvent e) {
    }

    /**
     * Registers a window for a rendezvous started on this side without touching its receive panel;
     * put also runs for an existing window, storing the same entry again.
     */
    public void initiateMessage(RendezvousEvent e) {
	byte[] service = e.getRendezvousService();
	if(!isMyService(service)) return;

	String cookie = JUtil.bytesToHexString(e.getRendezvousCookie());
	TestUI testUI = (TestUI) uis.get(cookie);

	if(testUI == null) {
	    testUI = new TestUI(this, e);
	}
	uis.put(cookie, testUI);
    }

    public void payloadError(RendezvousEvent e) {
    }

    public void channelError(RendezvousEvent e) {
	if(!isMyService(e.getRendezvousService())) return;
	// Only events with id CHANNEL_ERROR_IN open the dialog; other channel errors for this service
	// are dropped.
	if(e.getId() == IcbmEvent.CHANNEL_ERROR_IN) {
	    TestUI.displayChannelError(e);
	}
    }

    public void connect(ToolStatusEvent tse) {
    }

    public void disconnect(ToolStatusEvent tse) {
    }

    public void enableUI(ToolStatusEvent tse) {
	// Only status changes of the tool named "ICBM" matter; every window in uis is then switched on
	// or off.
	if (tse.getToolName().equals("ICBM")) {
	    Enumeration en = uis.keys();
	    while (en.hasMoreElements()) {
		TestUI win = (TestUI)uis.get(en.nextElement());
		win.setEnabled(true);
	    }
	}
    }

    public void disableUI(ToolStatusEvent tse) {
	if (tse.getToolName().equals("ICBM")) {
	    Enumeration en = uis.keys();
	    while (en.hasMoreElements()) {
		TestUI win = (TestUI)uis.get(en.nextElement());
		win.setEnabled(false);
	    }
	}
    }

}

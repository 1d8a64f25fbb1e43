package module.rendezvous;

import component.FolderInfo;
import component.SetupUI;

import java.util.Hashtable;
import java.util.Vector;

import main.Oscar;

import module.Module;
import module.ModuleSelector;
import module.Modules;

import snac.TLV;

import tool.icbm.IcbmChannel;
import tool.icbm.IcbmChannelEvent;
import tool.icbm.IcbmChannelListener;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmSubModule;
import tool.icbm.IcbmTool;
import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;
import tool.icbm.RendezvousListener;

import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.EventBus;
import util.JUtil;
import util.KeyBindings;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * The Rendezvous class is a proxy for the IcbmTool to manage conversations
 * using the Rendezvous channel. Pending sessions are identified by the
 * rendezvous cookie and kept in a hashtable as timer events, so that they
 * expire after the session timeout. Channel events are converted into
 * RendezvousEvents for the sub-modules, and outgoing RendezvousEvents are
 * converted back for the channel.
 */
public class Rendezvous implements Module, IcbmChannel, IcbmChannelListener,
		RendezvousListener, RendezvousConstants, TimerListener
{
	public static String initService;

	private static final String MODULE = "Rendezvous";
	

	/**
	 * Only events on channel 2 are handled; the channel methods return early for any other
	 * channel. The module bus name is derived from it as "CHANNEL2".
	 */
	private static final int MYCHANNEL = 2;
	private static final String MODULEBUS = "CHANNEL" + MYCHANNEL;
	public static final String MODULE_NAME = "icbm.rendezvous";
	private static final String[] UIPACK_NAMES = { MODULE_NAME, "tool.icbm" };
	private static final String DISPLAY_NAME = "Rendezvous Channel";
	/**
	 * Session timeout in seconds; it is multiplied by 1000 when a timer is created, so 60 gives
	 * 60000 ms.
	 */
	private static final int DEFAULT_SESSION_TIMEOUT = 60;

	private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;

	
	private Vector subTools = new Vector();
	private EventBus channelBus;
	private EventBus moduleBus;
	/**
	 * Maps the rendezvous cookie, turned into a String with the platform default charset, to the
	 * TimerEvent of the pending session. Every lookup must build its key the same way or it will
	 * not match.
	 */
	private Hashtable sessions = new Hashtable();

	private boolean messagesEnabled;
	private int maxIncommingIcbmSize;
	private long minInterIcbmInterval;
	private int maxSenderEvil;
	private int maxReceiverEvil;

	// keys for configuration file
	public static String RENDEZVOUS_KEY = "IM.rendezvous";
	public static String SESSION_TIMEOUT_KEY = "sessionTimeout";

	public FolderInfo[] configure(SetupUI setupUI) {
		FolderInfo[] modules = new FolderInfo[1];

		modules[0] = new FolderInfo(this, 0, "Modules",
				MODULE);
		return modules;
	}

	/**
	 * Configuration property sheet for selecting the Rendezvous sub-modules.
	 */
	public PropertySheet getPropertySheet(FolderInfo folderInfo,
			SetupUI setupUI) {
		// run the Module Selector panel to add and remove modules
		KeyBindings iconBindings = Oscar.config.getKeyBindings("im.RendezvousModules");
		return new ModuleSelector(iconBindings, "rendezvous.", setupUI);
	}

	public String getModuleName() {
		return Rendezvous.MODULE_NAME;
	}

	public String getDisplayName() {
		return Rendezvous.DISPLAY_NAME;
	}

	public String[] getUIPackNames() {
		return UIPACK_NAMES;
	}


	/**
	 * Not used; incoming rendezvous events are handled by
	 * receiveMessage(IcbmChannelEvent).
	 */
	public void receiveMessage(RendezvousEvent re) {
	}

	/**
	 * Track the session of an outgoing event and pass the encoded event
	 * to the IcbmTool
	 */
	public void sendMessage(RendezvousEvent re) {
	
		boolean postEvent = false;
		
		// look up the session for this event. Sessions are identified
		// by the rendezvous cookie.
		String id = new String(re.getRendezvousCookie());
		// Same key construction as in receiveMessage and timerEvent.
		TimerEvent session = (TimerEvent) sessions.get(id);

		System.out.println("Rendezvous.sendMessage cookie = "
				+ JUtil.bytesToHexString(
						re.getCookie()
						)
					);
		
		System.out.println("Rendezvous.sendMessage rendezvous cookie = "
				+ JUtil.bytesToHexString(
						re.getRendezvousCookie()
						)
					);
	
		// action must be based on the rendezvous type of the event
		// type 0 is a request, which starts a new timed session
		if (re.getRendezvousType() == RENDEZVOUS_MESSAGE_REQUEST) {

			// new request; replace any existing session
			if (session != null) {
				// Drop the old entry and cancel its timer together. Otherwise the stale timer
				// would fire later and remove the new session under the same key.
				sessions.remove(id);
				Timer.removeEvent(session);
			}

			// create a new session for this event
			TimerEvent ste = Timer.createEvent("System", this, 0, re, sessionTimeout * 1000);
			sessions.put(id, ste);
			postEvent = true;

		} else if (re.getRendezvousType() == RENDEZVOUS_MESSAGE_CANCEL) {
			// remove this from the list of sessions-in-progress
			if (session == null) {
				// not found; invalid request
			} else {
				// found session, so destroy it
				sessions.remove(id);
				Timer.removeEvent(session);
				// Types 1 and 2 are sent only when a session is pending for the cookie. Without
				// one, and for any other type, the event is dropped silently.
				postEvent = true;
			}

		} else if (re.getRendezvousType() == RENDEZVOUS_MESSAGE_ACCEPT) {
			// found session, so destroy it
			if (session == null) {
			} else {
				sessions.remove(id);
				Timer.removeEvent(session);
				postEvent = true;
			}
		} else {
			// else, unsupported rendezvous operation
		}
		
		// pass event to IcbmTool for transmission on the channel
		// if a valid event to transmit
		if (postEvent) {
			channelBus.postEvent(RendezvousConverter.encodeOutgoingEvent(re));
		}
	}

	public void initiateMessage(RendezvousEvent re) {
		System.out.println("Rendezvous.initiateMessage with event " + re);
	}

	public void payloadError(RendezvousEvent re) {
	}

	/**
	 * Pass a missed rendezvous event on to the channel, provided that a
	 * session for its rendezvous cookie is pending.
	 */
	public void channelError(RendezvousEvent re) {
		// Only id 1106 is forwarded, and only while a session is pending. The session itself is
		// left in place.
		if ( re.getId()==IcbmEvent.CHANNEL_ERROR_OUT) {
			// look up the session for this event. Sessions are identified
			// by the rendezvous cookie.
			String id = new String(re.getRendezvousCookie());
			TimerEvent session = (TimerEvent) sessions.get(id);

			if (session == null) {
				// not found; invalid request
				System.out.println("No request to which to report an error");
			} else {
				// found session, so send the event
				channelBus.postEvent(RendezvousConverter.encodeOutgoingEvent(re));
				
			}
		}

	}

	public void initiate(IcbmTool tool)
	{
		tool.register(getChannelNumber(), this);

		KeyBindings iconBindings;

		iconBindings = Oscar.config.getKeyBindings(RENDEZVOUS_KEY);
		if (iconBindings != null) {
			String value = iconBindings.getValueDefault(SESSION_TIMEOUT_KEY,
					Integer.toString(DEFAULT_SESSION_TIMEOUT));
			try {
				// A non-numeric value falls back to the default of 60 seconds.
				sessionTimeout = new Integer(value).intValue();
			} catch (NumberFormatException nfe) {
				sessionTimeout = DEFAULT_SESSION_TIMEOUT;
			}
		}

		KeyBindings protocols = Oscar.config
				.getKeyBindings("im.RendezvousModules");
		if (protocols == null) {
			// add any default protocol here
			Oscar.config.addKeyBindings("im.RendezvousModules");
			protocols = Oscar.config
					.getKeyBindings("im.RendezvousModules");
			// The separator is switched to '#' while adding the default key, so its dots are not
			// taken as separators, and then set back to '.'.
			protocols.setKeySeparator('#');
			protocols.addKeyBindings("rendezvous.tester.jar");
			protocols.setKeySeparator('.');

		}
		// Each loaded sub-module is handed this channel and the module bus name.
		Vector modules = Modules.loadModules(protocols, IcbmSubModule.class);
		int n = modules.size();
		// now initiate the UIPack components
		for (int i = 0; i < n; i++) {
			IcbmSubModule sm = (IcbmSubModule) modules.elementAt(i);
			sm.initiate(this, MODULEBUS);
		}

		// Both buses are assigned only here, after the sub-modules are initiated. The send and
		// receive methods use them, so initiate must have run first.
		channelBus = EventBus.joinBus("CHANNELBUS");
		channelBus.addListenerFor(this, IcbmChannelEvent.class);
		moduleBus = EventBus.joinBus(MODULEBUS);
		moduleBus.addListenerFor(this, RendezvousEvent.class);
	}

	public void setDefaults(boolean enabled, int maxIncommingIcbmSize,
			long minInterIcbmInterval, int maxSenderEvil, int maxReceiverEvil)
	{
		this.messagesEnabled = enabled;
		this.maxIncommingIcbmSize = maxIncommingIcbmSize;
		this.minInterIcbmInterval = minInterIcbmInterval;
		this.maxSenderEvil = maxSenderEvil;
		this.maxReceiverEvil = maxReceiverEvil;
	}

	public int getChannelNumber()
	{
		return MYCHANNEL;
	}

	public byte[] getChannelVersion()
	{
		return new byte[] { 0x01 };
	}

	public boolean getMessagesState()
	{
		return messagesEnabled;
	}

	public int getMaxIncommingIcbmSize()
	{
		return maxIncommingIcbmSize;
	}

	public int getMaxSenderEvil()
	{
		return maxSenderEvil;
	}

	public int getMaxReceiverEvil()
	{
		return maxReceiverEvil;
	}

	public long getMinInterIcbmInterval()
	{
		return minInterIcbmInterval;
	}

	public void receiveMessage(IcbmChannelEvent ce) {
		// Mirrors sendMessage, but the surviving events go to the sub-modules instead of the
		// channel.
		if (ce.getChannel() != MYCHANNEL)
			return;
			
		// convert event to RendezvousEvent
		RendezvousEvent re = RendezvousConverter.decodeIncomingEvent(ce);
		
		// look up the session for this event. Sessions are identified
		// by the rendezvous cookie.
		String id = new String(re.getRendezvousCookie());
		TimerEvent session = (TimerEvent) sessions.get(id);
		boolean postEvent = false;
		
		
		// action must be based on the rendezvous type of the event
		// type 0 is a request, which starts a new timed session
		if (re.getRendezvousType() == RENDEZVOUS_MESSAGE_REQUEST) {

			// new request; replace any existing session
			if (session != null) {
				sessions.remove(id);
				Timer.removeEvent(session);
			}

			// create a new session for this event
			TimerEvent ste = Timer.createEvent("System", this, 0, re, sessionTimeout * 1000);
			sessions.put(id, ste);
			postEvent = true;

		} else if (re.getRendezvousType() == RENDEZVOUS_MESSAGE_CANCEL) {
			// remove this from the list of sessions-in-progress
			if (session == null) {
				// not found; invalid request
			} else {
				// found session, so destroy it
				sessions.remove(id);
				Timer.removeEvent(session);
				postEvent = true;
			}

		} else if (re.getRendezvousType() == RENDEZVOUS_MESSAGE_ACCEPT) {
			// found session, so destroy it
			if (session == null) {
			} else {
				sessions.remove(id);
				Timer.removeEvent(session);
				postEvent = true;
			}
		} else {
			// else, unsupported rendezvous operation
		}
		
		// pass event to Rendezvous sub-module
		// if a valid event to transmit
		if (postEvent) {
			moduleBus.postEvent(re);
		}

	}

	public void sendMessage(IcbmChannelEvent re) {
		;
	}

	public void initiateMessage(IcbmChannelEvent ce) {

		if (ce.getChannel() != MYCHANNEL)
			return;
			
		// convert event to RendezvousEvent
		RendezvousEvent re = RendezvousConverter.decodeIncomingEvent(ce);

		// initService is parsed as hex with '-' removed. If it fails to parse, uuidFromString
		// returns null and null is set as the service.
		if (initService!=null) re.setRendezvousService(uuidFromString(initService));
		// assign a new cookie for this session, so subscribers can get
		// responses to the rendezvous send
		re.setRendezvousCookie(Oscar.bosCore.getCookie());
		moduleBus.postEvent(re);

	}

	
	/**
	 * Removes every '-' and parses the rest as hex, so "12-34-ab" gives the three bytes 0x12 0x34
	 * 0xab. Returns null on a NumberFormatException.
	 */
	private byte[] uuidFromString (String id) {
		byte[] uuid = null;
		// be flexible with input, where the string id might have
		// delimiters
		int len = id.length();
		StringBuffer sb = new StringBuffer(len);
		char c;
		for (int i=0; i< len; i++) {
			if ( (c=id.charAt(i)) != '-') {
				sb.append(c);
			}
		}
		// next convert the string into bytes
		String s = sb.toString();
		
		try {
			uuid = JUtil.bytesFromHexString(s);
		} catch (NumberFormatException e) {
			// log invalid UUID
			uuid = null;
			ErrorMgr.warn("Rendezvous", "UUID caused number format exception. Id="+s);
		}
		
		return uuid;
	}
	
	public void payloadError(IcbmChannelEvent ce)
	{
		if (ce.getChannel() != MYCHANNEL)
			return;
		
		// convert event to RendezvousEvent
		RendezvousEvent re = RendezvousConverter.decodeIncomingEvent(ce);
		// pass event to Rendezvous sub-module
		moduleBus.postEvent(re);
		
	}

	public void channelError(IcbmChannelEvent ce) {
		
		if (ce.getChannel() != MYCHANNEL)
			return;
		
		// Only id 1105 is handled. The event reaches the sub-modules before the session is cleaned
		// up, and it reaches them even when no session key is found.
		if ( ce.getId()==IcbmEvent.CHANNEL_ERROR_IN) {
			System.out.println("Rendezvous.channelError cookie = "
					+ JUtil.bytesToHexString(
							ce.getCookie()
							)
						);
	
			String id = null;
			
			// convert event to RendezvousEvent
			RendezvousEvent re = RendezvousConverter.decodeIncomingEvent(ce);
			
			TLV tlv = re.getRendezvousParams();

			// look up the session for this event. Sessions are identified
			// by the rendezvous cookie, taken from the first of the
			// TLV types 0 to 5 that is present
			id = null;
			// The session key is built from the data of the first TLV present among types 0 to 5,
			// not from the event's rendezvous cookie.
			for (int i=0; i< 6; i++) {
				if ( tlv.tlvTypePresent(i)) {
					id = new String( tlv.getTlvData(i) );
					break;
				}
			}
			TimerEvent session = (id == null) ? null : (TimerEvent) sessions.get(id);
			// The error carries no service and cookie: the session's request gives them, so the
			// sub-module of that service can show the error.
			if (session != null) {
				re.setRendezvousService(((RendezvousEvent) session.getCallback()).getRendezvousService());
				re.setRendezvousCookie(((RendezvousEvent) session.getCallback()).getRendezvousCookie());
			}

			// pass event to Rendezvous sub-module
			moduleBus.postEvent(re);
			
			System.out.println("Rendezvous.channelError rendezvous cookie = "
				+ JUtil.bytesToHexString(
						re.getRendezvousCookie()
						)
					);

			// must have an id to proceed
			if (id==null) return;
	
			// destroy the session
			sessions.remove(id);
			Timer.removeEvent(session);
		}
	}

	/**
	 * Called when a session times out. The session is always removed, but only a request with id
	 * 1101 produces an outgoing event.
	 */
	public void timerEvent(String ref, int timerRef, Object data)
	{
		// the data is the event that started the session
		RendezvousEvent re = (RendezvousEvent) data;

		// get session identifier
		String id = new String(re.getRendezvousCookie());
		sessions.remove(id);
		System.out.println( MODULE + ": timeout for session " + id );
		
		// only events with id 1101 get a timeout message on the channel
		if ( re.getId()!= IcbmEvent.SEND_EVENT) {
			return;
		}
	
		// A type 1 event with reason 2 for the same cookie and service. It carries no params, so
		// the converter appends its default TLV block.
		RendezvousEvent je = new RendezvousEvent(this,
				IcbmEvent.SEND_EVENT, 
				MYCHANNEL,
				re.getNickname(),
				null,
				false,
				null,
				re.getRendezvousService(),
				RENDEZVOUS_CANCEL_REASONS_TIMEOUT,
				re.getRendezvousCookie(),
				RENDEZVOUS_MESSAGE_CANCEL
				);
		channelBus.postEvent(RendezvousConverter.encodeOutgoingEvent(je));
	}
}

/*
 * Sits between chat navigation windows and a ChatNavCoreAPI, and is registered with Tools as
 * "tool.chatnav" with a "Chat Demo" item on the People menu that opens a window. Each request from
 * a listener gets an id. If state is OPERATIONAL the request is sent at once and its listener is
 * stored in requests. Otherwise it is parked in queuedRequests, and the first such request while
 * DORMANT asks the core for a connection and moves to INITIALIZING. setEnabled during INITIALIZING
 * forces a chat-rights reply. That reply makes the tool OPERATIONAL and schedules a timer event
 * that sends every queued request. Replies from the core remove the listener by id and forward the
 * data to it.
 */
package component;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.ChatExchange;
import main.ChatNavAPI;
import main.ChatNavCore;
import main.ChatNavCoreAPI;
import main.ChatRoom;
import main.Nickname;
import main.Oscar;

import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.Timer;
import util.TimerListener;

public class ChatProtoNavTool		implements ActionListener,
										   ChatNavAPI,
										   Tool,
										   TimerListener
{
	private static final String MODULE = "ChatProtoNavTool";
	private static final String MODULE_NAME = "tool.chatnav";
	private static final String[] UIPACK_NAMES = { MODULE_NAME };
	private static final String DISPLAY_NAME = "ChatProtoNav";

	private ChatNavCoreAPI chatNavCore;
	/**
	 * Maps the id of each sent request to the listener awaiting its reply; an entry is removed
	 * when the reply arrives or the owning window clears it.
	 */
	private Hashtable requests;
	private Tools tools;
	private boolean enabled;

	private MenuItem menuItem;
	private ChatProtoNavUI chatNavUI;
	private ChatMonitor chatMonitor;

	/**
	 * Parallel arrays: rootRooms[i] holds the ChatRoom[] last reported for exchanges[i].
	 */
	private ChatExchange[] exchanges;
	private Object[] rootRooms;

	/**
	 * Maps request id to a Vector laid out as [id, listener, type string, optional argument];
	 * timerEvent reads the elements back by these positions.
	 */
	private Hashtable queuedRequests;
	/**
	 * Compared with == against the three constants below; this works because state is only ever
	 * assigned those same references.
	 */
	private String state;
	private final String DORMANT = "d";
	private final String INITIALIZING = "i";
	private final String OPERATIONAL = "o";
	private final int PROCESSING_DELAY = 1000;
	/**
	 * Decremented on each exchange-info reply while INITIALIZING; reaching zero switches the tool
	 * to OPERATIONAL.
	 */
	private int exchangeRequestsOutstanding;

	// request types
	private final String REQUEST_CHAT_RIGHTS = "rights";
	private final String REQUEST_ROOM_CREATION = "create";
	private final String REQUEST_EXCHANGE_INFO = "exinfo";
	private final String REQUEST_ROOM_INFO = "rminfo";

	public ChatProtoNavTool(ChatNavCore navCore, Tools tools)
	{
		requests = new Hashtable();
		queuedRequests = new Hashtable();
		state = DORMANT;

		// register with core tools
		Log.log(MODULE, Log.DEBUG, "registering self w/tools...");
		chatNavCore = navCore;
		this.tools = tools;
		// The tool is registered before the menu item exists, and Oscar.mainTool must already be
		// set for the next steps.
		tools.register(getModuleName(), this);

		// add demo to People menu
		Log.log(MODULE, Log.DEBUG, "adding chat demo to People menu...");
		menuItem = new MenuItem("Chat Demo");
		menuItem.addActionListener(this);
		Oscar.mainTool.addMenuItem("People", menuItem);
	}

	//-----[ ActionListener methods
	public void actionPerformed(ActionEvent evt)
	{
		Log.log(MODULE, Log.DEBUG, "actionPerformed: People->Chat Demo chosen.");
		
		Object source = evt.getSource();
		if (source.equals(menuItem))
			initiate(null, null);
	}

	public void clearRequests(Vector requests)
	{
		int i = 0;
		int max = requests.size();
		while (i < max)
		{
			this.requests.remove(requests.elementAt(i));
			queuedRequests.remove(requests.elementAt(i));
			i++;
		}
	}

	// chat nav API
	public Object requestChatRights(ChatProtoNavUIListener listener)
	{
		Integer reqId = new Integer(getRequestId());
		// The lock makes the state check and the queue-or-connect step atomic with respect to the
		// reply handlers, which change state under the same lock.
		synchronized (this)
		{
			if (state == OPERATIONAL)
				// we've been init'ed, so go construct and send request
				makeChatRightsRequest(reqId, listener);
			else
			{
				// no connection, so queue the request
				Vector request = new Vector();
				request.addElement(reqId);
				request.addElement(listener);
				request.addElement(REQUEST_CHAT_RIGHTS);
				queuedRequests.put(reqId, request);

				// Only a DORMANT tool requests a connection; requests arriving while INITIALIZING
				// just join the queue.
				if (state == DORMANT)
				{
					// not even initializing so try to get a connection
					state = INITIALIZING;
					log("REQUEST: Chat nav connection (from ChatNavTool.requestChatRights)");
					chatNavCore.requestConnection();
				}
			}
		}
		return reqId;
	}

	public Object requestExchangeInfo(ChatProtoNavUIListener listener, int exchangeId)
	{
		Integer reqId = new Integer(getRequestId());
		synchronized (this)
		{
			if (state == OPERATIONAL)
			{
				// we've been init'ed, so construct and send request
				makeExchangeInfoRequest(reqId, listener, exchangeId);
			}
			else
			{
				// no connection, so queue the request
				Vector request = new Vector();
				request.addElement(reqId);
				request.addElement(listener);
				request.addElement(REQUEST_EXCHANGE_INFO);
				// The exchange id is boxed as element 3 and unboxed again in timerEvent.
				request.addElement(new Integer(exchangeId));
				queuedRequests.put(reqId, request);

				if (state == DORMANT)
				{
					// not even initializing so try to get a connection
					state = INITIALIZING;
					log("REQUEST: Chat nav connection (from ChatNavTool.requestExchangeInfo)");
					chatNavCore.requestConnection();
				}
			}
		}
		return reqId;
	}

	public Object requestRoomCreation(ChatProtoNavUIListener listener, ChatRoom room)
	{
		Integer reqId = new Integer(getRequestId());
		synchronized (this)
		{
			if (state == OPERATIONAL)
				// we've been init'ed, so go construct and send request
				makeRoomCreationRequest(reqId, listener, room);
			else
			{
				// no connection, so queue the request
				Vector request = new Vector();
				request.addElement(reqId);
				request.addElement(listener);
				request.addElement(REQUEST_ROOM_CREATION);
				// The room is element 3 of the queued vector, read back in timerEvent.
				request.addElement(room);
				queuedRequests.put(reqId, request);

				if (state == DORMANT)
				{
					// not even initializing so try to get a connection
					state = INITIALIZING;
					log("REQUEST: Chat nav connection (from ChatNavTool.requestRoomCreation)");
					chatNavCore.requestConnection();
				}
			}
		}
		return reqId;
	}

	// chat nav listener
	public void setChatRights(Object reqId, int maxConcurrentRooms, ChatExchange[] chatExchanges)
	{
		synchronized (this)
		{
			// This is the step that ends initialization, usually through the null-id reply forced
			// by setEnabled; the queue is processed PROCESSING_DELAY ms later.
			if (state == INITIALIZING)
			{
				// we're coming online, so switch state and start processing queue
				state = OPERATIONAL;
				Timer.createEvent("System", this, 0, null, PROCESSING_DELAY);
			}
		}
		log("REPLY: Setting chat rights (reqId " + reqId + ")\n" +
			"  maxConcurrentRooms: " + maxConcurrentRooms);
		// chatExchanges must not be null; the loop reads its length.
		for (int i = 0; i < chatExchanges.length; i++)
			log("  Chat Rights Exchange " + i + ":\n" +
				chatExchanges[i].toString("    "));
		exchanges = chatExchanges;
		// Root room slots are reset to empty for the new exchange list, so rooms cached for
		// earlier exchanges are discarded.
		this.rootRooms = new Object[chatExchanges.length];

		// Replies carrying a null id, such as the one forced by setEnabled, update the cache but
		// go to no listener.
		if (reqId != null)
		{
			ChatProtoNavUIListener listener = (ChatProtoNavUIListener)requests.remove(reqId);
			if (listener != null)
				listener.setChatRights(reqId, maxConcurrentRooms, chatExchanges);
		}
	}

	public void setExchangeInfo(Object reqId, ChatExchange exchange, ChatRoom[] rootRooms)
	{
		Log.log(MODULE, Log.DEBUG, "setExchangeInfo");

		int i;
		// Matches by exchange id, and every matching entry takes the new exchange and its root
		// rooms; nothing is cached before chat rights have set exchanges.
		for (i = 0; exchanges != null && i < exchanges.length; i++)
		{
			if (exchanges[i].getId() == exchange.getId())
			{
				exchanges[i] = exchange;
				this.rootRooms[i] = rootRooms;
			}
		}

		synchronized (this)
		{
			if (state == INITIALIZING)
			{
				// we're coming online, so switch state and start processing queue
				exchangeRequestsOutstanding--;
				if (exchangeRequestsOutstanding == 0)
				{
					state = OPERATIONAL;
					Timer.createEvent("System", this, 0, null, PROCESSING_DELAY);
				}
			}
		}

		if (reqId != null)
		{
			// Removing the entry means a second reply with the same id is dropped.
			ChatProtoNavUIListener listener = (ChatProtoNavUIListener)requests.remove(reqId);
			if (listener != null)
				listener.setExchangeInfo(reqId, exchange, rootRooms);
		}
	}

	public void setRoomInfo()
	{
		
	}

	public void setMoreRoomInfo()
	{
		
	}

	public void setOccupantList()
	{
		
	}

	public void setRoomSearchResults()
	{
		
	}

	public void roomCreated(Object reqId, ChatRoom room)
	{
		// Unlike the other handlers, reqId must be non-null: Hashtable.remove throws
		// NullPointerException on a null key.
		log("REPLY: Chat room created: (reqId " + reqId + ")\n" +
			room.toString("  "));

		ChatProtoNavUIListener listener = (ChatProtoNavUIListener)requests.remove(reqId);
		// No listener is found when the requesting window closed and cleared its ids, or when the
		// id was never recorded.
		if (listener != null)
			listener.roomCreated(reqId, room);
		else
			ErrorMgr.warn(MODULE, "Missing reqId for room creation callback.");
	}

	// tool
	public void connect()
	{
		log("connect");
	}

	/**
	 * setEnabled(false) already sets DORMANT; queued requests are kept and are sent after the next
	 * successful initialization.
	 */
	public void disconnect()
	{
		log("disconnect");
		setEnabled(false);
		synchronized (this)
		{
			state = DORMANT;
		}
	}

	/**
	 * For example, disabling while INITIALIZING still asks for chat rights and then sets DORMANT,
	 * so the later setChatRights reply finds no INITIALIZING state and leaves the queue unsent.
	 */
	public void setEnabled(boolean enable)
	{
		log("setEnabled " + enable);

		enabled = enable;			
		synchronized (this)
		{
			if (state == INITIALIZING)
			{
				log("REQUEST: Chat rights (from ChatNavTool.setEnabled)");
				// The null id asks for rights on the tool's own behalf; the reply arrives in
				// setChatRights, which completes initialization.
				chatNavCore.requestChatRights(null);	// force a set chat rights reply...
			}
			if (!enabled)
				state = DORMANT;
		}
	}

	public void service()
	{
		// ignore
	}

	public void updateRate()
	{
		// ignore
	}

	public void updateUserInfo(Nickname nick)
	{
		// ignore
	}

	public void updateUserEvil(String sn, int newEvilValue)
	{
		// ignore
	}

	public int id()
	{
		return 1;
	}

	public int version()
	{
		return 1;
	}

	public FolderInfo[] configure(SetupUI parent)
	{
		return null;	// no properties
	}

	public PropertySheet getPropertySheet(FolderInfo folderInfo, SetupUI caller)
	{
		return null;	// no properties
	}

	public void exportProperties(KeyBindings localProperties, KeyBindings globalProperties)
	{
		// ignore
	}

	public void importProperties(KeyBindings localProperties, KeyBindings localDefaults, KeyBindings globalProperties, boolean globalChanged)
	{
		// ignore
	}

	/**
	 * Always returns true. It opens the chat monitor when the debug.chatMonitor setting is true,
	 * else the chat window, and reuses a single one of each.
	 */
	public boolean initiate(Vector screenNames, KeyBindings priv)
	{
		// note that screenNames ignored here
		if (JUtil.isTrue(Oscar.config.getValue("debug.chatMonitor")))
		{
			// Creating the monitor also makes log() mirror every later message into it.
			if (chatMonitor == null)
				chatMonitor = new ChatMonitor(this, tools);
			chatMonitor.setEnabled(true);
			chatMonitor.show();
		}
		else
		{
			if (chatNavUI == null)
				chatNavUI = new ChatProtoNavUI(this, tools);
			chatNavUI.setEnabled(true);
			chatNavUI.show();
		}

		return true;
	}

	public void shutdown()
	{
		log("ChatProtoNavTool got shutdown.");
	}

	public String getModuleName()
	{
		return MODULE_NAME;
	}

	public String getDisplayName()
	{
		return DISPLAY_NAME;
	}

	public String[] getUIPackNames()
	{
		return UIPACK_NAMES;
	}

	/**
	 * The millisecond clock cast to int keeps only its low 32 bits, so an id can be negative; ids
	 * are distinct only as far as the calls' timestamps are.
	 */
	private int getRequestId()
	{
		return (int)System.currentTimeMillis();
	}

	private void makeChatRightsRequest(Integer reqId, ChatProtoNavUIListener listener)
	{
		// The listener is recorded before the core call so that a reply arriving at once can still
		// find it; the same order holds in the two methods below.
		requests.put(reqId, listener);
		log("REQUEST: Chat rights (reqId " + reqId + ")");
		chatNavCore.requestChatRights(reqId);
	}

	private void makeExchangeInfoRequest(Integer reqId, ChatProtoNavUIListener listener, int exchangeId)
	{
		requests.put(reqId, listener);
		log("REQUEST: Exchange info (reqId " + reqId + ")");
		chatNavCore.requestExchangeInfo(reqId, exchangeId);
	}

	private void makeRoomCreationRequest(Integer reqId, ChatProtoNavUIListener listener, ChatRoom room)
	{
		requests.put(reqId, listener);
		log("REQUEST: Room creation (reqId " + reqId + ")");
		chatNavCore.createRoom(reqId, room);
	}

	private void log(String text)
	{
		// Messages appear in the monitor only once initiate has created it; they always go to Log.
		if (chatMonitor != null)
			chatMonitor.post(text + "\n");
		Log.log(MODULE, Log.DEBUG, text);
	}

	private void warning(String request)
	{
		ErrorMgr.warn(MODULE, "No connection to chat navigation server! " +
							  "Your request for " + request +
							  " failed.");
	}

	// TimerListener
	public void timerEvent(String timer, int event, Object data)
	{
		// process queued requests
		Enumeration e = queuedRequests.elements();
		while (e.hasMoreElements())
		{
			Vector request = (Vector)e.nextElement();
			Integer reqId = (Integer)request.firstElement();
			ChatProtoNavUIListener listener = (ChatProtoNavUIListener)request.elementAt(1);
			String requestType = (String)request.elementAt(2);
			if (requestType.equals(REQUEST_ROOM_CREATION))
				makeRoomCreationRequest(reqId, listener, (ChatRoom)request.elementAt(3));
			else if (requestType.equals(REQUEST_CHAT_RIGHTS))
				makeChatRightsRequest(reqId, listener);
			else if (requestType.equals(REQUEST_EXCHANGE_INFO))
				makeExchangeInfoRequest(reqId, listener, ((Integer)request.elementAt(3)).intValue());
			else
				ErrorMgr.warn(MODULE, "Unrecognized queued request type \"" + requestType + "\". Unable to process queued request.");
		}
		// The queue is emptied after every entry has been sent, and entries of an unrecognized
		// type are dropped here too.
		queuedRequests.clear();
	}
}

/*
 * Provides a test window for the chat navigation service: a read-only console and form fields for
 * room name, exchange, cookie and instance, with Create, Join and Get Rights buttons. Create and
 * Get Rights send requests through ChatProtoNavTool and keep each returned request id until the
 * matching callback, setChatRights or roomCreated, removes it. Join goes directly to the
 * "tool.chat" tool. Closing the window hands any ids still pending to clearRequests before
 * disposing of the frame.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import main.ChatExchange;
import main.ChatRoom;
import main.Oscar;

import uiutil.ErrorMgr;
import uiutil.OFrame;
import uiutil.Spacer;

import util.Log;

class ChatMonitor extends OFrame implements ActionListener, 
                                            ChatProtoNavUIListener,
                                            WindowListener {

    private final static String MODULE = "ChatMonitor";

    /**
     * Size of the console area, in text rows and columns, before pack.
     */
    private final static int CONSOLE_ROWS = 15;
    private final static int CONSOLE_COLS = 45;

    private ChatProtoNavTool chatNavTool;
    private Tools tools;

    private TextField nameField;
    private TextField exchangeField;
    private TextField cookieField;
    private TextField instanceField;
    private Button createButton;
    private Button joinButton;
    private Button rightsButton;
    private TextArea chatConsole;
    
    /**
     * Holds the request ids returned by chatNavTool that have not been answered yet.
     */
    private Vector requests;

    public ChatMonitor(ChatProtoNavTool chatNavTool, Tools tools) {
	this.chatNavTool = chatNavTool;
	this.tools = tools;
	this.requests = new Vector();

	setTitle("Chat Monitor");
	setBackground(Oscar.backgroundColor);
	setLayout(new BorderLayout());


	Container chatConsolePanel;
	add("Center", chatConsolePanel = new Panel());
	
	chatConsolePanel.setLayout(new BorderLayout());
	chatConsolePanel.add("North", new Label("Chat Console"));
	chatConsolePanel.add("West", new Spacer());
	chatConsolePanel.add("Center", chatConsole = new TextArea(CONSOLE_ROWS, 
	    CONSOLE_COLS));
	// The console only shows text passed to post; the user cannot type into it.
	chatConsole.setEditable(false);
	chatConsolePanel.add("East", new Spacer());


	Container chatRoomPanel;
	add("South", chatRoomPanel = new Panel());
	// A single column with as many rows as children: the heading, four field rows and the button
	// row.
	chatRoomPanel.setLayout(new GridLayout(0, 1));

	chatRoomPanel.add(new Label("Chat Room Characteristics"));
	
	Container namePanel;
	chatRoomPanel.add(namePanel = new Panel());
	namePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	namePanel.add(new Spacer());
	namePanel.add(new Label("       Name:"));
	namePanel.add(nameField = new TextField(15));

	Container exchangePanel;
	chatRoomPanel.add(exchangePanel = new Panel());
	exchangePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	exchangePanel.add(new Spacer());
	exchangePanel.add(new Label("Exchange:"));
	exchangePanel.add(exchangeField = new TextField(4));
	    
	Container cookiePanel;
	chatRoomPanel.add(cookiePanel = new Panel());
	cookiePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	cookiePanel.add(new Spacer());
	cookiePanel.add(new Label("     Cookie:"));
	cookiePanel.add(cookieField = new TextField(15));

	Container instancePanel;
	chatRoomPanel.add(instancePanel = new Panel());
	instancePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	instancePanel.add(new Spacer());
	instancePanel.add(new Label("  Instance:"));
	instancePanel.add(instanceField = new TextField(4));

	Container buttonPanel;
	chatRoomPanel.add(buttonPanel = new Panel());

	buttonPanel.add(createButton = new Button("Create Room"));
	buttonPanel.add(joinButton = new Button("Join Room"));
	buttonPanel.add(rightsButton = new Button("Get Rights"));

	createButton.addActionListener(this);
	joinButton.addActionListener(this);
	rightsButton.addActionListener(this);
	addWindowListener(this);

	pack();
    }

    /**
     * Text is appended exactly as given, with no line break added, so callers must supply their
     * own.
     */
    public void post(String text) {
	chatConsole.append(text);
    }

    public void actionPerformed(ActionEvent evt) {
	Object source = evt.getSource();

	if (source.equals(createButton)) {
	    createAction();
	}
	else if (source.equals(joinButton)) {
	    joinAction();
	}
	else if (source.equals(rightsButton)) {
	    rightsAction();
	}
    }

    private void createAction() {
	Log.log(MODULE, Log.DEBUG, "createAction");

	// On null, getChatRoom has already shown a warning, so this returns without another message.
	ChatRoom room = getChatRoom();

	if (room != null) {
	    // The returned id is kept so that roomCreated can remove it and windowClosing can clear it
	    // if no reply arrives.
	    requests.addElement(chatNavTool.requestRoomCreation(this, room));
	}
    }
    
    private void joinAction() {
	Log.log(MODULE, Log.DEBUG, "joinAction");

	// The chat tool is looked up and cast before any field is checked.
	ChatProtoTool chatTool = (ChatProtoTool) tools.get("tool.chat");

	Integer exchange = null;
	Integer instance = null;
	byte[] cookie = null;
	// The fields are checked in the order exchange, instance, cookie, and the first bad one gives
	// a warning and stops the join.
	try {
	    exchange = getChatExchange();
	}
	catch (NumberFormatException e) {
	    ErrorMgr.warn(MODULE, "Please enter a valid exchange number.");
	    return;
	}
	try {
	    instance = getChatInstance();
	}
	catch (NumberFormatException e) {
	    ErrorMgr.warn(MODULE, "Please enter a valid instance number.");
	    return;
	}
	cookie = getChatCookie();

	if (cookie == null || cookie.length == 0) {
	    ErrorMgr.warn(MODULE, "Please enter a valid cookie.");
	    return;
	}

	// The argument order is exchange, cookie, instance, unlike the field order on screen.
	chatTool.joinRoom(exchange, cookie, instance);
    }

    private void rightsAction() {
	Log.log(MODULE, Log.DEBUG, "rightsAction");

	requests.addElement(chatNavTool.requestChatRights(this));
    }

    public void setChatRights(Object requestId, int maxRooms, 
                              ChatExchange[] chatExchanges) {
	// Only the pending id is dropped; the room limit and exchanges received are not used.
	requests.removeElement(requestId);
    }

    /**
     * These navigation callbacks, down to setRoomSearchResults, do nothing.
     */
    public void setExchangeInfo(Object requestId, ChatExchange exchange, 
                                ChatRoom[] chatRooms) {
    }

    public void setRoomInfo() {
    }

    public void setMoreRoomInfo() {
    }

    public void setOccupantList() {
    }

    public void setRoomSearchResults() {
    }

    /**
     * The pending id is dropped; the created room itself is not shown or stored.
     */
    public void roomCreated(Object requestId, ChatRoom room) {
	requests.removeElement(requestId);
    }

    public void windowActivated(WindowEvent evt) { }
    public void windowClosed(WindowEvent evt) { }
    public void windowDeactivated(WindowEvent evt) { }
    public void windowDeiconified(WindowEvent evt) { }
    public void windowIconified(WindowEvent evt) { }
    public void windowOpened(WindowEvent evt) { }
    public void windowClosing(WindowEvent evt) {
	// Pending ids go back to the navigation tool first, then the frame is hidden and disposed.
	chatNavTool.clearRequests(requests);
	setVisible(false);
	dispose();
    }

    private Integer getChatExchange() throws NumberFormatException {
	String txt = exchangeField.getText();
	Integer exchange = null;
	// new Integer does not trim its input, so an empty field, "4a" or " 4" all throw
	// NumberFormatException for the caller to report.
	exchange = new Integer(txt);
	return exchange;
    }

    private byte[] getChatCookie() {
	byte[] cookie = null;
	String text = cookieField.getText();
	if ( (text != null) && (text.length() > 0) ) {
	    // An empty field gives null rather than an empty array. Bytes come from the platform
	    // default charset.
	    cookie = text.getBytes();
	}
	return cookie;
    }

    private Integer getChatInstance() throws NumberFormatException {
	String txt = instanceField.getText();
	Integer instance = null;
	instance = new Integer(txt);
	return instance;
    }

    private ChatRoom getChatRoom() {
	// Returns null after a warning on the first invalid field. The cookie may be null here, since
	// only joinAction insists on one.
	ChatRoom room = new ChatRoom();
	try {
	    room.setExchange(getChatExchange());
	}
	catch (NumberFormatException e) {
	    ErrorMgr.warn(MODULE, "Please enter a valid exchange number.");
	    return null;
	}
	try {
	    room.setInstance(getChatInstance());
	}
	catch (NumberFormatException e) {
	    ErrorMgr.warn(MODULE, "Please enter a valid instance number.");
	    return null;
	}
	room.setCookie(getChatCookie());
	// The detail level is always 1 for rooms built from this form.
	room.setDetailLevel(1);
	room.setName(nameField.getText());

	// The name is checked last, so errors in the exchange or instance are reported before a
	// missing name.
	if (room.getName() == null || room.getName().length() == 0) {
	    ErrorMgr.warn(MODULE, "Please enter a name for the chat room.");
	    return null;
	}

	return room;
    }


}

/*
 * Shows the main chat navigation window: a categories list on the left, an exchange choice with a
 * room list and buttons in the center, and action buttons on the right. Only Start Your Own Chat
 * and Enter A Private Chat get listeners. They open a ChatProtoCreateUI and a ChatProtoGoUI
 * respectively, each tied to the same nav tool. The window is built disabled with a wait cursor
 * until ChatProtoNavTool.initiate enables it. Among the listener callbacks, only roomCreated does
 * anything, dropping the id from the window's request list. Closing the window clears its pending
 * ids from the tool before disposing.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import main.ChatExchange;
import main.ChatRoom;
import main.Oscar;

import uiutil.OFrame;
import uiutil.Spacer;

import util.Log;

class ChatProtoNavUI		extends OFrame
							implements ActionListener,
									   ChatProtoNavUIListener,
									   WindowListener
{
	private static final String MODULE = "ChatProtoNavUI";

	private final static int STATUS_ROWS = 15;
	private final static int STATUS_COLS = 45;

	private ChatProtoNavTool chatNavTool;
	private Tools tools;

	private List rootList;
	private Choice exchangeChoice;
	private List exchangeList;
	private Button peekButton;
	private Button moreButton;
	private Button chatButton;
	private Button searchButton;
	private Button startButton;
	private Button enterButton;
	private Button schedButton;
	/**
	 * Request ids tied to this window; closing it passes them to the tool's clearRequests.
	 */
	private Vector requests;

	public ChatProtoNavUI(ChatProtoNavTool tool, Tools tools)
	{
		this.chatNavTool = tool;	
		this.tools = tools;
		requests = new Vector();

		setTitle("Chat Prototype");

		setBackground(Oscar.backgroundColor);

		setLayout(new BorderLayout());
	
		// setup UI
		Container northPanel = new Panel();
		add("North", northPanel);
		northPanel.setLayout(new BorderLayout(5, 5));
	
		Container nwPanel = new Panel();
		northPanel.add("West", nwPanel);
	
		nwPanel.setLayout(new BorderLayout());
	
		nwPanel.add("North", new Label("   Categories"));
		nwPanel.add("West", new Spacer());
		// The list shows twelve rows before scrolling.
		nwPanel.add("Center", rootList = new List(12));
		nwPanel.add("South", new Spacer());
	
		Container centerPanel = new Panel();
		northPanel.add("Center", centerPanel);
	
		centerPanel.setLayout(new BorderLayout());
	
		Container cntPanel = new Panel();
		centerPanel.add("North", cntPanel);
	
		cntPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		cntPanel.add(exchangeChoice = new Choice());
		// Placeholder entry; the choice stays disabled until setEnabled(true).
		exchangeChoice.add("Exchange Name");
		exchangeChoice.setEnabled(false);
		cntPanel.add(new Spacer());
	
		centerPanel.add("Center", exchangeList = new List());
	
		Container centerButtonPanel = new Panel();
		centerPanel.add("South", centerButtonPanel);
		centerButtonPanel.add(peekButton = new Button("Who's Chatting"));
		// These buttons are created disabled, and setEnabled never turns them on.
		peekButton.setEnabled(false);
		centerButtonPanel.add(moreButton = new Button("More"));
		moreButton.setEnabled(false);
		centerButtonPanel.add(chatButton = new Button("Go Chat"));
		chatButton.setEnabled(false);
	
		Container ePanel = new Panel();
		northPanel.add("East", ePanel);
		ePanel.setLayout(new BorderLayout());
	
		Container enPanel = new Panel();
		ePanel.add("North", enPanel);
		// Zero rows with one column stacks the spacer and the four button panels vertically.
		enPanel.setLayout(new GridLayout(0, 1));
		enPanel.add(new Spacer());
		Container e0Panel = new Panel();
		enPanel.add(e0Panel);
		e0Panel.add(searchButton = new Button("Search Exchange Chats"));
		searchButton.setEnabled(false);
		Container e1Panel = new Panel();
		enPanel.add(e1Panel);
		e1Panel.add(startButton = new Button("    Start Your Own Chat   "));
		startButton.addActionListener(this);
		Container e2Panel = new Panel();
		enPanel.add(e2Panel);
		e2Panel.add(enterButton = new Button("    Enter A Private Chat    "));
		enterButton.addActionListener(this);
		Container e3Panel = new Panel();
		enPanel.add(e3Panel);
		e3Panel.add(schedButton = new Button("       Chats Schedule        "));
		schedButton.setEnabled(false);
		
		ePanel.add("Center", new Spacer());

		// Calls this class's own setEnabled, which disables the choice and the two active buttons
		// and shows the wait cursor.
		setEnabled(false);

		pack();
	}

	/**
	 * Overrides Component.setEnabled without calling super, so the frame itself stays enabled and
	 * only the choice, the two active buttons and the cursor change.
	 */
	public void setEnabled(boolean enable)
	{
		exchangeChoice.setEnabled(enable);
		startButton.setEnabled(enable);
		enterButton.setEnabled(enable);
	
		if (enable)
		{
			setCursor(Cursor.getDefaultCursor());
			updateExchangesAndRootRooms();
		}
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}									

	//-----[ Button handling
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (source.equals(startButton))
			startAction();
		else if (source.equals(enterButton))
			enterAction();
	}

	private void enterAction()
	{
		// Each click opens a new independent window, with no preset rooms.
		new ChatProtoGoUI(chatNavTool, tools, "Enter Private Chat", 1, null).show();
	}

	private void startAction()
	{
		// A fresh create window is built on each click and must be enabled before it is shown.
		ChatProtoCreateUI createUI = new ChatProtoCreateUI(chatNavTool, tools, null);
		createUI.setEnabled(true);
		createUI.show();
	}

	private void rightsAction()
	{
		Log.log(MODULE, Log.DEBUG, "rightsAction");
		// The reply comes back through setChatRights with the returned id.
		chatNavTool.requestChatRights(this);
	}

	private void updateExchangesAndRootRooms()
	{

	}

	// chat nav listener methods
	public void setChatRights(Object reqId, int maxConcurrentRooms, ChatExchange[] chatExchanges)
	{
	
	}

	public void setExchangeInfo(Object reqId, ChatExchange exchange, ChatRoom[] rootRooms)
	{
	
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
		requests.removeElement(reqId);
	}

	//-----[ WindowListener interface methods
	public void windowActivated(WindowEvent evt) { }
	public void windowClosed(WindowEvent evt) { }
	public void windowDeactivated(WindowEvent evt) { }
	public void windowDeiconified(WindowEvent evt) { }
	public void windowIconified(WindowEvent evt) { }
	public void windowOpened(WindowEvent evt) { }

	/**
	 * Pending ids are cleared from the tool first, so later replies are not delivered to a
	 * disposed frame.
	 */
	public void windowClosing(WindowEvent evt)
	{
		chatNavTool.clearRequests(requests);
		setVisible(false);		
		dispose();		
	}
}

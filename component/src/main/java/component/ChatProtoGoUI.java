/*
 * Collects a chat room name and, when Go Chat is pressed, builds a ChatRoom from it and asks
 * ChatProtoNavTool to create that room. Each request id the tool returns is kept in a vector. When
 * the tool calls roomCreated back, the window joins the new room through the tool registered as
 * "tool.chat" and then shuts itself down. Shutdown hands the kept ids to the nav tool so that it
 * drops any still-pending requests before the frame is disposed.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import main.ChatExchange;
import main.ChatRoom;
import main.ChatRoomDesc;
import main.ChatRoomID;
import main.Oscar;

import uiutil.ChoiceUI;
import uiutil.OFrame;
import uiutil.Spacer;

class ChatProtoGoUI		extends OFrame
				implements ActionListener,
						   ChatProtoNavUIListener,
						   WindowListener
{
	private static final String MODULE = "ChatProtoGoUI";

	private ChatProtoNavTool chatNavTool;
	private Tools tools;
	/**
	 * Ids of room-creation requests this window has issued; the whole vector is passed to
	 * ChatProtoNavTool.clearRequests on shutdown.
	 */
	private Vector requests;

	private TextField nameField;
	private Button goButton;

	public ChatProtoGoUI(
			ChatProtoNavTool tool,
			Tools tools,
			String caption,
			int caller,
			ChatRoom[] rooms)
	{
		this.chatNavTool = tool;	
		this.tools = tools;
		requests = new Vector();

		setTitle("Chat Proto " + caption);
		setBackground(Oscar.backgroundColor);

		setLayout(new BorderLayout());

		if (rooms != null && rooms.length > 0)
		{
		}
	
		Container okBottom = new Panel();
		add("South", okBottom);
		okBottom.setLayout(new BorderLayout());
	
		Container okBottomTop = new Panel();
		okBottom.add("North", okBottomTop);
		okBottomTop.setLayout(new BorderLayout());
		okBottomTop.add("North", new Label("Chat Room Name"));
		okBottomTop.add("West", new Spacer());
		okBottomTop.add("Center", nameField = new TextField(15));
		okBottomTop.add("East", new Spacer());
	
		Container okBottomBottom = new Panel();
		okBottom.add("South", okBottomBottom);
		okBottomBottom.add(goButton = new Button("Go Chat"));
		goButton.addActionListener(this);

		pack();
	}

	/**
	 * Clearing the ids first removes this window from the tool's pending tables, so a late
	 * roomCreated reply finds no listener instead of reaching a disposed frame.
	 */
	private void shutdown()
	{
		chatNavTool.clearRequests(requests);
		setVisible(false);		
		dispose();		
	}

	//-----[ Button handling
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (source.equals(goButton))
			goAction();
	}

	public void goAction()
	{
		String chatRoomName = nameField.getText();
		// Only an empty name is rejected here; a name of spaces passes and is sent as is.
		if (chatRoomName == null ||
			chatRoomName.length() == 0)
		{
			ChoiceUI.newChoiceUI(
				"Alert",
				"Please provide a name for the chat room.",
				Oscar.WARNING_SOUND);
			// No request is made and no id is stored when the name is missing.
			return;
		}

		byte[] lang = new byte[] { 0x6a, 0x61, 0x76, 0x61 };
		// The room id is built from fixed values plus the byte array above; only the description
		// below carries the user's input.
		ChatRoomID roomID = new ChatRoomID(1, lang, -1);
		ChatRoomDesc roomDesc = new ChatRoomDesc();
		roomDesc.setName(chatRoomName);
		ChatRoom room = new ChatRoom(roomID, 1, roomDesc, null);
		// The tool returns an id at once, even when it only queues the request until its
		// connection is operational.
		Object reqId = chatNavTool.requestRoomCreation(this, room);
		// Pressing Go Chat again adds a second request and id; the first reply to arrive triggers
		// shutdown, which clears the rest.
		requests.addElement(reqId);
	}

	public void setChatRights(Object reqId, int maxConcurrentRooms, ChatExchange[] chatExchanges)
	{
		// not interested
	}

	public void setExchangeInfo(Object reqId, ChatExchange exchange, ChatRoom[] rootRooms)
	{
		// not interested
	}

	public void setRoomInfo()
	{
		// not interested
	}

	public void setMoreRoomInfo()
	{
		// not interested
	}

	public void setOccupantList()
	{
		// not interested
	}

	public void setRoomSearchResults()
	{
		// not interested
	}

	public void roomCreated(Object reqId, ChatRoom room)
	{
		requests.removeElement(reqId);	// for good measure
		// A ClassCastException follows if the object registered under "tool.chat" is not a
		// ChatProtoTool.
		ChatProtoTool chatTool = (ChatProtoTool)tools.get("tool.chat");
		chatTool.joinRoom(room.getExchange(), room.getCookie(), room.getInstance());
		shutdown();
	}

	//-----[ WindowListener interface methods
	public void windowActivated(WindowEvent evt) { }
	public void windowClosed(WindowEvent evt) { }
	public void windowDeactivated(WindowEvent evt) { }
	public void windowDeiconified(WindowEvent evt) { }
	public void windowIconified(WindowEvent evt) { }
	public void windowOpened(WindowEvent evt) { }

	/**
	 * A window-closing event runs the same shutdown path as a successful creation.
	 */
	public void windowClosing(WindowEvent evt)
	{
		shutdown();
	}
}

package component;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import main.ChatAPI;
import main.ChatCore;
import main.ChatServerAPI;
import main.Nickname;

import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.PropertySheet;

import util.InputBuffer;
import util.JUtil;
import util.KeyBindings;
import util.Log;
import util.OutputBuffer;

/**
 * This class does all the model functionality. It also keeps a list of all open chat rooms and all their UIs.
 */
public class ChatProtoTool implements ActionListener, Tool, ChatAPI {

	/////////////////////////////////////////////////////////////////////////////////
	// Static members
	/////////////////////////////////////////////////////////////////////////////////

	private static int whisc_item_capabilities   =  0x0005;
	/**
	 * These values fill the channel header built in writeAOLChannelHeader; of them, only
	 * whisc_capability_text is also checked when reading.
	 */
	private static int capability_version        = 0x0001;
	private static int whisc_capability_text     = 0x0001;
	private static int whisc_item_im_text        = 0x0001;
	private static int im_text_version           = 0x0001;
	private static int intl_encode_ascii         = 0x0000;
	private static int intl_language_english     = 0x0000;

	private static final String MODULE = "ChatProtoTool";
	/**
	 * "tool.chat" is the key this tool registers under with Tools, and it is also the only UI pack
	 * name.
	 */
	public static final String MODULE_NAME = "tool."+"chat";
	private static final String[] UIPACK_NAMES = {MODULE_NAME};
	private static final String DISPLAY_NAME = "ChatProto";

	/** The highest Evil! request that we'll send. */
	public int MAX_EVIL;

	////////////
	// Some test fields for the demo
	////////////
	private static final int TEST_EXCHANGE = 1;
	/**
	 * actionPerformed joins the room identified by the exchange, instance and cookie values here.
	 */
	private static final int TEST_INSTANCE = 0;
	private static final byte[] TEST_COOKIE = { 0x74, 0x65, 0x73, 0x74 }; // "test"

	/////////////////////////////////////////////////////////////////////////////////
	// Members
	/////////////////////////////////////////////////////////////////////////////////

	/** The core of the model. Specifically, the object which we ask to join the chat and whatnot. */
	private ChatServerAPI chatCore;

	/** The Tools object, handed on to the room UIs. */
	private Tools tools;

	/** Table of chat room UIs, keyed by their room objects. (models) */
	private Hashtable /*<Object, ChatProtoRoomUI>*/ chatUIs;

	/** The menu item that starts the chat demo. */
	private MenuItem menuItem;

	/////////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 */
	public ChatProtoTool (ChatCore chatCore, Tools tools) {
		// Remember the chatCore.
		Log.log(MODULE, Log.DEBUG, "registering self w/tools...");
		this.chatCore = chatCore;

		// Set some default values
		MAX_EVIL = 999;

		// Register ourself with the tools.
		this.tools = tools;
		tools.register(getModuleName(), this);

		// Create the chat UI table.
		chatUIs = new Hashtable ();
	} // constructor

	/////////////////////////////////////////////////////////////////////////////////
	// Other methods
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * Joins the demo room when the menu item is chosen.
	 */
	public void actionPerformed (ActionEvent event) {
		// Only events from menuItem trigger a join; any other source is logged and ignored.
		Log.log(MODULE, Log.DEBUG, "actionPerformed: People->Chat Demo chosen.");

		// Check it out
		if ((event.getSource()).equals(menuItem)) {
			// The Chat Room Demo option was requested.
			joinRoom(TEST_EXCHANGE, TEST_COOKIE, TEST_INSTANCE);
		} // if
	} // actionPerformed

	/**
	 * This is called from the UI to send an evil request to the core service to have the specified user
	 * Eviled.
	 */
	public void evilRequest(Object room, String target, int amount, boolean anonymous) {
		chatCore.sendEvil(room, target, amount, anonymous);
	} // evilRequest

	/**
	 * This method is called when the view desires to join a chat room.
	 */
	public void joinRoom(int exchange, byte[] cookie, int instanceId) {
		// Ask the core to join the room.
		chatCore.joinRoom(exchange, cookie, instanceId);
	} // joinRoom

	/**
	 * This method is called to leave the room.
	 */
	public void leaveRoom(Object room) {
		// Remove the room from our hash of rooms.
		chatUIs.remove(room);

		// Shutdown the core.
		chatCore.shutdown(room);
	} // leaveRoom

	/**
	 * This method encodes the message with the channel headers and then asks the chat core to send it.
	 */
	public void sendChannelMessage(Object room, int channel, String to, byte[] message, boolean whispered, boolean auto)
	{
		// First, tunnel it with the proper headers.
		byte[] tunneled = null;
		try {
			// 13 is the number of header bytes writeAOLChannelHeader writes, so the buffer fits
			// the header and text exactly.
			OutputBuffer data = new OutputBuffer (13+message.length);
			ChatProtoTool.writeAOLChannelHeader (data, message);
			tunneled = data.bytes ();
		} // try
		catch (IOException e) {
			// Just log this.
			ErrorMgr.warn (MODULE, "io exception writing AOL channel header.", e);

			tunneled = null;
		} // catch

		// Log it
		String aim = "";
		// A null to means the whole room: sayAction passes null and whisperAction passes the
		// selected name.
		if (to == null)
			// This is for everyone
			aim = "sendChannelMessage: to the room";
		else
			// This is for just one person.
			aim = "sendChannelMessage: to "+to;
		Log.log(MODULE, Log.DEBUG, aim+" ("+new String(tunneled)+") in room "+room.toString());

		// Make the call via chatCore.
		chatCore.sendMessage (room, to, channel, this.getCookie (), tunneled, whispered, auto);
	} // sendChannelMessage

	/**
	 * This makes and returns a cookie.
	 */
	public byte[] getCookie () {
		// A fresh 8-byte cookie is made for every message sent. Math.random() * 255 truncates to
		// 0..254, so 0xFF never occurs, and values from 128 up wrap to negative bytes.
		byte[] cookie = new byte [8];

		for (int i = 0; i < 8; i++)
			cookie [i] = (byte) (Math.random () * 255);

		return cookie;
	} // getCookie

	/**
	 * This method is called whenever we have successfully evil-ed a user.
	 */
	public void acknowledgeEvil(Object room, int amount, int total, String target) {
		ChoiceUI.newChoiceUI("Warning Confirmation", "You Warned "+target+
		                     " with "+amount+" units of Warning for a "+
		                     "total Warning level of "+total+".");
	} // acknowledgeEvil

	/**
	 * This method is the route by which messages arrive from the outside world. We parse it, hand it over to the correct
	 * UI, and tell the UI to display it.
	 */
	public void receiveChannelMessage(Object room, Nickname from, int channel,
								byte[] data, byte[] message, boolean whispered, boolean auto) {
		// Messages for a room with no UI, either not yet connected or already left, are dropped
		// without notice.
		Log.log(MODULE, Log.DEBUG, "receiveChannelMessage");

		// First, find the room's (UI)...
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);

		// ... and make sure we found it.
		if (ui != null) {
			// Next, untunnel the message.
			String text = null;
			try {
				InputBuffer dataBuf = new InputBuffer (message);
				// Truncated input makes the DataInputStream reads throw EOFException, which is an
				// IOException and is caught below.
				byte[] tunneled = ChatProtoTool.readAOLChannelHeader (dataBuf.d);

				// Bail if something goofy happened.
				if (tunneled == null) {
					// A null result means one of the header checks failed; the UI is not called.
					ErrorMgr.warn (MODULE, "Error reading chat from "+from.nickname+". Ignoring.");
					return;
				}
				text = new String(tunneled);
			} // try
			catch (IOException e) {
				// Just log this.
				ErrorMgr.warn (MODULE, "io exception reading AOL channel header.", e);

				// After an IOException, text stays null and is still handed to the UI.
				text = null;
			} // catch

			// Next, give it to the UI method to handle the user control/display details.
			ui.receiveMessage(from.nickname, text, whispered, auto);
		} // if
	} // receiveChannelMessage

	/**
	 * This method is called upon arrival of new room info, such as the evil values and the name of the room, from the remote server.
	 */
	public void roomInfoUpdate(Object room, String roomName, Integer occupantCenterEvil, Integer evilGenerated,
							   Integer roomActivity, Integer roomGrossEvil, Integer roomNetEvil) {
		Log.log(MODULE, Log.DEBUG, "roomInfoUpdate: for room "+roomName);

		// First, find the room's (UI)...
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);

		// ... and make sure we found it.
		if (ui != null) {
			// Next, give it to the UI to display.
			ui.updateRoomInfo(roomName, occupantCenterEvil, evilGenerated, roomActivity, roomGrossEvil, roomNetEvil);
		} // if
	} // roomInfoUpdate

	/**
	 * This method is called when users join the chat room.
	 */
	public void usersJoined (Object room, Nickname[] occupants) {
		Log.log(MODULE, Log.DEBUG, "usersJoined");

		// Find the room's...
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);

		// ... and verify.
		if (ui != null)
			ui.usersJoined(occupants);
	} // usersJoined

	/**
	 * This method is called when users leave the room and should be removed from the chat list itself.
	 */
	public void usersLeft (Object room, Nickname[] occupants) {
		Log.log(MODULE, Log.DEBUG, "usersLeft");

		// Find the room's...
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);

		// ... and verify.
		if (ui != null)
			ui.usersLeft(occupants);
	} // usersLeft

	/**
	 * Handle payload errors.
	 */
	public void payloadError(Object room, String to, int channel, byte[] data, String reason) {
		// Assume it's a reason of some kind. (possibly empty)
		if (reason == null || reason.length() == 0) {
			// Use a default.
			reason = "of an unknown reason";
		} // if

		ChoiceUI.newChoiceUI("Payload Error", "Your attempt to chat with "+to+
		                     " failed because "+reason+".");
	} // payloadError

	/**
	 * Handle channel-specific errors.
	 */
	public void channelSpecificError(Object room, String to, int channel, byte[] data, byte[] errorInfo) {
		ChoiceUI.newChoiceUI("Channel Error","Your attempt to chat with "+to+
		                     " on channel "+channel+" failed."+
		                     " Error info = "+JUtil.bytesToHexString(errorInfo));
	} // channelSpecificError

	/**
	 * This method is called when it becomes time for the chat interface to allow connection to a room.
	 */
	public void connect(Object room) {

		Log.log(MODULE, Log.DEBUG, "connect");

		// Look up the room's UI.
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);
		// A UI is made only for rooms without one, so repeated connect calls reuse the same
		// window. A new UI starts disabled and is not shown until setEnabled(room, true).
		if (ui == null) {
			// Create a new UI to handle this room!

			// Default room name.
			String roomName = "AIM Chat Demo";

			// This title stays until roomInfoUpdate supplies the room's own name.
			ui = new ChatProtoRoomUI(room, this, tools, roomName);

			// Park it somewhere.
			chatUIs.put(room, ui);
		}
	} // connect

	/**
	 * This method is called whenever it's time to disconnect from whatever room.
	 */
	public void disconnect(Object room) {
		Log.log(MODULE, Log.DEBUG, "disconnect");

		// Find right-o.
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);
		// The table entry is kept, so a later setEnabled(room, true) reuses this window and its
		// occupant list.
		if (ui != null)
			// Flag it.
			ui.setEnabled(false);
	} // disconnect

	/**
	 * Used to tell the UI whether the user can take actions based on the state of the service.
	 */
	public void setEnabled(Object room, boolean enable) {
		Log.log(MODULE, Log.DEBUG, "setEnabled: "+enable);

		// Find right-o.
		ChatProtoRoomUI ui = (ChatProtoRoomUI) chatUIs.get(room);
		if (ui != null) {
			// The window is shown before its controls are enabled.
			if (enable)
				// Show the window if we're enabling it.
				ui.show();
			ui.setEnabled(enable);
		} // if
	} // setEnabled

	/*
	 * These methods are needed to make this a ChatAPI, but don't really make sense for a chat tool.
	 */
	public void connect() { }
	public void disconnect() { }
	public void setEnabled(boolean enable) { }
	public void service() { }
	public void updateRate() { } // rate info
	public void updateUserInfo(Nickname info) { }
	public void updateUserEvil(String nickname, int evil) { }

	/*
	 * These methods are from the Tool interface and make sense for a tool but not a ChatAPI.
	 */
	public int id() { return 1; }
	public int version() { return 1; }
	public FolderInfo[] configure(SetupUI ui) { return null; }
	public PropertySheet getPropertySheet(FolderInfo folder, SetupUI ui) { return null; }
	public void exportProperties(KeyBindings propertyBindings, KeyBindings stringBindings) { }
	public void importProperties(KeyBindings propertyBindings, KeyBindings stringBindings, KeyBindings dataBindings, boolean inst) { }

	/*
	 * This method is from Tool, and is used to do any necessary initiation of the tool.
	 */
	public boolean initiate(Vector list, KeyBindings bindings) { return true; }

	/*
	 * This method takes care of any shutting down.
	 */
	public void shutdown() {
		Log.log(MODULE, Log.INFO, "ChatProtoTool got shutdown.");
	} // shutdown

	/**
	 * This method returns the module name of this component.
	 */
	public String getModuleName () {
		return MODULE_NAME;
	} // getModuleName


	/**
	 * This method returns the display name of this component.
	 */
	public String getDisplayName () {
		return DISPLAY_NAME;
	} // getDisplayName


	/**
	 * This method returns the UI pack names of this component.
	 */
	public String[] getUIPackNames() {
		return UIPACK_NAMES;
	} // getUIPackNames


	/*
	 * This method strips the AOL headers from the input stream and returns the text portion of the AOL message.
	 */
	private static byte[] readAOLChannelHeader (DataInputStream in) throws IOException {
		// First, the capability block information.
		in.readByte ();		     // id
		// Neither this version byte nor the id byte before it is checked; any values are accepted.
		in.readByte ();          // version

		// Read the total length of the capability data.
		int capability_data_length = in.readShort ();

		// Now, we have to read the bytes that have the
		// capability objects.
		if ((capability_data_length < 1) || (capability_data_length > in.available ())) {
			// ERROR!
			return null;
		} // if

		// Make sure that this is a text capabilities item.
		boolean found = false;
		// Every capability byte is consumed even after a match, so the stream ends up at the text
		// item. The length is a signed short, so a length of 0x8000 or more reads as negative and
		// is rejected above as less than 1.
		for (int i = 0; i < capability_data_length; i++) {
			// readByte is signed, and the text capability matches only the value 0x01.
			int capability = in.readByte ();
			if (capability == whisc_capability_text) {
				// Okay! This is it!
				found = true;
			} // if
		} // for

		if (!found) {
			// No text capability. ERROR!
			return null;
		} // if

		// Grab the info about the capability packet.
		in.readByte ();									 // id
		in.readByte ();								     // version

		// Get the length of the data--now it is easy to tell if it is
		// the same as our remaining data(available()).
		int packet_length = in.readShort ();
		// The length must equal the remaining bytes exactly, so both short and trailing data are
		// rejected. The writer sets it to 4 plus the text length.
		if (packet_length != in.available ()) {
			// ERROR!
			return null;
		} // if

		// Skip the message encoding and language.
		in.readShort ();
		// After the encoding and language shorts, every remaining byte is message text.
		in.readShort ();

		// Read the message text into a byte array.
		byte[] message = new byte [in.available ()];
		in.read (message);

		return message;
	} // readAOLChannelHeader

	/**
	 * Writes 13 header bytes and then the text: id, version, a 2-byte capability length of 1, the
	 * one capability byte, then id, version, a 2-byte length, and 2-byte encoding and language
	 * fields. A 5-byte message gives 18 bytes in total, with 9 in the length field.
	 */
	private static void writeAOLChannelHeader (DataOutputStream out, byte[] message)
	throws IOException {
		// Write out the capability block.
		out.writeByte (whisc_item_capabilities);           // id
		out.writeByte (capability_version);    // version

		// Write the total length of the capability data--one capability.
		out.writeShort (1);

		// Now, we have to write the bytes that have the
		// capability objects.
		out.writeByte (whisc_capability_text);    // current capability

		// Send the text part.
		out.writeByte (whisc_item_im_text);          // id
		out.writeByte (im_text_version);      // version
		// The length counts the encoding and language shorts plus the text, matching the
		// exact-equality check in readAOLChannelHeader.
		out.writeShort (4 + message.length);       // length

		// Send the encoding type, as well as the actual message.
		out.writeShort (intl_encode_ascii); // encoding type
		out.writeShort (intl_language_english); // language

		// Write out the message.
		out.write (message, 0, message.length);
	} // writeAOLChannelHeader

} // ChatProtoTool

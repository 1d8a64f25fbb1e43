/*
 * Runs the chat-invitation side of ICBM rendezvous. It sends invitations, accepts, declines,
 * cancellations and errors as RendezvousEvents, and it opens a ChatUI window for each matching
 * incoming, initiated or error event. The constructor listens on the system bus for tool status.
 * initiate joins the rendezvous bus that every send method posts to, so initiate must run before
 * any send. Events whose service bytes differ from myService are dropped. Open windows are kept in
 * uis: each is added when an event arrives, removed when its window is disposed, and all are
 * enabled or disabled together as the ICBM tool's status changes.
 */
package module.rendezvous.buddyChat;

import component.ChatProtoTool;
import component.FolderInfo;
import component.SetupUI;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import main.ChatRoom;
import main.ChatRoomID;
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
import util.OutputBuffer;

/**
 * Sends and receives buddy chat invitations over ICBM rendezvous.
 * <br><br>
 * <b>Developers Notes:</b><br><br>
 * This class is responsible for receiving events, creating UI's and initiating
 * and terminating each session, which instances are done via e.g. ChatUI.
 * <br><br>
 */
public class BuddyChat implements
  IcbmSubModule,
  RendezvousConstants, 
  RendezvousListener,                                                          // subscribes to ICBM Rendezvous
  ToolStatusListener, 
  UIPack, ActionListener {

  /**
   * TLV tag under which sendRequest carries the packed room id built by sendInvitation;
   * ReceivePanel reads the same tag to rebuild a ChatRoomID.
   */
  public static final int roomTlvTag =      0x2711;
  /**
   * TLV tag for the room name as a string; ReceivePanel reads it back and keeps "chat" when it is
   * absent.
   */
  public static final int roomNameTlvTag =  0x271B;

  private final static String MODULE      = "BuddyChat";
  private final static String MODULE_NAME = "rendezvous.buddyChat";
  private final static String [] UIPACK_NAMES
    = {MODULE_NAME, "icbm.rendezvous", "tool.icbm"};
  private final static String DISPLAY_NAME = "Buddy Chat";

  /**
   * Rendezvous bus, null until initiate joins it; every send method posts here.
   */
  EventBus eventBus;
  /**
   * System bus joined in the constructor; tool status arrives on it, and evil and block events go
   * out on it.
   */
  EventBus systemBus;
  /**
   * Open ChatUI windows in creation order; the three event handlers add entries and removeChatUI
   * takes them out.
   */
  Vector uis = new Vector(10);
  /**
   * Chat rendezvous service id as bytes, decoded once when the object is built; isMyService
   * compares incoming services against it.
   */
  private byte [] myService = uuidFromString(RENDEZVOUS_SERVICE_CHAT);
  private MenuItem chatItem;


  public BuddyChat() {
    this.systemBus = EventBus.joinBus(EventBus.SYSTEM_BUS);
    systemBus.addListenerFor(
      this, ToolStatusEvent.class);

    // The People menu item is added only when the debug.testbuddychat setting exists, so without
    // it actionPerformed never sees chatItem.
    if (Oscar.config.getValue("debug.testbuddychat")!=null) {
      chatItem = new MenuItem("Buddy Chat");
      chatItem.addActionListener(this);
      Oscar.addMenuItem("People", chatItem);
    }

  } // constructor

  public void actionPerformed(ActionEvent evt) {
    if(evt.getSource()==chatItem) {
      // The shared service selector is set first, so it already names chat when rendezvousAction
      // runs for the selected nickname.
      Rendezvous.initService = RENDEZVOUS_SERVICE_CHAT;
      Oscar.mainTool.rendezvousAction(Oscar.mainTool.getSelectedNickname());
    }
  }

  // Joins the given bus and listens for rendezvous events on it.
  public void initiate(IcbmChannel icbmChannel, String bus) {
    System.out.println("Rendezvous BuddyChat.initiate on channel "
                       +icbmChannel+" bus="+bus);

    // Each call replaces eventBus and adds this object as a listener on the named bus.
    this.eventBus = EventBus.joinBus(bus);
    eventBus.addListenerFor(
      this, RendezvousEvent.class);
  }

  // ----------------------------------------------------------------------------
  // User actions.
  // ----------------------------------------------------------------------------

  // Report the specified user as evil.
  void sendEvil(String nickname, boolean isAnonymous) {
    // Posted on the system bus rather than the rendezvous bus, so it does not depend on initiate
    // having run.
    EvilEvent evilEvent = new EvilEvent(
      this, 1110, new Nickname(nickname), isAnonymous);
    systemBus.postEvent(evilEvent);
  }

  // Block the specified user.
  void block(String nickname) {
    BlockEvent blockEvent = new BlockEvent(
      this, 1120, new Nickname(nickname));
    systemBus.postEvent(blockEvent);
  }

  // Start an IM session with the specified user.
  void sendIM(String nickname) {
    Oscar.mainTool.icbmAction(nickname);
  }

  // Sends the specified message to the specified user in an invitation to join the
  // specified chat room.
  void sendInvitation(byte[] previousIcbmCookie,
                      Vector usersToInvite,
                      String invitationMessage, ChatRoom chatRoom) {
    byte [] revidData   = null;
    byte [] roomCookie  = chatRoom.getCookie();  // chat room id cookie
    int roomCookieLen   = roomCookie.length;

    // The room id is packed as a two-byte exchange, a one-byte cookie length, the cookie bytes and
    // a two-byte instance; for an 8-byte cookie that is 2+1+8+2 = 13 bytes, within the 12+8 = 20
    // the buffer is sized for.
    OutputBuffer out = new OutputBuffer(12 + roomCookieLen);

    try {
      out.writeShort(chatRoom.getExchange());
      out.writeByte(roomCookieLen);
      out.write(roomCookie, 0, roomCookieLen);
      out.writeShort(chatRoom.getInstance());
      revidData = out.bytes();
    }
    catch(IOException e) {
      // On failure revidData stays null, and sendRequest below is still called with it.
      System.out.println("IOError while trying to create chatTlv.");
    }

    sendRequest(previousIcbmCookie, usersToInvite, invitationMessage, chatRoom,
                revidData);
    // Join the room ourselves unless we are among the invitees.
    if (usersToInvite.contains(Oscar.nickname.toLowerCase())) {
      // The check compares strings exactly, so it matches only when the invitee list holds our
      // nickname in lowercase.
      return;
    }
    ChatProtoTool t =
      (ChatProtoTool) Oscar.tools.get("tool.chat");
    // Without the chat tool the invitations have already gone out, but we do not join the room.
    if (t == null) {
      System.out.println("**** ChatTool is unavailable!!!");
      return;
    }
    t.joinRoom(
      chatRoom.getExchange(), roomCookie, chatRoom.getInstance());
  }

  // Send a chat invitation to a user or list of users.
  void sendRequest(byte[] previousIcbmCookie, Vector usersToInvite,
                   String invitationMessage, ChatRoom chatRoom,
                   byte[] revidData) {

    // One TLV set is built once and sent unchanged to every invitee; ReceivePanel reads tag 6 as
    // the message, tag 2 as the address, tag 5 as the port, plus the two room tags defined above.
    TLV parameters = new TLV(2);
    parameters.addTlvU16(0, 1);
    parameters.addTlvU16(10000, 10001);

    // Placeholder proxy address and port.
    String PROXY_ADDRESS = "203.0.113.123";
    int PROXY_PORT       = 1234;
    parameters.addTlv(2, PROXY_ADDRESS);
    parameters.addTlvU16(5, PROXY_PORT);
    parameters.addTlv(6, invitationMessage);

    System.out.println(
      "BuddyChat: data = " + JUtil.bytesToHexString(revidData));
    parameters.addTlv(BuddyChat.roomTlvTag, revidData);
    parameters.addTlv(BuddyChat.roomNameTlvTag, chatRoom.getName());

    // Every invitation carries the same ICBM cookie from the BOS connection, and
    // previousIcbmCookie goes into each event as its rendezvous cookie.
    byte[] myCookie = Oscar.bosCore.getCookie();
    String nickname;
    RendezvousEvent reevent;

    for (int i = 0, size = usersToInvite.size();
         i < size; ++i) {
      nickname = (String) usersToInvite.elementAt(i);
      reevent = new RendezvousEvent(
        this, IcbmEvent.SEND_EVENT, CHANNEL_PROTOCOL_RENDEZVOUS,
        new Nickname(nickname), myCookie, false, parameters, myService, 0,
        previousIcbmCookie, RENDEZVOUS_MESSAGE_REQUEST);
      // Null entries in the list are not posted, but they still count toward the pauses.
      if (nickname != null) {
        eventBus.postEvent(reevent);
      }
      // Pauses one second between invitees but not after the last, blocking the caller; three
      // invitees take about two seconds.
      if ((i+1) < size) {
        try {
          Thread.currentThread().sleep(1000);  // Give each user a second
        }
        catch (Exception trash) {
        }
      }
    }
  } // sendRequest()

  // Create and send a rendezvous:accept event so that the
  // specified user knows we are now joining their chat room.
  void sendAccept(byte[] previousIcbmCookie, byte [] myIcbmCookie,
                  String remoteNickname, TLV rendezvousParams, ChatRoomID chatRoomID) {
    // The accept carries no parameters and uses myIcbmCookie as its rendezvous cookie;
    // ReceivePanel supplies that cookie from the invitation window.
    RendezvousEvent reevent =
      new RendezvousEvent(
        this, IcbmEvent.SEND_EVENT, CHANNEL_PROTOCOL_RENDEZVOUS,
        new Nickname(remoteNickname), null, false, null, myService, 0,
        myIcbmCookie, RENDEZVOUS_MESSAGE_ACCEPT);
    eventBus.postEvent(reevent);
    // The accept is posted even when the chat tool is missing; the room is joined only after the
    // accept has been posted.
    ChatProtoTool t =
      (ChatProtoTool) Oscar.tools.get("tool.chat");
    if (t == null) {
      System.out.println("**** ChatTool is unavailable!!!");
      return;
    }
    // Join the room directly.
    t.joinRoom(
      chatRoomID.getExchange(),
      chatRoomID.getCookie(), chatRoomID.getInstance());
  } // sendAccept()

  // Decline an invitation from the specified user.
  void sendExplicitIgnore(byte[] previousIcbmCookie, String remoteNickname) {
    // Cancel message with the user-cancel reason; previousIcbmCookie ties it to the invitation
    // being declined.
    RendezvousEvent re =
      new RendezvousEvent(
        this, IcbmEvent.SEND_EVENT, CHANNEL_PROTOCOL_RENDEZVOUS,
        new Nickname(remoteNickname), null, false, null, myService, RENDEZVOUS_CANCEL_REASONS_USER_CANCEL,
        previousIcbmCookie, RENDEZVOUS_MESSAGE_CANCEL);
    if (remoteNickname != null) {
      eventBus.postEvent(re);
    }
  } // sendExplicitIgnore

  /**
   * Sends a cancellation to each invited user.
   */
  void sendCancel(byte[] previousIcbmCookie, Vector usersToInvite) {
    new String(previousIcbmCookie);
    // A null or empty list sends nothing.
    if(usersToInvite == null || usersToInvite.size() < 1) {
      return;
    }

    String nickname;
    RendezvousEvent reevent;
    // Mirrors the invitation loop in sendRequest, with the same one-second pacing and the same
    // skipping of null names.
    for (int i = 0, size = usersToInvite.size();
         i < size; ++i) {
      nickname = (String) usersToInvite.elementAt(i);
      reevent = new RendezvousEvent(
        this, IcbmEvent.SEND_EVENT, CHANNEL_PROTOCOL_RENDEZVOUS,
        new Nickname(nickname), null, false, null, myService, RENDEZVOUS_CANCEL_REASONS_USER_CANCEL,
        previousIcbmCookie, RENDEZVOUS_MESSAGE_CANCEL);
      if (nickname != null) {
        eventBus.postEvent(reevent);
      }
      if ((i+1) < size) {
        try {
          Thread.currentThread().sleep(1000);
        }
        catch (Exception trash) {
        }
      }
    }
  } // sendCancel()

  // Send a rendezvous event back to the sender indicating a parameter error.
  void sendError(byte[] previousIcbmCookie, byte[] thisIcbmCookie,
                 String remoteNickname, int errorCode) {

    // The error code becomes the TLV tag and the rendezvous cookie its data; ErrorPanel chooses
    // its message by which tag is present.
    TLV parameters = new TLV(2);
    parameters.addTlv(errorCode, thisIcbmCookie);
    // Sent with the CHANNEL_ERROR_OUT id and with previousIcbmCookie in the ICBM cookie position.
    RendezvousEvent reevent = new RendezvousEvent(
      this, IcbmEvent.CHANNEL_ERROR_OUT, CHANNEL_PROTOCOL_RENDEZVOUS,
      new Nickname(remoteNickname), previousIcbmCookie, false, parameters,
      myService, 0, thisIcbmCookie, 100);
    eventBus.postEvent(reevent);
  } // sendError()

  /**
   * Strips every hyphen and hex-decodes the rest, so "0A-0B" becomes the two bytes 0x0A and 0x0B;
   * on a format error it logs a warning and returns null.
   */
  private byte []  uuidFromString (String str)
  {
    int len = str.length();
    StringBuffer sb = new StringBuffer(len);
    for (int i = 0; i < len; ++i) {
      char ch;
      if ((ch=str.charAt(i)) != ('-')) {
        sb.append(ch);
      }
    }
    String data = sb.toString();

    byte [] result = null;
    try {
      result = JUtil.bytesFromHexString(data);
    }
    catch (NumberFormatException exc) {
      ErrorMgr.warn(MODULE,
                    "UUID caused number format exception. Id=" + data);
    }
    return result;
  }

  /**
   * True only when both arrays have the same length and equal bytes at each index; null or a
   * length mismatch gives false.
   */
  private final boolean  isMyService (byte [] service)
  {
    if ((service != null) && (myService.length == service.length)) {
      for (int i = 0, len = service.length; i < len; ++i) {
        if (myService[i] != service[i]) {
          return false;
        }
      }
      return true;
    }
    return false;
  } // isMyService()

  // ----------------------------------------------------------------------------
  // UI callback.
  // ----------------------------------------------------------------------------

  public void removeChatUI(ChatUI chatUI) {
    // Called from ChatUI.dispose, so closed windows no longer receive enable or disable calls.
    uis.removeElement(chatUI);
  }

  // ----------------------------------------------------------------------------
  // Module configuration.
  // ----------------------------------------------------------------------------

  public FolderInfo [] configure(SetupUI setupUI) { return null; }

  /**
   * No settings pages: both configuration hooks return null.
   */
  public PropertySheet getPropertySheet(
    FolderInfo folderInfo, SetupUI setupUI) { return null; }

  public  String  getModuleName () { return MODULE_NAME; }

  public  String  getDisplayName () { return DISPLAY_NAME; }

  public  String []  getUIPackNames () { return UIPACK_NAMES; }

  // ----------------------------------------------------------------------------
  // Rendezvous services.
  // ----------------------------------------------------------------------------

  // Called when a rendezvous message for this service arrives; opens a UI for it.
  public void  receiveMessage (RendezvousEvent event) {
    // Every matching event gets a new window, and ChatUI chooses its panel from the event id.
    if (!isMyService(event.getRendezvousService())) {
      return;
    }

    ChatUI chatUI = new ChatUI(this, event);
    uis.addElement(chatUI);
  }

  public void  sendMessage (RendezvousEvent event) { }

  // Opens a UI for a rendezvous message we initiate.
  public void  initiateMessage (RendezvousEvent event) {
    if (!isMyService(event.getRendezvousService())) {
      return;
    }

    ChatUI chatUI = new ChatUI(this, event);
    uis.addElement(chatUI);
  }

  public void  payloadError (RendezvousEvent event) { }

  public void  channelError (RendezvousEvent event) {
    if (!isMyService(event.getRendezvousService())) {
      return;
    }
    // Only incoming channel errors open a window; any other id is ignored.
    if (event.getId() == IcbmEvent.CHANNEL_ERROR_IN) {
      ChatUI chatUI = new ChatUI(this, event);
      uis.addElement(chatUI);
    }
  }

  // ----------------------------------------------------------------------------
  // ToolStatusListener.
  // ----------------------------------------------------------------------------

  public void  connect (ToolStatusEvent event) { }

  public void  disconnect (ToolStatusEvent event) { }

  public void  enableUI (ToolStatusEvent event) {
    // Only the ICBM tool's status matters here; each open window is re-enabled.
    if (!event.getToolName().equals("ICBM")) {
      return;
    }

    int i = 0;
    for (int size = uis.size(); i < size; ++i) {
      ChatUI chatUI = (ChatUI)uis.elementAt(i);
      if (chatUI != null) chatUI.setEnabled(true);
    }
  }

  public void  disableUI (ToolStatusEvent event) {
    // Each open window is disabled and shows the wait cursor.
    if (!event.getToolName().equals("ICBM")) {
      return;
    }

    int i = 0;
    for (int size = uis.size(); i < size; ++i) {
      ChatUI chatUI = (ChatUI)uis.elementAt(i);
      if (chatUI != null) chatUI.setEnabled(false);
    }
  }

} // BuddyChat

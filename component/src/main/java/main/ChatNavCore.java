/*
 * Connects the chat navigation UI to the SNAC protocol layer. The UI calls requestConnection,
 * requestChatRights, requestExchangeInfo or createRoom; each request wraps the caller's context in
 * a CallbackData tagged with a request subtype and sends it on navServer through the
 * ChatNavHandler held by the dispatcher. Replies come back in chatNavNavInfo, which branches on
 * that subtype, parses the TLVs into ChatExchange or ChatRoom objects and hands them to
 * chatNavTool along with the original context. navServer is taken in serviceHostOnline and cleared
 * in connectionClosed, and events from any other socket are ignored. When the "debug.chatnoserver"
 * config flag is true, requestConnection, requestChatRights and createRoom answer locally without
 * a server.
 */
package main;

import component.ChatProtoNavTool;
import component.Tools;

import flap.FLAPSock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import snac.ChatExchangeDesc;
import snac.ChatListener;
import snac.ChatNavHandler;
import snac.ChatNavListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacConstants;
import snac.SnacIcbmCookie;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.SnacTlv;
import snac.SnacTlvBlock;
import snac.SnacVersion;
import snac.TLV;

import uiutil.ErrorMgr;

import util.JUtil;
import util.Log;

/**
 * This class is the control code for chat navigation.
 */
public class ChatNavCore extends SnacConnectionHandler implements
    ChatNavCoreAPI, SnacConstants, ChatNavListener, ServiceListener, ChatListener {
  /**
   * Used both as the log tag and as the toString result.
   */
  private static String MODULE = "ChatNavCore";
  /**
   * Created in the constructor; every reply to the UI goes through this tool.
   */
  private ChatNavAPI chatNavTool;
  private ClientDispatcher dispatcher;

  /**
   * Constructor
   * @param dispatcher    Dispatcher for response message
   */
  public ChatNavCore(ClientDispatcher dispatcher, Tools tools) {
    this.dispatcher = dispatcher;

    Log.log(MODULE, Log.DEBUG, "registering listeners...");

    // Register with dispatcher to receive messages from the core
    dispatcher.registerListener(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, this);
    dispatcher.registerListener(CHAT_SNAC_GROUP, CHAT_SNAC_VERSION, this);

    Log.log(MODULE, Log.DEBUG, "creating ChatProtoNavTool...");
    // The tool is created after listener registration and is given this core, so it can issue the
    // request methods below.
    this.chatNavTool = new ChatProtoNavTool(this, tools);
  }

  /**
   * Stays null until serviceHostOnline accepts a socket, and is reset to null when that socket
   * closes.
   */
  private FLAPSock navServer = null;
  /**
   * Built lazily by getFamilies and then reused.
   */
  private int[] families = null;
  /**
   * Built lazily by getFamilyVersions and sent with CLIENT_ONLINE.
   */
  private Vector familyVersions = null;

  //==========================================
  //= HELPER FUNCTIONS
  //==========================================
  private TLV getChatRoomDescriptionAsTlv(ChatRoom cr) {
    // Only the room name goes into the description; a room with a null name yields an empty TLV.
    TLV name = new TLV();

    String s = cr.getName();
    if (s != null) {
      name.addTlv(CHAT_INFO_NAME, s);
    }

    return name;
  }

  private int[] getFamilies() {
    if (families == null) {
      // Holds the two groups this core serves: the service group and the chat nav group.
      // serviceHostOnline compares an offered host's families against this pair.
      families = new int [2];
  
      families[0] = SERVICE_SNAC_GROUP;
      families[1] = CHAT_NAV_SNAC_GROUP;
    }

    return families;
  }

  private Vector getFamilyVersions() {
    if (familyVersions == null) {
      familyVersions = new Vector();

      // The service entry uses tool id 1 and the Oscar build number, while the chat nav entry
      // takes its id and version from chatNavTool, so the tool must exist before the first call.
      familyVersions.addElement(new SnacVersion(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, 1,
                                                Oscar.buildNumber));
      familyVersions.addElement(new SnacVersion(CHAT_NAV_SNAC_GROUP, CHAT_NAV_SNAC_VERSION,
                                      chatNavTool.id(), chatNavTool.version()));
    }

    return familyVersions;
  }

  private boolean notANavServer(FLAPSock newsock) {
    // Compares by reference. While navServer is null every socket counts as not the nav server, so
    // the handlers that check it do nothing until serviceHostOnline has accepted a host.
    return (newsock != navServer);
  }

  //==========================================
  //= IMPLEMENTATION OF ChatNavListener
  //==========================================
  public int chatNavNavInfo(FLAPSock server, Object callbackData, ReqID reqId, int errFlag, TLV group) {
    // Replies from other sockets return 0; once a reply is handled here, the method returns 1.
    if (notANavServer(server)) {
      return 0;
    }

    Log.log(MODULE, Log.DEBUG, "chatNavNavInfo");

    // callbackData is the CallbackData built by one of the request methods: subType selects the
    // branch, and data is the UI context passed back unchanged.
    CallbackData data = (CallbackData) callbackData;
    if (data.subType == SNAC_CHAT_NAV_REQUEST_CHAT_RIGHTS) {
      // Parse the resource rights
      byte mask = 0;
      Vector v = new Vector();

      for (Enumeration e = group.elements(); e.hasMoreElements(); ) {
        SnacTlv tlv = (SnacTlv) e.nextElement();
        // Only the first byte of TLV type 2 is kept as the rights mask; if type 2 repeats, the
        // last one wins, and if it is absent the mask stays 0.
        if (tlv.type == 2) {
          mask = tlv.data[0];

        } else if (tlv.type == CHAT_RESPONSES_EXCHANGE_DESC) {
          byte[] desc = tlv.data;
          ByteArrayInputStream bais = new ByteArrayInputStream(desc);
          DataInputStream dis = new DataInputStream(bais);

          try {
            // A description that fails to parse is skipped with a warning, so the array can hold
            // fewer exchanges than the reply had TLVs.
            ChatExchangeDesc ced = new ChatExchangeDesc(dis);
            v.addElement(new ChatExchange(ced));
          } catch (IOException ex) {
            ErrorMgr.warn(MODULE,
              "Error reading chat exchange description. Description skipped.");
          }
        }
      }

      // Copies the Vector into an array in TLV order; for example, three exchange TLVs with one
      // malformed give an array of length 2.
      ChatExchange[] exchanges = new ChatExchange[v.size()];
      int x = 0;
      for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
        exchanges[x++] = (ChatExchange) e.nextElement();
      }

      chatNavTool.setChatRights(data.data, mask, exchanges);
      return 1;

    } else if (data.subType == SNAC_CHAT_NAV_CREATE_ROOM) {
      // Reply to a room creation request
      if (group.tlvTypePresent(CHAT_RESPONSES_ROOM_DESC)) {
        byte[] desc = group.getTlvData(CHAT_RESPONSES_ROOM_DESC);
        ByteArrayInputStream bais = new ByteArrayInputStream(desc);
        DataInputStream dis = new DataInputStream(bais);

        ChatRoom newRoom = null;
        try {
          snac.ChatRoomDesc crd = new snac.ChatRoomDesc(dis);
          newRoom = new ChatRoom(crd);
        } catch (IOException ex) {
          ErrorMgr.warn(MODULE,
                    "Error reading chat room description for "
                  + "CHAT_NAV_NAV_INFO. Message dropped.");
          return 1;
        }

        chatNavTool.roomCreated(data.data, newRoom);

      } else {
        ErrorMgr.warn(MODULE,
                  "Missing CHAT_RESPONSES_ROOM_DESC tag for "
                + "CHAT_NAV_NAV_INFO response to CREATE_ROOM.");
      }

    } else if (data.subType == SNAC_CHAT_NAV_REQUEST_EXCHANGE_INFO) {
      // Reply to an exchange info request
      ChatExchange exchange = null;
      Vector v = new Vector();

      for (Enumeration e = group.elements(); e.hasMoreElements(); ) {
        SnacTlv tlv = (SnacTlv) e.nextElement();
        if (tlv.type == CHAT_RESPONSES_EXCHANGE_DESC) {
          byte[] desc = tlv.data;
          ByteArrayInputStream bais = new ByteArrayInputStream(desc);
          DataInputStream dis = new DataInputStream(bais);

          try {
            ChatExchangeDesc ced = new ChatExchangeDesc(dis);
            exchange = new ChatExchange(ced);
          } catch (IOException ex) {
            ErrorMgr.warn(MODULE,
              "Error reading chat exchange description. Description skipped.");
          }

        } else if (tlv.type == CHAT_RESPONSES_ROOM_DESC) {
          byte[] desc = tlv.data;
          ByteArrayInputStream bais = new ByteArrayInputStream(desc);
          DataInputStream dis = new DataInputStream(bais);
  
          try {
            snac.ChatRoomDesc crd = new snac.ChatRoomDesc(dis);
            v.addElement(new ChatRoom(crd));
          } catch (IOException ex) {
            ErrorMgr.warn(MODULE,
                    "Error reading chat room description for "
                  + "CHAT_NAV_NAV_INFO. Description skipped.");
          }
        }
      }

      // Rooms keep their TLV order; malformed room descriptions are left out, so the list may be
      // empty.
      ChatRoom[] roomList = new ChatRoom[v.size()];
      int x = 0;
      for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
        roomList[x++] = (ChatRoom) e.nextElement();
      }

      chatNavTool.setExchangeInfo(data.data, exchange, roomList);
      return 1;

    } else {
      // Unknown subtypes are warned about but still fall through to return 1.
      ErrorMgr.warn(MODULE, "Unrecognized chat nav request " + data.subType);
    }

    return 1;
  }

  //=========================================================================
  //= PUBLIC API
  //=========================================================================
  /** Return a String that describes the service. */
  public String toString() {
    return MODULE;
  }

  /** From SnacConnectionHandler.  Called when a request times out. */
  public void requestTimedOut(Object callbackData) {
    // A timeout without callback data is ignored; otherwise the user is warned only if the request
    // was marked as expecting a response.
    if (callbackData == null) {
      return;
    }
    CallbackData data = (CallbackData) callbackData;

    if (data.responseExpected) {
      warn(callbackData, "The chat server is not responding", null);
    }
  }

  //=========================================================================
  //= CONNECTION EVENTS
  //=========================================================================
  public boolean connectionSignOff(FLAPSock server, TLV info, boolean isSelf) {
    // Sign-off disconnects the tool but keeps navServer; only connectionClosed also clears it.
    if (notANavServer(server)) {
      return false;
    }

    if (chatNavTool != null) {
      chatNavTool.disconnect();
    }

    return true;
  }

  public boolean connectionClosed(FLAPSock server, boolean normal, String reason, int errorCode, boolean timeout) {
    if (notANavServer(server)) {
      return false;
    }

    if (chatNavTool != null) {
      chatNavTool.disconnect();
    }
    // Clearing navServer lets a later serviceHostOnline accept a new host.
    navServer = null;

    return true;
  }

  //=========================================================================
  //= ERROR HANDLING
  //=========================================================================
  public int snacError(FLAPSock server, Object callbackData, ReqID reqId,
      int errFlag, int errorCode, TLV group) {
    if (notANavServer(server)) {
      return 0;
    }
    // The url is read from TLV 4 whether or not that TLV is present.
    String url = group.getTlvDataAsString(TLV_TAGS_FAIL_URL);

    // The code is read but not used in the error message.
    int code = -1;
    if (group.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE)) {
      code = group.getTlvDataAsU16(TLV_TAGS_ERROR_SUBCODE);
    }

    // The message is chosen by errorCode from the general error table.
    warn(callbackData, lookup(SnacConnectionHandler.generalErrors, errorCode), url);
    // The event counts as handled even though only a warning is shown.
    return 1;
  }

  //=========================================================================
  //= IMPLEMENTATION OF ChatNavCoreAPI
  //=========================================================================
  /**
   * Request a connection to the chat navigation server.
   */
  public void requestConnection() {
    Log.log(MODULE, Log.DEBUG, "requestConnection");

    // In no-server debug mode the tool is connected and enabled at once, while navServer stays
    // null.
    if (JUtil.isTrue(Oscar.config.getValue("debug.chatnoserver"))) {
      chatNavTool.connect();
      chatNavTool.setEnabled(true);
      return;
    }

    // Asks the BOS core for the "chatnav" service; the host it opens is picked up later in
    // serviceHostOnline.
    Oscar.bosCore.requestService(chatNavTool, "chatnav", null);
  }

  /**
   * Request that the core ask the server for rights for the chat navigation service.
   * @param   callbackData    Object the core should return along with this request.  
   *                          This is typically the GUI window for the response.
   */
  public void requestChatRights(Object callbackData) {
    Log.log(MODULE, Log.DEBUG, "requestChatRights");

    // The CallbackData carries the group, the subtype that chatNavNavInfo matches on, a
    // description of the request and the UI context.
    CallbackData cbd = new CallbackData(null, false, true,
        CHAT_NAV_SNAC_GROUP, SNAC_CHAT_NAV_REQUEST_CHAT_RIGHTS, "request chat rights", callbackData);

    ChatNavHandler chatNavHandler = (ChatNavHandler) dispatcher.getHandler(CHAT_NAV_SNAC_GROUP);

    // The handler is fetched above even on this path, but in debug mode the reply goes straight to
    // the tool with no rights and no exchanges.
    if (JUtil.isTrue(Oscar.config.getValue("debug.chatnoserver"))) {
      // With no server there are no exchanges.
      chatNavTool.setChatRights(callbackData, 0, new ChatExchange[0]);
      return;
    }

    // This relies on serviceHostOnline having set navServer first, as in the login flow
    // requestConnection, then requestChatRights.
    chatNavHandler.requestChatRights(navServer, this, cbd);
  }

  /**
   * Request that the core ask the server for information about an exchange.
   * @param   callbackData    Object the core should return along with this request.  
   *                          This is typically the GUI window for the response.
   * @param   exchangeId      ID number of the exchange.
   */
  public void requestExchangeInfo(Object callbackData, int exchangeId) {
    Log.log(MODULE, Log.DEBUG, "requestExchangeInfo");

    CallbackData cbd = new CallbackData(null, false, true,
        CHAT_NAV_SNAC_GROUP, SNAC_CHAT_NAV_REQUEST_EXCHANGE_INFO, "request exchange info", callbackData);

    ChatNavHandler chatNavHandler = (ChatNavHandler) dispatcher.getHandler(CHAT_NAV_SNAC_GROUP);
    // There is no no-server shortcut here, so the request is always sent through the handler on
    // navServer.
    chatNavHandler.requestExchangeInfo(navServer, this, cbd, exchangeId);
  }

  public void requestRoomInfo() {
  }

  public void requestMoreRoomInfo() {
  }

  public void requestOccupantList() {
  }

  public void searchForRoom() {
  }

  /**
   * Request that the core ask the server to create a chat room.
   * @param   callbackData    Object the core should return along with this request.  
   *                          This is typically the GUI window for the response.
   * @param   room            room to create
   */
  public void createRoom(Object callbackData, ChatRoom room) {
    // Build the description of the room to create
    byte[] binaryID = room.getCookie();
    // A room without a cookie is sent with a zero-length cookie, so the ID length is 0.
    if (binaryID == null) {
      binaryID = new byte[0];
    }
    // The room ID is built from the room's exchange, the cookie length, the cookie bytes and a
    // fixed -1.
    snac.ChatRoomID id = new snac.ChatRoomID(room.getExchange(),
                                         binaryID.length,
                                         binaryID,
                                         -1);

    int detailLevel = room.getDetailLevel();

    TLV tlv = getChatRoomDescriptionAsTlv(room);
    // The block wraps the name TLV together with its size.
    SnacTlvBlock tlvBlock = new SnacTlvBlock(tlv.size(), tlv);
    snac.ChatRoomDesc desc = new snac.ChatRoomDesc(id, detailLevel, tlvBlock);

    CallbackData cbd = new CallbackData(null, false, true,
        CHAT_NAV_SNAC_GROUP, SNAC_CHAT_NAV_CREATE_ROOM, "create a chat room", callbackData);

    ChatNavHandler chatNavHandler = (ChatNavHandler) dispatcher.getHandler(CHAT_NAV_SNAC_GROUP);

    Log.log(MODULE, Log.DEBUG, "createRoom creating room");

    // In no-server debug mode a fixed room named "Client Test Room" in exchange 1 is reported at
    // once, and the description built above is never sent.
    if (JUtil.isTrue(Oscar.config.getValue("debug.chatnoserver"))) {
      ChatRoomID testId = new ChatRoomID(1, null, 0);
      ChatRoomDesc testDesc = new ChatRoomDesc();
      testDesc.setName("Client Test Room");
      chatNavTool.roomCreated(callbackData, new ChatRoom(testId, 1, testDesc, null));
      return;
    }

    chatNavHandler.createRoom(navServer, this, cbd, desc);
  }

  //==========================================
  //= IMPLEMENTATION OF ServiceListener
  //==========================================
  /**
   * A service is coming online.
   * If it is the chat navigation service, take it as our server
   * and send CLIENT_ONLINE for it.
   */
  public int serviceHostOnline(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, int[] families) {
    // A host is taken only if it is not already the nav server and compareGroups, given its
    // families and ours, returns a positive value. The steps run in order: connect the tool, send
    // CLIENT_ONLINE with our versions, then enable user requests.
    if (notANavServer(server)
        && 0 < compareGroups(families, getFamilies())) {
      this.navServer = server;

      chatNavTool.connect();

      // Send a CLIENT_ONLINE for our service.
      Log.log(MODULE, Log.DEBUG, MODULE + "serviceHostOnline: " +
            "sending client online.");
      ((ServiceHandler) dispatcher.getHandler(SERVICE_SNAC_GROUP))
         .clientOnline(navServer, this, null, getFamilyVersions());

      // We can accept user requests now.
      chatNavTool.setEnabled(true);
      return 1;
    }

    // Hosts for other services return 0, leaving navServer unchanged.
    return 0;
  }

  public int serviceServiceResponse(FLAPSock server, Object callback, ReqID reqID,
                 int errFlag, TLV tlvBlock) {
    // Of the service events, only serviceHostOnline and serviceNoop can return 1; the others here
    // return 0.
    return 0;
  }

  public int serviceRateParamsReply(FLAPSock server, Object callback, ReqID reqID,
                 int errFlag, int groupId, Vector params, Vector currentStatus) {
    return 0;
  }

  public int serviceRateParamChange(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, int groupId, Vector updates) {
    return 0;
  }

  public int servicePause(FLAPSock server, Object callbackData, ReqID reqId,
      int errFlag, int[] families) {
    return 0;
  }

  public int serviceResume(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, int[] families) {
    return 0;
  }

  public int serviceNickInfoUpdate(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, SnacNicknameWinfo user) {
    return 0;
  }

  public int serviceEvilNotification(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, int newEvil, Vector user) {
    return 0;
  }

  public int serviceMigrateGroups(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, int groupCount, int[] families, TLV group) {
    return 0;
  }

  public int serviceMotd(FLAPSock server, Object callbackData, ReqID reqId,
      int errFlag, int id, TLV desc) {
    return 0;
  }

  public int serviceWellKnownUrls(FLAPSock server, Object callbackData, ReqID reqId,
                 int errFlag, TLV urls) {
    return 0;
  }

  public int serviceNoop(FLAPSock server, Object callbackData, ReqID reqId, int errFlag) {
    // A no-op from any socket returns 1, with no check against navServer.
    return 1;
  }

  //-------------------------------------------------------------------------
  //- IMPLEMENTATION OF ChatListener
  //-------------------------------------------------------------------------
  public int chatRoomInfoUpdate(FLAPSock server, Object callback, ReqID reqID,
                 int errFlag, snac.ChatRoomDesc roomInfo) {
    // All chat-room events return 0 and change no state in this core.
    return 0;
  }

  public int chatUsersJoined(FLAPSock server, Object callback, ReqID reqID,
                 int errFlag, Vector users) {
    return 0;
  }

  public int chatUsersLeft(FLAPSock server, Object callback, ReqID reqID,
                 int errFlag, Vector users) {
    return 0;
  }

  public int chatChannelMsgToclient(FLAPSock server, Object callback, ReqID reqID,
                 int errFlag, SnacIcbmCookie msgID, int channel, TLV msg) {
    return 0;
  }

  public int chatEvilReply(FLAPSock server, Object callback, ReqID reqID, int errFlag,
      int newPercentLevel, int badId) {
    return 0;
  }

  public int chatClientErr(FLAPSock server, Object callback, ReqID reqID,
      int errFlag, SnacIcbmCookie msgID, int chan, SnacNickname dest,
      int errCode, byte[] errParams) {
    return 0;
  }

}

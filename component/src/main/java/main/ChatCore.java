/*
 * Bridges the dispatcher, which delivers service-family and chat-family messages, and the chat
 * tool, which handles the user side of chat rooms. Incoming callbacks first use notAChatRoom to
 * check that the socket is one of the known room connections. They then unpack TLVs and nickname
 * records into plain values and pass them to chatTool. Outgoing requests from the tool build a
 * CallbackData and TLVs and send them through the ChatHandler held by the dispatcher. A room
 * begins with joinRoom asking bosCore for a chat service and becomes live in serviceHostOnline. It
 * leaves chatRooms in connectionClosed or shutdown.
 */
package main;

import component.ChatProtoTool;
import component.Tools;

import flap.FLAPSock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import snac.ChatHandler;
import snac.ChatListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacConstants;
import snac.SnacIcbmCookie;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.SnacVersion;
import snac.TLV;

import uiutil.ErrorMgr;

import util.JUtil;
import util.Log;

/**
 * Acts as a dispatcher listener for both families and as the ChatServerAPI the chat tool calls
 * back into; the shared state is the chatRooms list of live room connections.
 */
public class ChatCore
    extends
        SnacConnectionHandler
    implements 
        ChatServerAPI, SnacConstants, ChatListener, ServiceListener
{
    /**
     * Tag for every log and warning line here, and the value returned by toString.
     */
    private static String MODULE = "ChatCore";

    /**
     * Created once in the constructor; every room event ends up in one of its methods.
     */
    private ChatAPI chatTool;
    private ClientDispatcher dispatcher;

    public ChatCore(ClientDispatcher cd, Tools tools)
    {
        dispatcher = cd;

        // register for the service (1) and chat (14) families
        Log.log(MODULE, Log.DEBUG, "registering listeners...");
        // Registers this object for both families with their versions, so the dispatcher routes
        // service and chat messages to the listener methods below.
        dispatcher.registerListener(
            SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, this);
        dispatcher.registerListener(
            CHAT_SNAC_GROUP, CHAT_SNAC_VERSION, this);

        // the chat tool handles the user side of the chat rooms
        Log.log(MODULE, Log.DEBUG, "creating ChatProtoTool...");
        // The tool receives this object, so its sends come back through sendMessage, sendEvil,
        // joinRoom and the other ChatServerAPI methods.
        chatTool = new ChatProtoTool(this, tools);
    }

    /**
     * chatRooms is the list of chat room connections.
     */
    private Vector chatRooms = new Vector();

    /**
     * Initialized by getFamilies().
     */
    private int[] families;

    /**
     * initialized by getFamilyVersions().
     */
    private Vector familyVersions;

    /**
     * Built once and cached; serviceHostOnline compares this pair with the families a new host
     * announces.
     */
    private int[] getFamilies()
    {
        if( families == null )
        {
            families = new int[2];
            // these must be sorted
            families[0] = SERVICE_SNAC_GROUP;
            families[1] = CHAT_SNAC_GROUP;
        }
        return families;
    }

    /**
     * Built once and cached, and sent in clientOnline when a room comes up: the service entry uses
     * 0x1 and Oscar.buildNumber, while the chat entry takes its id and version from chatTool.
     */
    private Vector getFamilyVersions()
    {
        if( familyVersions == null )
        {
            familyVersions = new Vector();
            familyVersions.addElement(new SnacVersion(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, 0x1, Oscar.buildNumber));
            familyVersions.addElement(new SnacVersion(CHAT_SNAC_GROUP, CHAT_SNAC_VERSION, chatTool.id(), chatTool.version()));
        }
        return familyVersions;
    }

    /**
     * Linear search by equals over chatRooms, so the cost grows with the number of open rooms; a
     * null socket counts as not a room.
     */
    private boolean notAChatRoom(FLAPSock sock)
    {
        if( chatRooms == null || sock == null )
        {
            return true;
        }
        int count = chatRooms.size();
        for(int i=0; i<count; i++)
        {
            if( sock.equals(chatRooms.elementAt(i)) )
            {
                return false;
            }
        }
        return true;
    }

    /*-----------------------------------------------------------------------*
     * ChatListener
     *-----------------------------------------------------------------------*/

    /**
     * Implementing this method allows <code>ChatCore</code> to be
     * a <code>ChatListener</code>.
     */
    public int chatRoomInfoUpdate( FLAPSock sock, Object what, ReqID requestid, int family, 
        snac.ChatRoomDesc chatRoomDesc)
    {
        // A socket that is not a known room gets 0, and the tool hears nothing about it.
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        Log.log(MODULE, Log.DEBUG, "chatRoomInfoUpdate");
        String shortName = null;
        Integer roomActivity = null;
        // occupantCenterEvil, roomGrossEvil and roomNetEvil are never filled in, so the tool always
        // receives null for them.
        Integer occupantCenterEvil = null;
        Integer evilGenerated = null;
        Integer roomGrossEvil = null;
        Integer roomNetEvil = null;
        // Each value is filled only when its TLV is present. A description holding only the name,
        // for example, sends shortName with evilGenerated and roomActivity as null.
        TLV descTLV = chatRoomDesc.description.tlv;
        if( descTLV.tlvTypePresent(CHAT_INFO_NAME) )
        {
            shortName = chatRoomDesc.description.tlv.getTlvDataAsString(CHAT_INFO_NAME);
        }
        if( descTLV.tlvTypePresent(CHAT_INFO_EVIL_GENERATED) )
        {
            // Read as a signed 32-bit value and boxed, so that null can mean absent.
            evilGenerated = new Integer(descTLV.getTlvDataAsS32(CHAT_INFO_EVIL_GENERATED));
        }
        if( descTLV.tlvTypePresent(CHAT_INFO_ROOM_ACTIVITY) )
        {
            roomActivity = new Integer(descTLV.getTlvDataAsS32(CHAT_INFO_ROOM_ACTIVITY));
        }

        // pass the room description on to the chat tool
        chatTool.roomInfoUpdate(sock, shortName, occupantCenterEvil, evilGenerated, roomActivity, roomGrossEvil, roomNetEvil);
        return 1;
    }

    /**
     * Implementing this method allows <code>ChatCore</code> to be
     * a <code>ChatListener</code>.
     */
    public int chatUsersJoined(FLAPSock sock, Object obj, ReqID reqid, int flags, Vector them)
    {
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        Log.log(MODULE, Log.DEBUG, "chatUsersJoined");
        // Each element must be a SnacNicknameWinfo or the cast throws. An empty vector still
        // reaches the tool, as a zero-length array.
        int count = them.size();
        Nickname[] nicks = new Nickname[count];
        for(int i=0; i<count; i++)
        {
            SnacNicknameWinfo snnwi = (SnacNicknameWinfo)them.elementAt(i);
            nicks[i] = new Nickname(snnwi);
            Log.log(MODULE, Log.DEBUG, "chatUsersJoined: user["+i+"]="+nicks[i].nickname);
        }
        // Tell the chat tool that these users joined
        chatTool.usersJoined(sock, nicks);
        return 1;
    }

    /**
     * Implementing this method allows <code>ChatCore</code> to be
     * a <code>ChatListener</code>.
     */
    public int chatUsersLeft(FLAPSock sock, Object obj, ReqID reqid, int flags, Vector them)
    {
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        Log.log(MODULE, Log.DEBUG, "chatUsersLeft");
        // Same conversion as chatUsersJoined; only the tool method differs.
        int count = them.size();
        Nickname[] nicks = new Nickname[count];
        for(int i=0; i<count; i++)
        {
            SnacNicknameWinfo snnwi = (SnacNicknameWinfo)them.elementAt(i);
            nicks[i] = new Nickname(snnwi);
            Log.log(MODULE, Log.DEBUG, "chatUsersLeft: user["+i+"]="+nicks[i].nickname);
        }
        // Tell the chat tool that these users left
        chatTool.usersLeft(sock, nicks);
        return 1;
    }

    /**
     * Implementing this method allows <code>ChatCore</code> to be
     * a <code>ChatListener</code>.
     */
    public int chatChannelMsgToclient(FLAPSock sock, Object obj, ReqID reqid, int family, 
        SnacIcbmCookie cookie, int channel, TLV messageTlv /*icbmChannelMsgToclient*/)
    {
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        Log.log(MODULE, Log.DEBUG, "chatChannelMsgToclient");
        // The sender TLV holds a serialized SnacNicknameWinfo, which is parsed back from a byte
        // stream.
        byte[] clientdata = messageTlv.getTlvData(CHAT_TLV_SENDER);
        ByteArrayInputStream bais = new ByteArrayInputStream(clientdata);
        DataInputStream dis = new DataInputStream(bais);
        Nickname from = null;
        try
        {
            SnacNicknameWinfo snnwi = new SnacNicknameWinfo(dis);
            from = new Nickname(snnwi);
        }
        catch(IOException e)
        {
            ErrorMgr.warn(MODULE, "Error reading sender nickname for CHANNEL_MSG_TOCLIENT. "+
                "Message dropped.", e);
            // A sender that cannot be parsed drops the message but still returns 1, so the event
            // counts as handled.
            return 1;
        }
        byte[] messagedata = messageTlv.getTlvData(CHAT_TLV_DATA);
        // Presence alone carries the meaning: 0x0002 marks a whisper and 0x0007 an
        // auto-response. sendMessage adds them the same way.
        boolean whispered = messageTlv.tlvTypePresent(CHAT_TLV_WHISPER_TO_USER);
        boolean autoResponse = messageTlv.tlvTypePresent(CHAT_TLV_AUTO_RESPONSE);
        // tell the chat tool, even if the data was blank
        chatTool.receiveChannelMessage(sock, from, channel, cookie.data, messagedata, 
            whispered, autoResponse);
        return 1;
    }

    /**
     * Implementing this method allows <code>ChatCore</code> to be
     * a <code>ChatListener</code>.
     */
    public int chatEvilReply(FLAPSock sock, Object obj, ReqID reqid, int family, 
        int updatedWarnLevel, int evilDelta  /*icbmEvilReply*/)
    {
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        // Used when no callback data came back; otherwise it is the name sendEvil stored in
        // CallbackData.
        String to = "unknown";
        CallbackData data = (CallbackData)obj;
        if( data != null )
        {
            to = data.to;
        }
        // evilDelta is passed before updatedWarnLevel, the reverse of this method's own parameter
        // order.
        chatTool.acknowledgeEvil(sock, evilDelta, updatedWarnLevel, to);
        return 1;
    }

    /**
     * Implementing this method allows <code>ChatCore</code> to be
     * a <code>ChatListener</code>.
     */
    public int chatClientErr(FLAPSock sock, Object arg, ReqID reqid, int family, 
        SnacIcbmCookie cookie, int channel, SnacNickname who, int errorCode, byte[] errorData /*icbmClientErr*/)
    {
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        // Turns the sender record into the plain name string the tool works with.
        String from = Nickname.snacNickname(who);
        // 1: invalid data, 2: channel-specific error
        if( errorCode == CHAT_CLIENT_ERR_BUSTED_CHAT_PAYLOAD )
        {
            String reason = null;
            if( errorData != null )
            {
                // Decodes with the platform default charset, matching getBytes in
                // sendPayloadError; reason stays null when no error data came.
                reason = new String( errorData );
            }
            chatTool.payloadError(sock, from, channel, cookie.data, reason);
        }
        else if( errorCode == CHAT_CLIENT_ERR_CHANNEL_SPECIFIC_ERROR )
        {
            chatTool.channelSpecificError(sock, from, channel, cookie.data, errorData);
        }
        else
        {
            // Unknown codes are only logged, and the method still returns 1.
            ErrorMgr.warn(MODULE, "Unexpected client error "+errorCode+". Ignoring.");
        }
        return 1;
    }


    /*-----------------------------------------------------------------------*
     * Generic listener methods
     *-----------------------------------------------------------------------*/

    public String toString()
    {
        return MODULE;
    }

    /**
     * A timeout is reported only when the request's CallbackData has responseExpected set; null
     * data is ignored.
     */
    public void requestTimedOut(Object o)
    {
        if( o == null )
        {
            // nothing to report without callback data
            return;
        }
        if( ((CallbackData)o).responseExpected )
        {
            warn(o, "The chat server is not responding", null);
        }
    }


    /*-----------------------------------------------------------------------*
     * Connection interface
     *-----------------------------------------------------------------------*/

    public boolean connectionSignOff( FLAPSock sock, TLV goodbyeTlv, boolean local)
    {
        // Sign-off only tells the tool to disconnect; the socket stays in chatRooms until
        // connectionClosed or shutdown removes it.
        if( notAChatRoom(sock) )
        {
            return false;
        }
        if( chatTool != null )
        {
            chatTool.disconnect(sock);
        }
        return true;
    }

    /**
     * The tool is told first, then the socket is removed, so a later callback on this socket gets
     * the not-a-room result.
     */
    public boolean connectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode, boolean timeout)
    {
        if( notAChatRoom(sock) )
        {
            return false;
        }
        if( chatTool != null )
        {
            chatTool.disconnect(sock);
        }
        chatRooms.removeElement(sock);
        sock = null;
        return true;
    }

    /**
     * Handles family-specific error.
     */
    public int snacError(FLAPSock sock, Object o, ReqID reqid, int family, 
        int errorCode, TLV errData /*generalError*/)
    {
        if( notAChatRoom(sock) )
        {
            return 0;
        }
        // The failure URL is read without a presence check and handed to warn, together with the
        // generalErrors text looked up by errorCode.
        String url = errData.getTlvDataAsString(TLV_TAGS_FAIL_URL);
        int subCode = -1;
        if( errData.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE) )
        {
            subCode = errData.getTlvDataAsU16(TLV_TAGS_ERROR_SUBCODE);
        }
        warn(o, lookup(generalErrors, errorCode), url);
        return 1;
    }


    /*-----------------------------------------------------------------------*
     * ChatServerAPI
     *-----------------------------------------------------------------------*/

    public void sendEvil(Object sockobj, String who, int flag, boolean anonymous)
    {
        // A null target is logged at INFO and nothing is sent.
        if( who == null )
        {
            Log.log(MODULE, Log.INFO, "Attempt to warn without specifying whom.");
            return;
        }
        ChatHandler handler = (ChatHandler)dispatcher.getHandler(CHAT_SNAC_GROUP);
        // The target name stored here is read back as data.to in chatEvilReply.
        CallbackData callback = new CallbackData(who, false, true, CHAT_SNAC_GROUP, SNAC_CHAT_EVIL_REQUEST, 
            "warn "+who, null);
        int communityFlags = 0;
        // Bit 0x1 of the community flags is set only when anonymous is true.
        if( anonymous )
        {
            communityFlags |= EVIL_REQUEST_FLAG_ANONYMOUS;
        }
        // sockobj must be a FLAPSock here, because this method casts without the instanceof check
        // that sendMessage makes.
        handler.evilRequest((FLAPSock)sockobj, this, callback, communityFlags, 
            Nickname.snacNickname(who), 999, new TLV(0));
        return;
    }

    public void joinRoom(int exchange, byte[] cookie, int instance)
    {
        Log.log(MODULE, Log.DEBUG, 
            "joinRoom: requesting connection to exchange="+exchange+
            ", cookie="+JUtil.toHexString(cookie)+
            ", instance="+instance);
        // The arguments are packed in the order exchange, cookie, instance for requestService.
        Vector extraArgs = new Vector(3);
        extraArgs.addElement( new Integer( exchange ) );
        extraArgs.addElement( cookie );
        extraArgs.addElement( new Integer( instance ) );

        // With debug.chatnoserver true, a String object serves as the room handle. It is added to
        // chatRooms, connected and enabled without any server, and each such join adds another
        // equal entry.
        if( JUtil.isTrue( Oscar.config.getValue("debug.chatnoserver") ) )
        {
            Log.log(MODULE, Log.DEBUG, 
                "Connection to chat server disabled with setting debug.chatnoserver.");
            // put a dummy chat room in the list of chat rooms
            Object socket = "dummy";
            chatRooms.addElement(socket);
            chatTool.connect(socket);
            // enable the chat tool
            chatTool.setEnabled(socket, true);
        }
        else
        {
            // On this path the room is live only later, when serviceHostOnline sees the new
            // connection and its families.
            Oscar.bosCore.requestService(chatTool, "chat", extraArgs);
        }
    }

    public void sendMessage(Object sockobj, String who, int channel, byte[] cookie, 
        byte[] message, boolean whispered, boolean autoResponse)
    {
        // The action text only describes the request in CallbackData, for example "send a message
        // to chat room".
        String action = null;
        if( whispered )
        {
            action = "send a message to "+who;
        }
        else
        {
            action = "send a message to chat room";
        }
        // The CallbackData keeps the room cookie along with the target and action text.
        CallbackData callback = new CallbackData(who, false, false, CHAT_SNAC_GROUP, SNAC_CHAT_CHANNEL_MSG_TOHOST, 
            action, cookie);
        // The TLV is built even for an offline room and then discarded by the check below.
        TLV outTlv = new TLV();
        // whispered picks the target. A user gets TLV 0x0002 with the name; the room gets the empty
        // TLVs 0x0001 and 0x0006. TLV 0x0005 always carries the message.
        if( whispered )
        {
            // If we're targeting a user, indicate target
            outTlv.addTlv(CHAT_TLV_WHISPER_TO_USER, who);
        }
        else
        {
            // If we're targeting a room, add room-specific TLVs
            outTlv.addTlv(CHAT_TLV_CHAT_TO_ROOM);
            outTlv.addTlv(CHAT_TLV_REQUEST_REFLECTION);
        }
        // add message
        outTlv.addTlv(CHAT_TLV_DATA, message);
        // If this is an auto-response, add appropriate flag
        if( autoResponse )
        {
            outTlv.addTlv(CHAT_TLV_AUTO_RESPONSE);
        }
        // An offline room (debug.chatnoserver) has no socket, so nothing is sent.
        if( !(sockobj instanceof FLAPSock) )
        {
            return;
        }
        // The message goes out on the room's own socket, with the cookie wrapped as a
        // SnacIcbmCookie and the channel unchanged.
        ChatHandler handler = (ChatHandler)dispatcher.getHandler(CHAT_SNAC_GROUP);
        Log.log(MODULE, Log.DEBUG, "sendMessage: sending message");
        handler.channelMsgTohost((FLAPSock)sockobj, this, callback, 
            new SnacIcbmCookie(cookie), channel, outTlv);
    }

    public void sendPayloadError(Object sockobj, String who, int channel, byte[] cookie, String errorData)
    {
        // errorData must be non-null because it is encoded with getBytes; the receiving side
        // decodes it with new String in chatClientErr.
        CallbackData callback = new CallbackData(who, true, false, CHAT_SNAC_GROUP, SNAC_CHAT_CLIENT_ERR, 
            "tell "+who+" we don't understand his data.", null);
        ((ChatHandler)dispatcher.getHandler(CHAT_SNAC_GROUP)).clientErr((FLAPSock)sockobj, 
            this, callback, new SnacIcbmCookie(cookie), 
            channel, Nickname.snacNickname(who), CHAT_CLIENT_ERR_BUSTED_CHAT_PAYLOAD, errorData.getBytes());
    }

    public void sendChannelError(Object sockobj, String who, int channel, byte[] cookie, byte[] suberrorData)
    {
        // The hex or "null" text is used only in the callback description; suberrorData itself
        // goes out unchanged, null included.
        String rawData = null;
        if( suberrorData == null )
        {
            rawData = "null";
        }
        else
        {
            rawData = JUtil.bytesToHexString(suberrorData);
        }
        CallbackData callback = new CallbackData(who, true, false, CHAT_SNAC_GROUP, SNAC_CHAT_CLIENT_ERR, 
            "tell "+who+" channel-specific error for channel "+channel+
            ". Optional info is "+rawData, null);
        ((ChatHandler)dispatcher.getHandler(CHAT_SNAC_GROUP)).clientErr((FLAPSock)sockobj,
            this, callback, new SnacIcbmCookie(cookie), channel, 
            Nickname.snacNickname(who), CHAT_CLIENT_ERR_CHANNEL_SPECIFIC_ERROR, suberrorData);
    }

    /**
     * Sign-off is sent only while the socket can still send data, but the socket is always closed.
     * The room, an offline one too, is always dropped from chatRooms. A null argument does nothing.
     */
    public void shutdown(Object sockobj)
    {
        if( sockobj instanceof FLAPSock )
        {
            FLAPSock sock = (FLAPSock)sockobj;
            if( sock.okToSendData() )
            {
                sock.sendSignOff(null);
            }
            sock.close();
            sock = null;
        }
        // Vector.removeElement drops only the first equal entry, so one offline room entry is
        // removed per call.
        chatRooms.removeElement(sockobj);
    }

    /*
        Service interface
    */

    public int serviceServiceResponse(FLAPSock sock, Object o, ReqID reqid,
        int family, TLV responseTlv /* service_service_response */)
    {
        // This service callback and the ones below that return 0 take no action; only
        // serviceHostOnline and serviceNoop return nonzero.
        return 0;
    }

    public int serviceHostOnline(FLAPSock sock, Object o, ReqID reqid, int family, 
        int[] families /* service_host_online */)
    {
        // Both conditions must hold: the socket is not already a room and compareGroups gives a
        // positive result against getFamilies. Any other host announcement returns 0.
        if( notAChatRoom(sock) && compareGroups(families, getFamilies()) > 0 )
        {
            // add it to the list of chat rooms
            chatRooms.addElement(sock);

            // connect to the chat room
            chatTool.connect(sock);

            // send client online
            Log.log(MODULE, Log.DEBUG, MODULE+"serviceHostOnline: sending client online.");
            ((ServiceHandler)dispatcher.getHandler(SERVICE_SNAC_GROUP)).clientOnline(
                sock, this, null, getFamilyVersions() );

            // enable the chat tool
            chatTool.setEnabled(sock, true);

            // The tool is connected before clientOnline is sent and enabled only after it, and the
            // host announcement counts as handled.
            return 1;
        }
        return 0;
    }

    public int serviceRateParamsReply(FLAPSock sock, Object o, ReqID reqid, int family,
        int widthGiven, Vector rateClasses, Vector rateGroups /* service_rate_mp_reply */)
    {
        return 0;
    }

    public int serviceRateParamChange(FLAPSock sock, Object o, ReqID reqid, int family,
        int rateChangeMessage, Vector rateChange /* service_rate_change */)
    {
        return 0;
    }

    public int servicePause(FLAPSock sock, Object o, ReqID reqid, int family,
        int[] families /* service_pause */)
    {
        return 0;
    }

    public int serviceResume(FLAPSock sock, Object o, ReqID reqid, int family,
        int[] families /* service_resume */)
    {
        return 0;
    }

    public int serviceNickInfoUpdate(FLAPSock sock, Object o, ReqID reqid,
        int type, SnacNicknameWinfo winfo /* service_nick_info_update */ )
    {
        return 0;
    }

    public int serviceEvilNotification(FLAPSock sock, Object o, ReqID reqid, int family,
        int level, Vector other /* service_evil_notification */)
    {
        return 0;
    }

    public int serviceMigrateGroups(FLAPSock sock, Object o, ReqID reqid, int family,
        int flags, int[] families /* service_migrate_groups */, TLV listTlv)
    {
        return 0;
    }

    public int serviceMotd(FLAPSock sock, Object o, ReqID reqid, int id, 
        int subid, TLV messageTlv /* service_motd */)
    {
        return 0;
    }

    public int serviceWellKnownUrls(FLAPSock sock, Object o, ReqID reqid,
        int context, TLV urlTlv /* service_well_known_urls */)
    {
        return 0;
    }

    /**
     * Unlike the other service callbacks, a no-op returns 1 and so counts as handled.
     */
    public int serviceNoop(FLAPSock sock, Object data, ReqID id, int family)
    {
        // toss it
        return 1;
    }
}

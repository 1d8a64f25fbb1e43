/*
 * Encodes and queues the client-side chat navigation requests for SNAC family 0x000d, and decodes
 * the server's replies in that family. Each request method fills an OutputBuffer with its payload
 * and hands it to the dispatcher with family 0x000d and its own subtype (0x0002 to 0x0008),
 * passing the listener and arg along with it. Incoming SNACs reach decodeSNAC, which sends subtype
 * 0x0001 to the inherited error decoder and subtype 0x0009 to decodeNavInfo. A failed write closes
 * the socket with SENT_BAD_SNAC, and a failed read or an unknown subtype closes it with
 * RECEIVED_BAD_SNAC.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class ChatNavHandler extends SnacHandler {
    private static final String MODULE = "SNAC";
 
    public ChatNavHandler(DispatcherListener disp) {
	this.dispatcher = disp;
	// The handler is registered with the dispatcher under family 0x000d and subtype 0x0001, so it
	// must be built before any chat navigation traffic arrives.
	disp.registerSNACHandler(0x000d, 0x0001, this);
    }

    public void requestChatRights
    (FLAPSock sock, ChatNavListener lsnr, Object arg)
    {
	Log.log(MODULE, Log.DB1, "writing chatNavRequestChatRights SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    // Nothing is written to the buffer first, so the rights request goes out with no payload.
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0002, null, 
				   buf.bytes());
	} catch (IOException e) {
	    // Write failures close with SENT_BAD_SNAC. The decoders use RECEIVED_BAD_SNAC for read
	    // failures.
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestChatRights "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    public void requestExchangeInfo
    (FLAPSock sock, ChatNavListener lsnr, Object arg, int exchange) 
    {
	Log.log(MODULE, Log.DB1, "writing chatNavRequestExchangeInfo SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    // The exchange number goes out as a 2-byte short, so only its low 16 bits reach the
	    // server.
	    buf.writeShort(exchange);
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0003, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestExchangeInfo "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    public void requestRoomInfo
    (FLAPSock sock, ChatNavListener lsnr, Object arg, 
     Vector reqdetails) 
    {
	Log.log(MODULE, Log.DB1, "writing chatNavRequestRoomInfo SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    // Each element must be a ChatRoomIDWDetail, or the cast fails. The records are written
	    // back to back in vector order, and an empty vector sends an empty payload.
	    for (int i=0; i<reqdetails.size(); i++) {
		((ChatRoomIDWDetail)reqdetails.elementAt(i)).write(buf);
	    }

	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0004, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestRoomInfo "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    public void requestMoreRoomInfo
    (FLAPSock sock, ChatNavListener lsnr, Object arg, byte[] roominfo) 
    {
	Log.log(MODULE, Log.DB1, "writing chatNavRequestMoreRoomInfo SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    if (roominfo.length < 0) {
		throw new IOException("write underflow");
	    } else if (roominfo.length > 8192) {
		throw new IOException("write overflow");
	    }
	    buf.write(roominfo, 0, roominfo.length);
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0005, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestMoreRoomInfo "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    public void requestOccupantList
    (FLAPSock sock, ChatNavListener lsnr, Object arg, ChatRoomID roomid) 
    {
	Log.log(MODULE, Log.DB1, "writing chatNavRequestOccupantList SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    // OutputBuffer is passed where ChatRoomID.write expects a DataOutputStream, so the room ID
	    // is serialized straight into the payload.
	    roomid.write(buf);
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0006, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestOccupantList "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    public void searchForRoom
    (FLAPSock sock, ChatNavListener lsnr, Object arg, int exchange, 
     TLV tlvblock)
    {
	Log.log(MODULE, Log.DB1, "writing chatNavSearchForRoom SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    buf.writeShort(exchange);
	    // The TLVs follow the 2-byte exchange number in index order. Each element must be a
	    // SnacTlv.
	    for (int i=0; i < tlvblock.size(); i++) {
		((SnacTlv)tlvblock.elementAt(i)).write(buf);
	    }
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0007, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavSearchForRoom "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    public void createRoom
    (FLAPSock sock, ChatNavListener lsnr, Object arg, ChatRoomDesc desc)
    {
	Log.log(MODULE, Log.DB1, "writing chatNavCreateRoom SNAC");
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    desc.write(buf);
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0008, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavCreateRoom "+e.getMessage(), e);
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    private void decodeNavInfo
    (FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener lsnr, 
     Object arg, Vector multiple_reply) 
	throws IOException
    {
	Log.log(MODULE, Log.DB1, "got chatNavNavInfo SNAC");
	ChatNavListener l = (ChatNavListener)lsnr;
	try {
	    TLV tlvblock = new TLV();
	    // TLVs are parsed until the stream reports no bytes left. With an empty body the block is
	    // empty, but the listeners are still called.
	    while (in.available() > 0) {
		tlvblock.addElement(new SnacTlv(in));
	    }
	    // The handled state starts fresh for each SNAC. Each listener's return value is folded
	    // into it, and proceed() decides whether later listeners still run.
	    int hs = initHandledState();
	    if (l != null) {
		hs = updateHandledState
		    (hs, l.chatNavNavInfo(sock, arg, hdr.reqID, hs, tlvblock));
	    }
	    for (int i=0; multiple_reply != null && 
		     i<multiple_reply.size(); i++)
	    {
		// Once a listener's result makes proceed() false, no further listener in multiple_reply
		// sees this reply.
		if (!proceed(hs)) {
		    break;
		}
		ChatNavListener l2 = (ChatNavListener)multiple_reply.elementAt(i);
		// The primary listener is skipped here because it was already called above, so it is not
		// notified twice.
		if (l2 != l) {
		    hs = updateHandledState(hs, 
					    l2.chatNavNavInfo(sock, arg, 
							      hdr.reqID, hs, 
							      tlvblock));
		}
	    }		
	} catch (IOException e) {
	    // A parse failure does not propagate. It closes the socket with RECEIVED_BAD_SNAC.
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavNavInfo "+e.getMessage(), e);
	    sock.close("problems reading from server",
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
	}
    }

    public void decodeSNAC
    (FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener lsnr, 
     Object arg, Vector multiple_reply) 
	throws IOException
    {
	// Any other subtype is logged and the connection closed with RECEIVED_BAD_SNAC.
	if (hdr.subtype == 0x0001) {
	    // decodeSnacError is inherited from SnacHandler and receives the same listener arguments
	    // as the nav info path.
	    decodeSnacError(sock, hdr, in, lsnr, arg, multiple_reply);
	} else if (hdr.subtype == 0x0009) {
	    decodeNavInfo(sock, hdr, in, lsnr, arg, multiple_reply);
	} else {
	    ErrorMgr.warn("ChatNav", " got unrecognized SNAC "+hdr+ 
			  " ignoring");
	    sock.close("server sending bad data",
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
	}	    
    }

}

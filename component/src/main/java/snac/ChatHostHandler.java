/*
 * Handles the host side of the same chat SNAC family, mirroring ChatHandler. decodeSNAC routes
 * incoming subtypes 1, 5, 7 and 9 to decoders that notify ChatHostListener objects. Public methods
 * encode outgoing subtypes 2, 3, 4, 6, 8 and 9 and pass them to the dispatcher's queueOutput. Each
 * subtype's byte layout matches its counterpart in ChatHandler, so a body written by one class
 * parses in the other. Read and write IOExceptions are logged and close the socket rather than
 * propagating.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class ChatHostHandler extends SnacHandler {
    /**
     * Same module tag as ChatHandler, so log output from both sides of the family shares one name.
     */
    private static final String MODULE = "SNAC";

    /**
     * Registers under the same (0x0e, 0x01) key as ChatHandler after setting the inherited
     * dispatcher field.
     */
    public ChatHostHandler(DispatcherListener dispatcher) {
	this.dispatcher = dispatcher;
	dispatcher.registerSNACHandler(0x0e, 0x01, this);
    }

    /**
     * Builds subtype 2 from a single ChatRoomDesc; its own write method defines the body that
     * ChatHandler reads back through the ChatRoomDesc stream constructor.
     */
    public void roomInfoUpdate(FLAPSock sock,
			       ChatHostListener listener,
			       Object closure,
			       ChatRoomDesc roominfo)
    {
	Log.log(MODULE, Log.DB1, "writing chatRoomInfoUpdate SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try {
	    roominfo.write(data);
	    dispatcher.queueOutput(sock, listener, closure, 
				   0x0e, 2, 
				   null, data.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Chat", "got IOException in chatRoomInfoUpdate "+e.getMessage(), e);
	    sock.close("problems writing to server", 
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
	}
    }

    /**
     * Writes subtype 3 as SnacNicknameWinfo entries back to back with no count, so the receiver
     * finds the end by running out of bytes. An empty vector queues an empty body, and an element
     * of another type raises ClassCastException, which the IOException catch does not handle.
     */
    public void usersJoined(FLAPSock sock,
			    ChatHostListener listener,
			    Object closure, 
			    Vector users)
    {
	Log.log(MODULE, Log.DB1, "writing chatUsersJoined SNAC");
	OutputBuffer data = new OutputBuffer(100);

        try {
	    for (int i = 0; i < users.size(); i++) {
		((SnacNicknameWinfo) users.elementAt(i)).write(data);
	    }
	    dispatcher.queueOutput(sock, listener, closure,
				   0x0e, 3, 
				   null, data.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Chat", "got IOException in chatUsersJoined "+e.getMessage(), e);
	    sock.close("problems writing to server",
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
        }
    }

    /**
     * Subtype 4, with the same layout and failure behaviour as usersJoined.
     */
    public void usersLeft(FLAPSock sock,
			  ChatHostListener listener,
			  Object closure,
			  Vector users)
    {
	Log.log(MODULE, Log.DB1, "writing chatUsersLeft SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try {
	    for (int i = 0; i < users.size(); i++) {
		((SnacNicknameWinfo) users.elementAt(i)).write(data);
	    }
	    dispatcher.queueOutput(sock, listener, closure,
				   0x0e, 4, 
				   null, data.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("Chat", "got IOException in chatUsersLeft "+e.getMessage(), e);
	    sock.close("problems writing to server",
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
	}
    }

    /**
     * Handles subtype 5: a cookie, an unsigned channel, then TLVs until the stream is empty.
     * Parsing finishes before any listener is called, so a truncated body closes the socket
     * without a partial delivery.
     */
    private void decodeChannelMsgTohost(FLAPSock sock, SNACHeader snac,
					DataInputStream data,
					Listener primaryListener,
					Object closure,
					Vector sendCopiesTo)
	throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatChannelMsgTohost SNAC");
	ChatHostListener primary = (ChatHostListener) primaryListener;

	try {
	    SnacIcbmCookie idcookie = new SnacIcbmCookie(data);
	    int channel = data.readUnsignedShort();

	    TLV tlv = new TLV();
	    while (data.available() > 0) {
		tlv.addElement(new SnacTlv(data));
	    }
	    
	    // The running status begins at initHandledState and absorbs each listener's return through
	    // updateHandledState; each later listener receives the combined value.
	    int status = initHandledState();
	    if(primary != null)
 		status 
		    = updateHandledState(status,
					 primary.chatChannelMsgTohost(sock, 
								      closure,
								      snac.reqID, 
								      status, 
								      idcookie, 
								      channel, 
								      tlv));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++) {
		// Evaluated only for followers, after the primary has run, so a status that proceed
		// rejects cuts off the rest of sendCopiesTo.
		if (!proceed(status))
		    break;
		
		ChatHostListener follower = (ChatHostListener) sendCopiesTo.elementAt(i);
		
		// Reference comparison keeps the primary from being notified twice when it also sits in
		// sendCopiesTo.
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatChannelMsgTohost(sock, 
									      closure,
									      snac.reqID, 
									      status, 
									      idcookie,
									      channel, 
									      tlv));
	    }
	} catch (IOException e) {
	    ErrorMgr.warn("Chat", "got IOException in chatChannelMsgTohost "+e.getMessage(), e);
	    // A read failure closes with RECEIVED_BAD_SNAC and returns without rethrowing.
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
	}
    }

    /**
     * Builds subtype 6 in the layout ChatHandler's decodeChannelMsgToclient expects: the cookie,
     * the channel as a short, then the TLVs in vector order.
     */
    public void channelMsgToclient(FLAPSock sock,
				   ChatHostListener listener,
				   Object closure,
				   SnacIcbmCookie cookie,
				   int channel,
				   TLV tlv)
    {
	Log.log(MODULE, Log.DB1, "writing chatChannelMsgToclient SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try {
	    cookie.write(data);
	    data.writeShort(channel);
	    for (int i=0;i < tlv.size();i++)
	    {
		((SnacTlv) tlv.elementAt(i)).write(data);
	    }

	    dispatcher.queueOutput(sock, listener, closure, 
				   0x0e, 6, 
				   null, data.bytes());
	}
        catch (IOException e)
        {
	    ErrorMgr.warn("Chat", "got IOException in chatChannelMsgToclient "+e.getMessage(), e);
	    sock.close("problems writing to server", 
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
        }
    }

    /**
     * Handles subtype 7: sendMode, a SnacNickname destination and anonymous are read in the order
     * evilRequest writes them, followed by zero or more TLVs.
     */
    private void decodeEvilRequest(FLAPSock sock, SNACHeader snac,
				   DataInputStream data,
				   Listener primaryListener,
				   Object closure,
				   Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatEvilRequest SNAC");
	ChatHostListener primary = (ChatHostListener) primaryListener;

	try {
	    int sendMode = data.readUnsignedShort();
	    SnacNickname destination = new SnacNickname(data);
	    int anonymous = data.readUnsignedShort();

	    TLV tlv = new TLV();
	    while (data.available() > 0) {
		tlv.addElement(new SnacTlv(data));
	    }
	    
	    int status = initHandledState();
	    if(primary != null)
 		status 
		    = updateHandledState(status,
					 primary.chatEvilRequest(sock, 
								 closure,
								 snac.reqID, 
								 status, 
								 sendMode, 
								 destination, 
								 anonymous, 
								 tlv));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++) {
		if (!proceed(status))
		    break;
		
		ChatHostListener follower = (ChatHostListener) sendCopiesTo.elementAt(i);
		
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatEvilRequest(sock, 
									 closure,
									 snac.reqID, 
									 status, 
									 sendMode, 
									 destination, 
									 anonymous, 
									 tlv));
	    }
	} 
	catch (IOException e)
	{
	    ErrorMgr.warn("Chat", "got IOException in chatEvilRequest "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
	}
    }

    /**
     * Builds subtype 8 as exactly two shorts, four bytes in all, the fixed body that ChatHandler's
     * decodeEvilReply reads.
     */
    public void evilReply(FLAPSock sock,
			  ChatHostListener listener,
			  Object closure,
			  int newEvil,
			  int evilDeltaApplied)
    {
	Log.log(MODULE, Log.DB1, "writing chatEvilReply SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try {
	    data.writeShort(newEvil);
	    data.writeShort(evilDeltaApplied);

	    dispatcher.queueOutput(sock, listener, closure, 
				   0x0e, 8, 
				   null, data.bytes());
	}
        catch (IOException e)
        {
	    ErrorMgr.warn("Chat", "got IOException in chatEvilReply "+e.getMessage(), e);
	    sock.close("problems writing to server", 
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
        }
    }

    /**
     * Same encoding and 8192-byte record cap as ChatHandler.clientErr: a 100-byte record adds 100
     * bytes after the reason, while an oversized record closes the socket with SENT_BAD_SNAC and
     * queues nothing.
     */
    public void clientErr(FLAPSock sock,
			  ChatHostListener listener,
			  Object closure,
			  SnacIcbmCookie cookie,
			  int channel,
			  SnacNickname senderNN,
			  int reason,
			  byte[] record)
    {
	Log.log(MODULE, Log.DB1, "writing chatClientErr SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try
	{
	    cookie.write(data);
	    data.writeShort(channel);
	    senderNN.write(data);
	    data.writeShort(reason);

	    if (record.length < 0)
		throw new IOException("write underflow");
	    else if (record.length > 8192)
		throw new IOException("write overflow");

	    data.write(record, 0, record.length);

	    dispatcher.queueOutput(sock, listener, closure, 
				   0x0e, 9, 
				   null, data.bytes());

	}
        catch (IOException e)
        {
	    ErrorMgr.warn("Chat", "got IOException in chatClientErr "+e.getMessage(), e);
	    sock.close("problems writing to server", 
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
        }
    }

    /**
     * Handles subtype 9: the record is whatever follows the reason field, with its length taken
     * from available() because none is sent.
     */
    private void decodeClientErr(FLAPSock sock, SNACHeader snac,
				 DataInputStream data,
				 Listener primaryListener,
				 Object closure,
				 Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatClientErr SNAC");
	ChatHostListener primary = (ChatHostListener) primaryListener;

	try {
	    SnacIcbmCookie idcookie = new SnacIcbmCookie(data);
	    int channel = data.readUnsignedShort();
	    SnacNickname senderNN = new SnacNickname(data);

	    int reason = data.readUnsignedShort();

	    // the rest of the SNAC is the raw error record
	    int recordSize = data.available();
	    // Remainders over 8192 bytes abort with "read overflow" before any listener is called,
	    // matching the limit clientErr enforces when sending.
	    if (recordSize > 8192)
		throw new IOException("read overflow");
	    else if (recordSize < 0)
		throw new IOException("read underflow");
	    // An empty remainder produces a zero-length array and skips the read, so listeners never
	    // get a null record.
	    byte[] record = new byte[recordSize];
	    if (recordSize > 0)
		data.read(record, 0, recordSize);
	    
	    int status = initHandledState();
	    if(primary != null)
 		status 
		    = updateHandledState(status,
					 primary.chatClientErr(sock, 
							       closure,
							       snac.reqID, 
							       status, 
							       idcookie, 
							       channel, 
							       senderNN, 
							       reason, 
							       record));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		if (!proceed(status))
		    break;
		
		ChatHostListener follower = (ChatHostListener) sendCopiesTo.elementAt(i);
		
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatClientErr(sock, 
								       closure,
								       snac.reqID, 
								       status, 
								       idcookie, 
								       channel, 
								       senderNN, 
								       reason, 
								       record));
	    }
	} 
	catch (IOException e)
	{
	    ErrorMgr.warn("Chat", "got IOException in chatClientErr "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
	}
    }
	
    /**
     * decodes chat SNACs we are likely to receive from host and calls the 
     * appropriate listeners, if any.
     */
    public void decodeSNAC(FLAPSock sock, SNACHeader snac, 
			   DataInputStream data,
			   Listener primaryListener,
			   Object closure, Vector sendCopiesTo)
    throws IOException
    {
	// Only subtypes 1, 5, 7 and 9 are decoded here; 2, 3, 4, 6 and 8, which this class sends, are
	// treated like any unknown value.
	if (snac.subtype == 1)
	    decodeSnacError(sock, snac, data, primaryListener,
			    closure, sendCopiesTo);
	else if (snac.subtype == 5)
	    decodeChannelMsgTohost(sock, snac, data, primaryListener,
				   closure, sendCopiesTo);
	else if (snac.subtype == 7)
	    decodeEvilRequest(sock, snac, data, primaryListener,
			      closure, sendCopiesTo);
	else if (snac.subtype == 9)
	    decodeClientErr(sock, snac, data, primaryListener,
			    closure, sendCopiesTo);
	else {
	    // Unknown subtypes notify no listener; the connection is closed with RECEIVED_BAD_SNAC
	    // after the warning.
	    ErrorMgr.warn("Chat", " got unrecognized SNAC "+snac+" ignoring");
	    sock.close("server sending bad data", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);				
	}
    }
}

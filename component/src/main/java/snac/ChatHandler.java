/*
 * Handles the client side of a chat SNAC family. decodeSNAC routes incoming subtypes 1, 2, 3, 4,
 * 6, 8 and 9 to private decoders. Public methods encode outgoing subtypes 5, 7 and 9 into an
 * OutputBuffer and hand them to the dispatcher's queueOutput. Each decoder parses the whole body
 * first, then calls the primary ChatListener and then the other listeners in sendCopiesTo,
 * carrying one status value through initHandledState, updateHandledState and proceed. Any
 * IOException on a read or a write is logged through ErrorMgr and closes the socket instead of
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

public class ChatHandler extends SnacHandler {
    /**
     * Module tag passed to every Log.log call so this handler's debug lines are grouped under one
     * name; ChatHostHandler uses the same value.
     */
    private static final String MODULE = "SNAC";

    /**
     * Sets the inherited dispatcher field before registering, so the field is already set once the
     * dispatcher holds this handler; registration is keyed by the pair (0x0e, 0x01).
     */
    public ChatHandler(DispatcherListener dispatcher) {
	this.dispatcher = dispatcher;
	dispatcher.registerSNACHandler(0x0e, 0x01, this);
    }

    /**
     * Handles subtype 2: the whole body is parsed as one ChatRoomDesc, and that same object is
     * passed to every listener, so a listener that changes it changes what later listeners see.
     */
    private void decodeRoomInfoUpdate(FLAPSock sock, SNACHeader snac,
				      DataInputStream data,
				      Listener primaryListener,
				      Object closure,
				      Vector sendCopiesTo)
	throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatRoomInfoUpdate SNAC");
	// A listener of another type makes this cast throw ClassCastException, which the IOException
	// catch below does not handle; a null primary passes the cast and is simply skipped.
	ChatListener primary = (ChatListener) primaryListener;

    	try {
    	    // Parsing completes before any listener is called, so a malformed body closes the
    	    // socket without delivering a partial event.
    	    ChatRoomDesc room = new ChatRoomDesc(data);

	    // status starts from initHandledState and is replaced by each listener's answer folded in
	    // through updateHandledState, so each later listener receives the running value as its
	    // status argument.
	    int status = initHandledState();
	    if(primary != null)
		status = updateHandledState(status,
					    primary.chatRoomInfoUpdate(sock,
								       closure,
								       snac.reqID, status, room));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		// Checked before each follower, but only after the primary has had its turn, so a status
		// that proceed rejects stops delivery to the rest of the list while the primary is always
		// called when present.
		if (!proceed(status))
		    break;

		ChatListener follower = (ChatListener) sendCopiesTo.elementAt(i);

		// Identity comparison skips the primary if it also appears in sendCopiesTo, so it is not
		// called twice; any other entry listed more than once is called once per listing.
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatRoomInfoUpdate(sock, 
									    closure,
									    snac.reqID, 
									    status, 
									    room));
	    }
	} 
	catch (IOException e)
	{
	    // A read failure closes with RECEIVED_BAD_SNAC and is not rethrown, so the caller
	    // sees a normal return.
	    ErrorMgr.warn("Chat", "got IOException in chatRoomInfoUpdate "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
	}
    }

    /**
     * Handles subtype 3: the body is a run of SnacNicknameWinfo entries with no count in front,
     * read until available() reports zero, so every byte left in the stream is taken as entries.
     * An empty body gives an empty vector, and listeners are still notified.
     */
    private void decodeUsersJoined(FLAPSock sock, SNACHeader snac,
				   DataInputStream data,
				   Listener primaryListener,
				   Object closure,
				   Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatUsersJoined SNAC");
	ChatListener primary = (ChatListener) primaryListener;

    	try {
    	    Vector users = new Vector();

	    while (data.available() > 0)
	    {
		users.addElement(new SnacNicknameWinfo(data));
	    }

	    int status = initHandledState();
	    if(primary != null)
 		status = updateHandledState(status,
					    primary.chatUsersJoined(sock, 
								    closure,
								    snac.reqID, 
								    status, 
								    users));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		if (!proceed(status))
		    break;

		ChatListener follower = (ChatListener) sendCopiesTo.elementAt(i);

		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatUsersJoined(sock, 
									 closure,
									 snac.reqID, 
									 status, 
									 users));
	    }
	} 
	catch (IOException e)
	{
	    ErrorMgr.warn("Chat", "got IOException in chatUsersJoined "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
        }
    }

    /**
     * Handles subtype 4 with the same layout, listener order and error handling as
     * decodeUsersJoined, calling chatUsersLeft instead.
     */
    private void decodeUsersLeft(FLAPSock sock, SNACHeader snac,
				 DataInputStream data,
				 Listener primaryListener,
				 Object closure,
				 Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatUsersLeft SNAC");
	ChatListener primary = (ChatListener) primaryListener;

    	try {
    	    Vector users = new Vector();

	    while (data.available() > 0)
	    {
		users.addElement(new SnacNicknameWinfo(data));
	    }

	    int status = initHandledState();
	    if(primary != null)
 		status = updateHandledState(status,
					    primary.chatUsersLeft(sock, 
								  closure,
								  snac.reqID, 
								  status, 
								  users));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		if (!proceed(status))
		    break;

		ChatListener follower = (ChatListener) sendCopiesTo.elementAt(i);

		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatUsersLeft(sock, 
								       closure,
								       snac.reqID, 
								       status, 
								       users));
	    }
	} 
	catch (IOException e)
	{
	    ErrorMgr.warn("Chat", "got IOException in chatUsersLeft "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
        }
    }

    /**
     * Builds subtype 5: the cookie, then the channel as a short, then each SnacTlv in vector order
     * with no count, which is why the receiving decoder reads TLVs until the body runs out.
     */
    public void channelMsgTohost(FLAPSock sock,
				 ChatListener listener,
				 Object closure,
				 SnacIcbmCookie cookie,
				 int channel,
				 TLV tlv)
    {
	Log.log(MODULE, Log.DB1, "writing chatChannelMsgTohost SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try
	{
	    cookie.write(data);
	    data.writeShort(channel);
	    for (int i=0;i < tlv.size();i++)
	    {
		((SnacTlv) tlv.elementAt(i)).write(data);
	    }

	    // queueOutput is the last step in the try, so a write failure partway through leaves
	    // nothing queued.
	    dispatcher.queueOutput(sock, listener, closure, 
				   0x0e, 5, 
				   null, data.bytes());
	}
        catch (IOException e)
        {
	    ErrorMgr.warn("Chat", "got IOException in chatChannelMsgTohost "+e.getMessage(), e);
	    // Write failures close with SENT_BAD_SNAC, while the decoders use RECEIVED_BAD_SNAC.
	    sock.close("problems writing to server", 
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
        }
    }

    /**
     * Handles subtype 6, laid out as channelMsgTohost writes it: an ICBM cookie, an unsigned
     * 16-bit channel (0 to 65535), then SnacTlv records until the stream is empty.
     */
    private void decodeChannelMsgToclient(FLAPSock sock, SNACHeader snac,
					  DataInputStream data,
					  Listener primaryListener,
					  Object closure,
					  Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatChannelMsgToclient SNAC");
	ChatListener primary = (ChatListener) primaryListener;

	try {
	    SnacIcbmCookie idcookie = new SnacIcbmCookie(data);
	    int channel = data.readUnsignedShort();
	    TLV tlv = new TLV();
	    while (data.available() > 0)
	    {
		tlv.addElement(new SnacTlv(data));
	    }
	    
	    int status = initHandledState();
	    if(primary != null)
 		status = updateHandledState(status,
					    primary.chatChannelMsgToclient(sock, 
									   closure,
									   snac.reqID, 
									   status, 
									   idcookie, channel, tlv));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		if (!proceed(status))
		    break;
		
		ChatListener follower = (ChatListener) sendCopiesTo.elementAt(i);
		
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatChannelMsgToclient(sock, 
										closure,
									    snac.reqID, 
										status, 
										idcookie, channel, tlv));
	    }
	} 
	catch (IOException e)
	{
	    ErrorMgr.warn("Chat", "got IOException in chatChannelMsgToclient "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
	}
    }

    /**
     * Builds subtype 7 as sendMode, the destination nickname, anonymous and then the TLVs, in the
     * same order that ChatHostHandler.decodeEvilRequest reads them back.
     */
    public void evilRequest(FLAPSock sock,
			    ChatListener listener,
			    Object closure,
			    int sendMode,
			    SnacNickname destination,
			    int anonymous,
			    TLV tlv)
    {
	Log.log(MODULE, Log.DB1, "writing chatEvilRequest SNAC");
	OutputBuffer data = new OutputBuffer(100);

	try
	{
	    data.writeShort(sendMode);
	    destination.write(data);
	    data.writeShort(anonymous);
	    for (int i=0;i < tlv.size();i++)
	    {
		((SnacTlv) tlv.elementAt(i)).write(data);
	    }

	    dispatcher.queueOutput(sock, listener, closure, 
				   0x0e, 7, 
				   null, data.bytes());
	}
        catch (IOException e)
        {
	    ErrorMgr.warn("Chat", "got IOException in chatEvilRequest "+e.getMessage(), e);
	    sock.close("problems writing to server", 
		       SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	    return;
        }
    }

    /**
     * Handles subtype 8, a fixed four-byte body of two unsigned shorts; any bytes beyond those
     * four are never read.
     */
    private void decodeEvilReply(FLAPSock sock, SNACHeader snac,
				 DataInputStream data,
				 Listener primaryListener,
				 Object closure,
				 Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatEvilReply SNAC");
	ChatListener primary = (ChatListener) primaryListener;

	try {
	    int newEvil = data.readUnsignedShort();
	    int evilDeltaApplied = data.readUnsignedShort();
	    
	    int status = initHandledState();
	    if(primary != null)
 		status = updateHandledState(status,
					    primary.chatEvilReply(sock, 
								  closure,
							          snac.reqID, 
								  status, 
								  newEvil, evilDeltaApplied));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		if (!proceed(status))
		    break;
		
		ChatListener follower = (ChatListener) sendCopiesTo.elementAt(i);
		
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatEvilReply(sock, 
								       closure,
									    snac.reqID, 
								       status, 
								       newEvil, evilDeltaApplied));
	    }
	} 
	catch (IOException e)
	{
	    ErrorMgr.warn("Chat", "got IOException in chatEvilReply "+e.getMessage(), e);
	    sock.close("problems reading from server", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);	    
	    return;
	}
    }

    /**
     * Builds subtype 9 from the cookie, channel, sender nickname, reason and a raw record. The
     * record is capped at 8192 bytes: an 8192-byte record is queued, while 8193 bytes raise "write
     * overflow", which the catch turns into a socket close with SENT_BAD_SNAC, and nothing is
     * queued.
     */
    public void clientErr(FLAPSock sock,
			  ChatListener listener,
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
     * Handles subtype 9, the layout clientErr writes: the record's length is not sent but taken as
     * whatever remains after the reason field.
     */
    private void decodeClientErr(FLAPSock sock, SNACHeader snac,
				 DataInputStream data,
				 Listener primaryListener,
				 Object closure,
				 Vector sendCopiesTo)
    throws IOException 
    {
	Log.log(MODULE, Log.DB1, "got chatClientErr SNAC");
	ChatListener primary = (ChatListener) primaryListener;

	try {
	    SnacIcbmCookie idcookie = new SnacIcbmCookie(data);
	    int channel = data.readUnsignedShort();
	    SnacNickname senderNN = new SnacNickname(data);

	    int reason = data.readUnsignedShort();

	    // the rest of the SNAC is the raw error record
	    int recordSize = data.available();
	    // Applies the same 8192-byte ceiling as the send side; a body that leaves 9000 bytes after
	    // the reason fails with "read overflow" and closes the socket before any listener runs.
	    if (recordSize > 8192)
		throw new IOException("read overflow");
	    else if (recordSize < 0)
		throw new IOException("read underflow");
	    // A zero-byte remainder still yields a non-null empty array and skips the read, so
	    // listeners receive an empty record rather than null.
	    byte[] record = new byte[recordSize];
	    if (recordSize > 0)
		data.read(record, 0, recordSize);
	    
	    int status = initHandledState();
	    if(primary != null)
 		status = updateHandledState(status,
					    primary.chatClientErr(sock, 
								  closure,
								  snac.reqID, 
								  status, 
								  idcookie, 
								  channel, 
								  senderNN, 
								  reason, record));
	    
	    /*
	     * process rest of listeners (except a potential repeat
	     * listener).
	     */
	    for (int i=0;sendCopiesTo != null && i < sendCopiesTo.size();i++)
	    {
		if (!proceed(status))
		    break;
		
		ChatListener follower = (ChatListener) sendCopiesTo.elementAt(i);
		
		if(follower != primary)
		    status = updateHandledState(status,
						follower.chatClientErr(sock, 
								       closure,
								       snac.reqID, 
								       status, 
								       idcookie, channel, senderNN, reason, record));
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
     * decodes chat client SNACs we are likely to receive from the
     * server and calls the appropriate listeners, if any.
     */
    public void decodeSNAC(FLAPSock sock, SNACHeader snac, 
			   DataInputStream data,
			   Listener primaryListener,
			   Object closure, Vector sendCopiesTo)
    throws IOException
    {
	// Subtype 1 goes to the inherited decodeSnacError, and 2, 3, 4, 6, 8 and 9 go to this class's
	// decoders; 5 and 7, which this class only sends, fall to the final branch like any other
	// value.
	if (snac.subtype == 1)
	    decodeSnacError(sock, snac, data, primaryListener,
			    closure, sendCopiesTo);
	else if (snac.subtype == 2)
	    decodeRoomInfoUpdate(sock, snac, data, primaryListener,
				 closure, sendCopiesTo);
	else if (snac.subtype == 3)
	    decodeUsersJoined(sock, snac, data, primaryListener,
			      closure, sendCopiesTo);
	else if (snac.subtype == 4)
	    decodeUsersLeft(sock, snac, data, primaryListener,
			      closure, sendCopiesTo);
	else if (snac.subtype == 6)
	    decodeChannelMsgToclient(sock, snac, data, primaryListener,
				     closure, sendCopiesTo);
	else if (snac.subtype == 8)
	    decodeEvilReply(sock, snac, data, primaryListener,
			    closure, sendCopiesTo);
	else if (snac.subtype == 9)
	    decodeClientErr(sock, snac, data, primaryListener,
			    closure, sendCopiesTo);
	else {
	    // An unrecognized subtype reaches no listener: the warning is logged, and the connection
	    // is closed with RECEIVED_BAD_SNAC.
	    ErrorMgr.warn("Chat", " got unrecognized SNAC "+snac+" ignoring");
	    sock.close("server sending bad data", 
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);				
	}
    }

}

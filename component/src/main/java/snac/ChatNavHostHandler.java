/*
 * Decodes client chat-navigation requests on the host side of a connection and answers them with
 * navInfo. decodeSNAC picks a private decoder by subtype. Each decoder parses the whole payload
 * into a value first, then passes that value to the primary listener and then to the
 * multiple_reply entries. A handled-state int is threaded through those calls: each listener
 * receives the current value, and its return is folded in by updateHandledState. Parse failures
 * close the socket instead of propagating. The constructor must run before decodeSNAC, because it
 * stores the dispatcher that navInfo queues output through.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * Host side of SNAC family 0x000d. It decodes client requests 0x0002 to 0x0008 and writes nav info
 * (0x0009).
 */
public class ChatNavHostHandler extends SnacHandler {
  /**
   * Tag passed to every Log.log call in this class, the same tag ChatNavHandler uses.
   */
  private static final String MODULE = "SNAC";
 
   /**
    * The parameter shadows the inherited field, which is why the assignment below uses
    * this.dispatcher.
    */
   public ChatNavHostHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		// Registers this handler under family 0x000d and subtype 0x0001, the same pair the
		// client-side ChatNavHandler registers.
		dispatcher.registerSNACHandler(0x000d, 0x0001, this);
    }

    /**
     * This request has no payload. As in every decoder here, the primary listener goes first. The
     * multiple_reply entries follow until proceed(hs) turns false, and entries identical to the
     * primary are skipped.
     */
    private void decodeRequestChatRights
    (FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
     Object arg, Vector multiple_reply) 
		throws IOException
    {
		Log.log(MODULE, Log.DB1, "got chatNavRequestChatRights SNAC");
		// A primary listener that is not a ChatNavHostListener throws ClassCastException here. A
		// null listener passes the cast and is simply not called.
		ChatNavHostListener lsnr = (ChatNavHostListener)l; 
		// No try block is needed because nothing is read from in. Any stray payload bytes are left
		// unread.
		int hs = initHandledState();
		if (lsnr != null) {
	    	hs = updateHandledState
        		(hs, lsnr.chatNavRequestChatRights(sock, arg, hdr.reqID, hs));
		}
		// Here proceed(hs) sits in the loop condition, which behaves the same as the break used by
		// the other decoders.
		for (int i=0; multiple_reply != null && 
				i < multiple_reply.size() && proceed(hs); i++)
		{
	    	ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
	    	// This is a reference comparison, so a distinct object that only equals the primary is
	    	// still called.
	    	if (lsnr2 != lsnr) {
    			hs = updateHandledState
        			(hs, lsnr2.chatNavRequestChatRights(sock, arg, hdr.reqID, hs));
	    	}
		}
    }

    private void decodeRequestExchangeInfo
    (FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
     Object arg, Vector multiple_reply) 
		throws IOException
    {
		Log.log(MODULE, Log.DB1, "got chatNavRequestExchangeInfo SNAC");
		ChatNavHostListener lsnr = (ChatNavHostListener)l;
		try {
		   	// The exchange is read as unsigned, 0 to 65535. A payload shorter than two bytes
		   	// throws EOFException, which closes the socket with RECEIVED_BAD_SNAC.
		   	int req = in.readUnsignedShort();
	    	// The handled state starts only after parsing succeeds, so no listener ever sees a
	    	// half-read request.
	    	int hs = initHandledState();
	    
			if (lsnr != null) {
				hs = updateHandledState
					(hs, lsnr.chatNavRequestExchangeInfo
				 		(sock, arg, hdr.reqID, hs, req));
			}
			for (int i=0; multiple_reply != null && 
				i < multiple_reply.size(); i++)
			{
				// The check runs before each entry. If the primary's result already makes proceed
				// false, no multiple_reply entry is called at all.
				if (!proceed(hs)) {
		    		break;
				}
				// Every multiple_reply entry must implement ChatNavHostListener, or a
				// ClassCastException escapes the IOException handler below.
				ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
				if (lsnr2 != lsnr) {
	    			hs = updateHandledState
						(hs, lsnr2.chatNavRequestExchangeInfo
			    			(sock, arg, hdr.reqID, hs, req));
				}
			}	    
		} catch (IOException e) {
			// Only IOException is caught here. A RuntimeException thrown by a listener propagates
			// out through decodeSNAC.
			ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestExchangeInfo "+e.getMessage(), e);
			sock.close("problems reading from server",
					SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
    }

   	private void decodeRequestRoomInfo
	(FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
		Object arg, Vector multiple_reply) 
		throws IOException
   	{	
		Log.log(MODULE, Log.DB1, "got chatNavRequestRoomInfo SNAC");
		ChatNavHostListener lsnr = (ChatNavHostListener)l;
		try {
		    Vector req = new Vector();
	    	// Entries are parsed until the payload is exhausted. An empty payload yields an empty
	    	// vector, not null.
	    	while (in.available() > 0) {
				// Each constructor call consumes one entry. A truncated last entry throws, so the
				// whole request is dropped and no listener is called.
				req.addElement(new ChatRoomIDWDetail(in));
	    	} 
	    	int hs = initHandledState();
	    	if (lsnr != null) {
				hs = updateHandledState
					(hs, lsnr.chatNavRequestRoomInfo
			    		(sock, arg, hdr.reqID, hs, req));
	    	}
	    	// Every listener receives the same req vector, so a change made by one listener is
	    	// seen by later ones.
	    	for (int i=0; multiple_reply != null && i<multiple_reply.size(); i++)
	    	{
				if (!proceed(hs)) {
		    		break;
				}
				ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
				if (lsnr2 != lsnr) {
					hs = updateHandledState
						(hs, lsnr2.chatNavRequestRoomInfo
			    			(sock, arg, hdr.reqID, hs, req));
	    		}
			}		
		} catch (IOException e) {
	    	ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestRoomInfo "+e.getMessage(), e);
			sock.close("problems reading from server",
		   		SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

    private void decodeRequestMoreRoomInfo
		(FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
		Object arg, Vector multiple_reply) 
		throws IOException
    {
		// The payload is opaque here. It is passed to listeners as raw bytes without
		// interpretation.
		Log.log(MODULE, Log.DB1, "got chatNavRequestMoreRoomInfo SNAC");
		ChatNavHostListener lsnr = (ChatNavHostListener)l;
		try {
			int maxsize;
	    	// Matches the 8192-byte limit the client side enforces when writing.
	    	if (in.available() > 8192) {
				throw new IOException("read overflow");
	    	} else if (in.available() < 0) {
				throw new IOException("read underflow");
	    	} else {
				// maxsize fixes the array length from the bytes available at this point.
				maxsize = in.available();
	    	}
	    	// A zero-length payload gives an empty array, never null.
	    	byte[] dump = new byte[maxsize];
	    	if (maxsize > 0) {
				in.read(dump, 0, maxsize);
	    	}
	    	int hs = initHandledState();
	    	if (lsnr != null) {
				hs = updateHandledState
					(hs, lsnr.chatNavRequestMoreRoomInfo
			    		(sock, arg, hdr.reqID, hs, dump));
	    	}
	    	for (int i=0; multiple_reply != null && 
				i<multiple_reply.size(); i++)
	    	{
				if (!proceed(hs)) {
		    		break;
				}
				ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
				if (lsnr2 != lsnr) {
	    			// All listeners share the same dump array.
	    			hs = updateHandledState
						(hs, lsnr2.chatNavRequestMoreRoomInfo
			    			(sock, arg, hdr.reqID, hs, dump));
				}
	    	}		
		} catch (IOException e) {
		    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestMoreRoomInfo "+e.getMessage(), e);
			sock.close("problems reading from server",
					SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

	private void decodeRequestOccupantList
   	(FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
    	Object arg, Vector multiple_reply) 
    	throws IOException
    {
    	Log.log(MODULE, Log.DB1, "got chatNavRequestOccupantList SNAC");
		ChatNavHostListener lsnr = (ChatNavHostListener)l;
		try {
		    // Only one room ID is parsed. Any bytes after it are ignored.
		    ChatRoomID req = new ChatRoomID(in);
	    	// Listeners receive the parsed ChatRoomID object itself, so they all share one
	    	// instance.
	    	int hs = initHandledState();
	    	if (lsnr != null) {
				hs = updateHandledState
					(hs, lsnr.chatNavRequestOccupantList
			    		(sock, arg, hdr.reqID, hs, req));
	    	}
	    	for (int i=0; multiple_reply != null && 
				i<multiple_reply.size(); i++)
	    	{
            	if (!proceed(hs)) {
                	break;
            	}
				ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
				if (lsnr2 != lsnr) {
		    		hs = updateHandledState
						(hs, lsnr2.chatNavRequestOccupantList
			    			(sock, arg, hdr.reqID, hs, req));
				}
	    	}		
		} catch (IOException e) {
		    ErrorMgr.warn("ChatNav", "got IOException in chatNavRequestOccupantList "+e.getMessage(), e);
			sock.close("problems reading from server",
					SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

    private void decodeSearchForRoom
   	(FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
     	Object arg, Vector multiple_reply) 
    	throws IOException
    {
		Log.log(MODULE, Log.DB1, "got chatNavSearchForRoom SNAC");
		ChatNavHostListener lsnr = (ChatNavHostListener)l;
		try {
		    // Mirrors the client's writer: exchange first, then TLVs until the payload ends.
		    int req = in.readUnsignedShort();
		    TLV tlvblock = new TLV();
		    // A payload holding only the two exchange bytes gives an empty TLV block. A partial
		    // TLV at the end throws and closes the socket.
		    while (in.available() > 0) {
				tlvblock.addElement(new SnacTlv(in));
		    }
	    	int hs = initHandledState();
	    	if (lsnr != null) {
				hs = updateHandledState
					(hs, lsnr.chatNavSearchForRoom
			    		(sock, arg, hdr.reqID, hs, req, tlvblock));
	    	}
	    	for (int i=0; multiple_reply != null && 
				i<multiple_reply.size(); i++)
	    	{
                if (!proceed(hs)) {
                    break;
                }
				ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
				if (lsnr2 != lsnr) {
		    		hs = updateHandledState
						(hs, lsnr2.chatNavSearchForRoom
			    			(sock, arg, hdr.reqID, hs, req, tlvblock));
				}
	    	}		
		} catch (IOException e) {
		    ErrorMgr.warn("ChatNav", "got IOException in chatNavSearchForRoom "+e.getMessage(), e);
			sock.close("problems reading from server",
					SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
	}

    private void decodeCreateRoom
    (FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener l, 
     Object arg, Vector multiple_reply) 
    	throws IOException
    {
		Log.log(MODULE, Log.DB1, "got chatNavCreateRoom SNAC");
		ChatNavHostListener lsnr = (ChatNavHostListener)l;
		try {
		    // Parse errors in the room ID or TLV block close with RECEIVED_BAD_SNAC.
		    ChatRoomDesc req = new ChatRoomDesc(in);
		    int hs = initHandledState();
		    // All listeners share the one ChatRoomDesc built from the payload.
		    if (lsnr != null) {
	    		hs = updateHandledState
					(hs, lsnr.chatNavCreateRoom
			    		(sock, arg, hdr.reqID, hs, req));
		    }
		    for (int i=0; multiple_reply != null && 
				i<multiple_reply.size(); i++)
		    {
    	        if (!proceed(hs)) {
        	        break;
            	}
				ChatNavHostListener lsnr2 = (ChatNavHostListener)multiple_reply.elementAt(i);
				if (lsnr2 != lsnr) {
		    		hs = updateHandledState
						(hs, lsnr2.chatNavCreateRoom
			    			(sock, arg, hdr.reqID, hs, req));
				}
	    	}		
		} catch (IOException e) {
		    	ErrorMgr.warn("ChatNav", "got IOException in chatNavCreateRoom "+e.getMessage(), e);
			sock.close("problems reading from server",
					SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
		}
    }

    /**
     * Sends subtype 0x0009 as the reply direction of this family. tlvblock must be non-null and
     * hold only SnacTlv elements.
     */
    public void navInfo
    (FLAPSock sock, ChatNavHostListener lsnr, Object arg, TLV tlvblock)
    {
	Log.log(MODULE, Log.DB1, "writing chatNavNavInfo SNAC");
	// The buffer starts with a capacity of 100 bytes before the TLVs are written into it.
	OutputBuffer buf = new OutputBuffer(100);
	try {
	    // TLVs are written with no count. The client's decodeNavInfo reads them until the payload
	    // ends.
	    for (int i=0; i < tlvblock.size(); i++) {
			((SnacTlv)tlvblock.elementAt(i)).write(buf);
	    }
	    // lsnr and arg are handed to the dispatcher along with the bytes. The argument after the
	    // subtype is passed as null.
	    dispatcher.queueOutput(sock, lsnr, arg, 0x000d, 0x0009, null, 
				   buf.bytes());
	} catch (IOException e) {
	    ErrorMgr.warn("ChatNav", "got IOException in chatNavNavInfo "+e.getMessage(), e);
	    // Write failures close with SENT_BAD_SNAC, which keeps them apart from the
	    // RECEIVED_BAD_SNAC closes used by the decoders.
	    sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
	}
    }

    /**
     * Each private decoder catches its own IOException. The throws clause here therefore matters
     * only for what decodeSnacError or decodeRequestChatRights may throw.
     */
    public void decodeSNAC
    (FLAPSock sock, SNACHeader hdr, DataInputStream in, Listener lsnr, 
     Object arg, Vector multiple_reply) 
	throws IOException
   	{
		// Any subtype not listed here is logged and closes with RECEIVED_BAD_SNAC.
		if (hdr.subtype == 0x0001) {
	    	// Error replies go to the inherited decodeSnacError, which shares this signature and
	    	// its listener arguments.
	    	decodeSnacError(sock, hdr, in, lsnr, arg, multiple_reply);
		} else if (hdr.subtype == 0x0002) {
	    	decodeRequestChatRights(sock, hdr, in, lsnr, arg, multiple_reply);
		} else if (hdr.subtype == 0x0003) {
	    	decodeRequestExchangeInfo(sock, hdr, in, lsnr, arg, multiple_reply);
		} else if (hdr.subtype == 0x0004) {
	    	decodeRequestRoomInfo(sock, hdr, in, lsnr, arg, multiple_reply);
		} else if (hdr.subtype == 0x0005) {
	    	// The 8192-byte cap in this decoder is the only size limit on incoming payloads shown
	    	// in this class.
	    	decodeRequestMoreRoomInfo(sock, hdr, in, lsnr, arg, multiple_reply);
	} else if (hdr.subtype == 0x0006) {
	    decodeRequestOccupantList(sock, hdr, in, lsnr, 
				      arg, multiple_reply);
	} else if (hdr.subtype == 0x0007) {
	    decodeSearchForRoom(sock, hdr, in, lsnr, arg, multiple_reply);
	} else if (hdr.subtype == 0x0008) {
	    decodeCreateRoom(sock, hdr, in, lsnr, arg, multiple_reply);
	} else {
	    // For example, subtype 0x0009, which this class only writes, lands here. A peer that sends
	    // nav info to the host is therefore disconnected.
	    ErrorMgr.warn("ChatNav", " got unrecognized SNAC "+hdr+ 
			  " ignoring");
	    sock.close("server sending bad data",
		       SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
	}	    
    }

}

/*
 * Encodes outgoing SNAC messages and decodes incoming ones, handing each decoded message to
 * listeners. Sender methods serialize their arguments into an OutputBuffer and pass the bytes,
 * with the value 4 and a per-message code, to the dispatcher's output queue. Incoming data reaches
 * decodeSNAC, which picks a decoder by subtype. Each decoder reads its fields, then offers them
 * first to the request's own listener and then to the other listeners, until proceed reports that
 * no more should see it. An IOException while encoding or decoding is logged and closes the socket
 * with a bad-SNAC reason, and so does an unknown subtype.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.JUtil;
import util.Log;
import util.OutputBuffer;

public class IcbmHandler extends SnacHandler
{
   private static final String MODULE = "SNAC";

   /**
    * Stores the dispatcher in the inherited field that every sender here queues through, then
    * registers this handler with it under 4 and 1.
    */
   public IcbmHandler(DispatcherListener dispatcher)
   {
      this.dispatcher = dispatcher;
      dispatcher.registerSNACHandler(4, 1, this);
   }

   /**
    * Payload order is channel, exactly four flag bytes, the three limits as shorts and the
    * interval as an int, the same order decodeParameterReply reads back.
    */
   public void addParameters(FLAPSock sock, IcbmListener userListener, Object userData,
                             int channel, byte[] messageflags, int maxicbmlen, int maxsenderwarnlevel, int maxreceiverwarnlevel, long minmsginterval)
   {
      Log.log(MODULE, Log.DB1, "writing icbmAddParameters SNAC");

      OutputBuffer out = new OutputBuffer(100);
      try {
         out.writeShort(channel);
         // Any other flag length throws before anything is queued, so the catch closes the socket.
         // A null array throws NullPointerException instead, which this catch does not handle.
         if (messageflags.length < 4) throw new IOException("write underflow");
         if (messageflags.length > 4) throw new IOException("write overflow");
         out.write(messageflags, 0, messageflags.length);
         out.writeShort(maxicbmlen);
         out.writeShort(maxsenderwarnlevel);
         out.writeShort(maxreceiverwarnlevel);
         // The cast keeps the low 32 bits of the long, so 0x100000005L is written as 5.
         out.writeInt((int) minmsginterval);

         // Each sender queues its payload with 4 and its own code, 2 here; the other senders use
         // 3, 4, 6, 8 and 11.
         dispatcher.queueOutput(sock, userListener, userData, 4, 2, null, out.bytes());

      }catch (IOException e) {
         // An encoding failure is treated as fatal for the connection: the socket is closed and
         // the message is not retried.
         ErrorMgr.warn("Icbm", "got IOException in icbmAddParameters "+e.getMessage(), e);
         sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
   }
   /**
    * Payload is only the channel number, written as a short.
    */
   public void deleteParameters(FLAPSock sock, IcbmListener userListener, Object userData,
                                int channel)
   {
      Log.log(MODULE, Log.DB1, "writing icbmDeleteParameters SNAC");

      OutputBuffer out = new OutputBuffer(100);
      try {
         out.writeShort(channel);

         dispatcher.queueOutput(sock, userListener, userData, 4, 3, null, out.bytes());

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmDeleteParameters "+e.getMessage(), e);
         sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
   }
   /**
    * Sends an empty payload; only the code 4 distinguishes this request.
    */
   public void parameterQuery(FLAPSock sock, IcbmListener userListener, Object userData)
   {
      Log.log(MODULE, Log.DB1, "writing icbmParameterQuery SNAC");

      OutputBuffer out = new OutputBuffer(100);
      try {
         dispatcher.queueOutput(sock, userListener, userData, 4, 4, null, out.bytes());

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmParameterQuery "+e.getMessage(), e);
         sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
   }
   /**
    * Reads the layout addParameters writes, so any change to one side must be matched on the
    * other.
    */
   private void decodeParameterReply(FLAPSock sock, SNACHeader header, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmParameterReply SNAC");
      IcbmListener realListener = (IcbmListener) userListener;

      try {
         int channel = in.readUnsignedShort();
         // Needed because read may return fewer than four bytes without failing, which would leave
         // the missing flag bytes silently zero.
         if (in.available() < 4) throw new IOException("read underflow");
         byte messageflags[] = new byte[4];
         in.read(messageflags, 0, 4);
         int maxicbmlen = in.readUnsignedShort();
         int maxsenderwarnlevel = in.readUnsignedShort();
         int maxreceiverwarnlevel = in.readUnsignedShort();
         // The interval is held as a long, matching the long parameter of addParameters.
         long minmsginterval = JUtil.readU32(in);

         // The request's own listener answers first, and each return value is folded into
         // handledState. The loop over otherListeners stops as soon as proceed rejects the state.
         // For a list [A, real, B] the order is real, A, B, because real is skipped inside the
         // loop and so is never called twice.
         int handledState = initHandledState();
         if (realListener != null)
            handledState = updateHandledState(handledState, realListener.icbmParameterReply(sock, userData, header.reqID, handledState, channel, messageflags, maxicbmlen, maxsenderwarnlevel, maxreceiverwarnlevel, minmsginterval));
         for (int i=0; otherListeners != null && i < otherListeners.size() ; ++i) {
            if (!proceed(handledState)) break;
            IcbmListener l = (IcbmListener) otherListeners.elementAt(i);
            if (l != realListener) {
               handledState = updateHandledState(handledState, l.icbmParameterReply(sock, userData, header.reqID, handledState, channel, messageflags, maxicbmlen, maxsenderwarnlevel, maxreceiverwarnlevel, minmsginterval));
            }
         }

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmParameterReply "+e.getMessage(), e);
         sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
   /**
    * Payload is cookie, channel, destination nickname, then every TLV in list order. An empty list
    * adds nothing after the destination.
    */
   public void channelMsgTohost(FLAPSock sock, IcbmListener userListener, Object userData,
                                SnacIcbmCookie cookie, int channel, SnacNickname destuser, TLV tlvs)
   {
      Log.log(MODULE, Log.DB1, "writing icbmChannelMsgTohost SNAC");

      OutputBuffer out = new OutputBuffer(100);
      try {
         cookie.write(out);
         out.writeShort(channel);
         destuser.write(out);
         for (int i=0; i < tlvs.size() ; ++i) {
            ((SnacTlv) tlvs.elementAt(i)).write(out);
         }

         dispatcher.queueOutput(sock, userListener, userData, 4, 6, null, out.bytes());

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmChannelMsgTohost "+e.getMessage(), e);
         sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
   }
   /**
    * Mirrors the layout of channelMsgTohost, except that the sender is read as a SnacNicknameWinfo
    * rather than a plain SnacNickname.
    */
   private void decodeChannelMsgToclient(FLAPSock sock, SNACHeader header, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmChannelMsgToclient SNAC");
      IcbmListener realListener = (IcbmListener) userListener;

      try {
         SnacIcbmCookie cookie = new SnacIcbmCookie(in);
         int channel = in.readUnsignedShort();
         SnacNicknameWinfo sender = new SnacNicknameWinfo(in);
         TLV tlvs = new TLV();
         // The body carries no TLV count: every byte left after the sender is parsed as TLVs until
         // available() reports none.
         while (in.available() > 0) {
            tlvs.addElement(new SnacTlv(in));
         }

         // Same listener chain as in decodeParameterReply: own listener first, then the others
         // until proceed stops them.
         int handledState = initHandledState();
         if (realListener != null)
            handledState = updateHandledState(handledState, realListener.icbmChannelMsgToclient(sock, userData, header.reqID, handledState, cookie, channel, sender, tlvs));
         for (int i=0; otherListeners != null && i < otherListeners.size() ; ++i) {
            if (!proceed(handledState)) break;
            IcbmListener l = (IcbmListener) otherListeners.elementAt(i);
            if (l != realListener) {
               handledState = updateHandledState(handledState, l.icbmChannelMsgToclient(sock, userData, header.reqID, handledState, cookie, channel, sender, tlvs));
            }
         }

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmChannelMsgToclient "+e.getMessage(), e);
         sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
   /**
    * Payload is the sendas value as a short, followed by the target nickname.
    */
   public void evilRequest(FLAPSock sock, IcbmListener userListener, Object userData,
                           int sendas, SnacNickname destuser)
   {
      Log.log(MODULE, Log.DB1, "writing icbmEvilRequest SNAC");

      OutputBuffer out = new OutputBuffer(100);
      try {
         out.writeShort(sendas);
         destuser.write(out);

         dispatcher.queueOutput(sock, userListener, userData, 4, 8, null, out.bytes());

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmEvilRequest "+e.getMessage(), e);
         sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
   }
   private void decodeEvilReply(FLAPSock sock, SNACHeader header, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmEvilReply SNAC");
      IcbmListener realListener = (IcbmListener) userListener;

      try {
         // Both counts are unsigned 16-bit values, 0 to 65535. Any bytes after them are left
         // unread.
         int evilblocked = in.readUnsignedShort();
         int evilremaining = in.readUnsignedShort();

         // Same listener chain as in decodeParameterReply.
         int handledState = initHandledState();
         if (realListener != null)
            handledState = updateHandledState(handledState, realListener.icbmEvilReply(sock, userData, header.reqID, handledState, evilblocked, evilremaining));
         for (int i=0; otherListeners != null && i < otherListeners.size() ; ++i) {
            if (!proceed(handledState)) break;
            IcbmListener l = (IcbmListener) otherListeners.elementAt(i);
            if (l != realListener) {
               handledState = updateHandledState(handledState, l.icbmEvilReply(sock, userData, header.reqID, handledState, evilblocked, evilremaining));
            }
         }

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmEvilReply "+e.getMessage(), e);
         sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
   private void decodeMissedCalls(FLAPSock sock, SNACHeader header, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmMissedCalls SNAC");
      IcbmListener realListener = (IcbmListener) userListener;

      try {
         Vector missedcalls = new Vector();
         // Missed-call records are parsed back to back until the body is used up. An empty body
         // still reaches the listeners, as an empty Vector.
         while (in.available() > 0) {
            missedcalls.addElement(new SnacIcbmMissedCall(in));
         }

         // Same listener chain as in decodeParameterReply.
         int handledState = initHandledState();
         if (realListener != null)
            handledState = updateHandledState(handledState, realListener.icbmMissedCalls(sock, userData, header.reqID, handledState, missedcalls));
         for (int i=0; otherListeners != null && i < otherListeners.size() ; ++i) {
            if (!proceed(handledState)) break;
            IcbmListener l = (IcbmListener) otherListeners.elementAt(i);
            if (l != realListener) {
               handledState = updateHandledState(handledState, l.icbmMissedCalls(sock, userData, header.reqID, handledState, missedcalls));
            }
         }

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmMissedCalls "+e.getMessage(), e);
         sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
   /**
    * Builds the same layout decodeClientErr reads: cookie, channel, user, error code, then the raw
    * TLV bytes with no length prefix, so the receiver takes the rest of the body as TLVs.
    */
   public void clientErr(FLAPSock sock, IcbmListener userListener, Object userData,
                         SnacIcbmCookie cookie, int channel, SnacNickname user, int errcode, byte[] tlvs)
   {
      Log.log(MODULE, Log.DB1, "writing icbmClientErr SNAC");

      OutputBuffer out = new OutputBuffer(100);
      try {
         cookie.write(out);
         out.writeShort(channel);
         user.write(out);
         out.writeShort(errcode);
         if (tlvs.length < 0) throw new IOException("write underflow");
         // Blocks longer than 8192 bytes throw here and close the socket. Exactly 8192 is
         // accepted, and an empty array writes nothing after the error code.
         if (tlvs.length > 8192) throw new IOException("write overflow");
         out.write(tlvs, 0, tlvs.length);

         // Code 11 is also the subtype decodeSNAC routes to decodeClientErr, which is why both
         // methods use one layout.
         dispatcher.queueOutput(sock, userListener, userData, 4, 11, null, out.bytes());

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmClientErr "+e.getMessage(), e);
         sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
   }
   private void decodeClientErr(FLAPSock sock, SNACHeader header, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmClientErr SNAC");
      IcbmListener realListener = (IcbmListener) userListener;

      try {
         SnacIcbmCookie cookie = new SnacIcbmCookie(in);
         int channel = in.readUnsignedShort();
         SnacNickname user = new SnacNickname(in);
         int errcode = in.readUnsignedShort();
         // The raw TLV block is whatever remains in the stream, so its length comes from
         // available(). 8192 is the same ceiling clientErr applies when sending.
         int tlvslen = in.available();
         if (tlvslen > 8192) throw new IOException("read overflow");
         if (tlvslen < 0) throw new IOException("read underflow");
         byte tlvs[] = new byte[tlvslen];
         // An empty remainder gives a zero-length array and skips the read.
         if (tlvslen > 0) in.read(tlvs, 0, tlvslen);

         // Same listener chain as in decodeParameterReply.
         int handledState = initHandledState();
         if (realListener != null)
            handledState = updateHandledState(handledState, realListener.icbmClientErr(sock, userData, header.reqID, handledState, cookie, channel, user, errcode, tlvs));
         for (int i=0; otherListeners != null && i < otherListeners.size() ; ++i) {
            if (!proceed(handledState)) break;
            IcbmListener l = (IcbmListener) otherListeners.elementAt(i);
            if (l != realListener) {
               handledState = updateHandledState(handledState, l.icbmClientErr(sock, userData, header.reqID, handledState, cookie, channel, user, errcode, tlvs));
            }
         }

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmClientErr "+e.getMessage(), e);
         sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
   /**
    * Carries only cookie, channel and nickname; bytes after the nickname are ignored.
    */
   private void decodeHostAck(FLAPSock sock, SNACHeader header, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      Log.log(MODULE, Log.DB1, "got icbmHostAck SNAC");
      IcbmListener realListener = (IcbmListener) userListener;

      try {
         SnacIcbmCookie cookie = new SnacIcbmCookie(in);
         int channel = in.readUnsignedShort();
         SnacNickname nickname = new SnacNickname(in);

         // Same listener chain as in decodeParameterReply.
         int handledState = initHandledState();
         if (realListener != null)
            handledState = updateHandledState(handledState, realListener.icbmHostAck(sock, userData, header.reqID, handledState, cookie, channel, nickname));
         for (int i=0; otherListeners != null && i < otherListeners.size() ; ++i) {
            if (!proceed(handledState)) break;
            IcbmListener l = (IcbmListener) otherListeners.elementAt(i);
            if (l != realListener) {
               handledState = updateHandledState(handledState, l.icbmHostAck(sock, userData, header.reqID, handledState, cookie, channel, nickname));
            }
         }

      }catch (IOException e) {
         ErrorMgr.warn("Icbm", "got IOException in icbmHostAck "+e.getMessage(), e);
         sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
   /**
    * Subtype 1 goes to decodeSnacError from SnacHandler; 5, 7, 9, 10, 11 and 12 have decoders
    * here. Codes this class only sends, such as 2 or 6, fall through to the else branch.
    */
   public void decodeSNAC(FLAPSock sock, SNACHeader snac, DataInputStream in, Listener userListener, Object userData, Vector otherListeners)
      throws IOException
   {
      if (snac.subtype == 1) {
         decodeSnacError(sock, snac, in, userListener, userData, otherListeners);
      }else if (snac.subtype == 5) {
         decodeParameterReply(sock, snac, in, userListener, userData, otherListeners);
      }else if (snac.subtype == 7) {
         decodeChannelMsgToclient(sock, snac, in, userListener, userData, otherListeners);
      }else if (snac.subtype == 9) {
         decodeEvilReply(sock, snac, in, userListener, userData, otherListeners);
      }else if (snac.subtype == 10) {
         decodeMissedCalls(sock, snac, in, userListener, userData, otherListeners);
      }else if (snac.subtype == 11) {
         decodeClientErr(sock, snac, in, userListener, userData, otherListeners);
      }else if (snac.subtype == 12) {
         decodeHostAck(sock, snac, in, userListener, userData, otherListeners);
      }else {
         // An unknown subtype is not skipped: after the warning the socket is closed, so one
         // unexpected message ends the connection.
         ErrorMgr.warn("Icbm", " got unrecognized SNAC "+snac+" ignoring");
         sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
   }
}

/*
 * Client side of a request and reply exchange. Public methods build a body in an OutputBuffer and
 * queue it through the dispatcher, and decodeSNAC routes incoming bodies by header subtype to
 * private decoders that parse them and hand the result to listeners. The constructor's
 * registration with the dispatcher is what brings incoming SNACs to decodeSNAC. Outgoing subtypes
 * 2, 4, 5 and 7 are the ones LocateHostHandler decodes, and incoming 3, 6 and 8 are the ones it
 * sends, with matching field order. An IOException in any of these paths is caught, logged and
 * ends with the connection closed.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class LocateHandler extends SnacHandler
{
  private static final String MODULE = "SNAC";

  public LocateHandler(DispatcherListener dispatcher)
  {
    this.dispatcher = dispatcher;
    // Registers under the pair 2, 1. Every outgoing call below passes the same 2 as its first
    // number to queueOutput, and LocateHostHandler registers under this same pair.
    dispatcher.registerSNACHandler(2, 1, this);
  }


  public void rightsQuery(FLAPSock tconn, LocateListener listener, Object token)
  {
    Log.log(MODULE, Log.DB1, "writing locateRightsQuery SNAC");
    // Nothing is written into this buffer before it is queued, so the query carries no fields.
    OutputBuffer snacBuf = new OutputBuffer(100);
    try 
    {
      // The first number is the one this handler registered with, and the second is the subtype.
      // LocateHostHandler.decodeSNAC routes subtype 2 to decodeRightsQuery.
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 2, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        // A failed write closes the whole connection with SENT_BAD_SNAC, and the caller gets no
        // exception.
        ErrorMgr.warn("Locate", "got IOException in locateRightsQuery "+e.getMessage(), e);
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  private void decodeRightsReply(FLAPSock svr, SNACHeader header, 
                                 DataInputStream inData, Listener listener, 
                                 Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateRightsReply SNAC");
    LocateListener llistener = (LocateListener) listener;
    try {
      TLV tags = new TLV();
      // TLVs are parsed back to back for as long as the stream reports bytes available, so the
      // body has no count field. An empty body yields an empty TLV list, and that list is still
      // delivered to the listeners.
      while (inData.available() > 0) {
        tags.addElement(new SnacTlv(inData));
      }
      // The handled state starts from initHandledState and is threaded through every listener
      // call. Each listener receives the state so far, and its return value is folded in by
      // updateHandledState.
      int finalHandled = initHandledState();
      // The listener passed in for this SNAC is called first and without any proceed check.
      // Proceed is consulted only before each of the other listeners.
      if (llistener != null) {
        finalHandled =
          updateHandledState(finalHandled,llistener.locateRightsReply(svr, token, 
                                                                      header.reqID,finalHandled,tags));
      }
      // The remaining listeners are tried in order, and the direct listener is skipped by identity
      // so it is not called twice. The method returns as soon as proceed reports false. Example:
      // with direct listener A and listeners [A, B, C], A runs, the loop skips A, B runs, and C
      // runs only if proceed still holds after B.
      for (int i = 0; listeners != null && i < listeners.size(); i++)
        {
          if (!proceed(finalHandled)) return;
          LocateListener tmpListener = (LocateListener) listeners.elementAt(i);
          if (tmpListener != llistener) {
            finalHandled =
              updateHandledState(finalHandled,tmpListener.locateRightsReply(svr, token, 
                                                                            header.reqID, finalHandled,
                                                                            tags));
          }
        }
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateRightsReply "+e.getMessage(), e);
        // A short or malformed body closes with RECEIVED_BAD_SNAC instead of dropping only
        // this SNAC.
        svr.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
  }

  
  public void setInfo(FLAPSock tconn, LocateListener listener, Object token,
                      TLV tlvs)
  {
    Log.log(MODULE, Log.DB1, "writing locateSetInfo SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // The TLVs are written back to back with no count in front, and
      // LocateHostHandler.decodeSetInfo reads them until the stream is empty. Every element must
      // be a SnacTlv because of the cast.
      for (int i = 0; i < tlvs.size(); i++)
      {
        ((SnacTlv) tlvs.elementAt(i)).write(snacBuf);
      }
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 4, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateSetInfo "+e.getMessage(), e);
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  public void userInfoQuery(FLAPSock tconn, LocateListener listener, Object token,
                            int type, SnacNickname name)
  {
    Log.log(MODULE, Log.DB1, "writing locateUserInfoQuery SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // The type goes first and the nickname second. LocateHostHandler.decodeUserInfoQuery reads
      // them in this order, taking the type as an unsigned 16-bit value.
      snacBuf.writeShort(type);
      name.write(snacBuf);
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 5, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateUserInfoQuery "+e.getMessage(), e);
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  private void decodeUserInfoReply(FLAPSock svr, SNACHeader header, 
                                   DataInputStream inData, Listener listener, 
                                   Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateUserInfoReply SNAC");
    LocateListener llistener = (LocateListener) listener;
    try {
      // The nickname with its info is read before the TLVs, which is the order
      // LocateHostHandler.userInfoReply writes them. The rest of the body is taken as TLVs until
      // no bytes remain.
      SnacNicknameWinfo name = new SnacNicknameWinfo(inData);
      TLV tags = new TLV();
      while (inData.available() > 0) {
        tags.addElement(new SnacTlv(inData));
      }
      int finalHandled = initHandledState();
      if (llistener != null) {
        finalHandled =
          updateHandledState(finalHandled,llistener.locateUserInfoReply(svr, token, 
                                                                        header.reqID,finalHandled,
                                                                        name,tags));
      }
      for (int i = 0; listeners != null && i < listeners.size(); i++)
        {
          if (!proceed(finalHandled)) return;
          LocateListener tmpListener = (LocateListener) listeners.elementAt(i);
          if (tmpListener != llistener) {
            finalHandled =
              updateHandledState(finalHandled,tmpListener.locateUserInfoReply(svr, token, 
                                                                              header.reqID, finalHandled,
                                                                              name, tags));
          }
        }
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateUserInfoReply "+e.getMessage(), e);
        svr.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
  }


  public void watcherSubRequest(FLAPSock tconn, LocateListener listener, Object token,
                                int maxWatchers)
  {
    Log.log(MODULE, Log.DB1, "writing locateWatcherSubRequest SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // The host side reads this with readUnsignedShort, so the value it sees is between 0 and
      // 65535.
      snacBuf.writeShort(maxWatchers);
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 7, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateWatcherSubRequest "+e.getMessage(), e);
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  private void decodeWatcherNotification(FLAPSock svr, SNACHeader header, 
                                         DataInputStream inData, Listener listener, 
                                         Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateWatcherNotification SNAC");
    LocateListener llistener = (LocateListener) listener;
    try {
      Vector watchers = new Vector();
      // Watcher nicknames follow one another with no count, as
      // LocateHostHandler.watcherNotification writes them. The loop reads until no bytes remain,
      // and an empty body gives an empty Vector that is still passed to the listeners.
      while (inData.available() > 0) {
        watchers.addElement(new SnacNickname(inData));
      }
      int finalHandled = initHandledState();
      if (llistener != null) {
        finalHandled =
          updateHandledState(finalHandled,llistener.locateWatcherNotification(svr, token, 
                                                                              header.reqID,finalHandled,
                                                                              watchers));
      }
      for (int i = 0; listeners != null && i < listeners.size(); i++)
        {
          if (!proceed(finalHandled)) return;
          LocateListener tmpListener = (LocateListener) listeners.elementAt(i);
          if (tmpListener != llistener) {
            finalHandled =
              updateHandledState(finalHandled,tmpListener.locateWatcherNotification(svr, token, 
                                                                                    header.reqID, finalHandled,
                                                                                    watchers));
          }
        }
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateWatcherNotification "+e.getMessage(), e);
        svr.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
  }


  public void decodeSNAC(FLAPSock svr, SNACHeader header, DataInputStream inData, 
                         Listener listener, Object token, Vector listeners)
    throws IOException
  {
    // Subtype 1 goes to the inherited decodeSnacError. Subtypes 3, 6 and 8 are the replies and the
    // notification this side accepts.
    if (header.subtype == 1)
      {
        decodeSnacError(svr, header, inData, listener, token, listeners);
      } else if (header.subtype == 3)
        {
          decodeRightsReply(svr, header, inData, listener, token, listeners);
        } else if (header.subtype == 6)
            {
              decodeUserInfoReply(svr, header, inData, listener, token, listeners);
            } else if (header.subtype == 8)
                {
                  decodeWatcherNotification(svr, header, inData, listener, token, listeners);
                } else 
                  {
                    // An unknown subtype closes with RECEIVED_BAD_SNAC, and no listener is
                    // told.
                    ErrorMgr.warn("Locate", " got unrecognized SNAC " + header + " ignoring");
                    svr.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
                  }
  }


}

/*
 * Host side of the exchange that LocateHandler drives. decodeSNAC routes incoming subtypes 2, 4, 5
 * and 7 to decoders that parse the body and offer it to listeners, and public methods build
 * replies with subtypes 3, 6 and 8 and queue them through the dispatcher. Each decoder offers the
 * parsed values first to the listener passed in and then to the other listeners, threading a
 * handled state and stopping once proceed reports false. The constructor's registration is what
 * routes incoming SNACs here, so it must happen before any are expected. Read and write failures
 * are logged and close the connection.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class LocateHostHandler extends SnacHandler
{
  private static final String MODULE = "SNAC";

  public LocateHostHandler(DispatcherListener dispatcher)
  {
    this.dispatcher = dispatcher;
    // Registers under the same pair 2, 1 as LocateHandler. Each reply below passes 2 as its first
    // number to queueOutput.
    dispatcher.registerSNACHandler(2, 1, this);
  }


  private void decodeRightsQuery(FLAPSock svr, SNACHeader header, 
                                 DataInputStream inData, Listener listener, 
                                 Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateRightsQuery SNAC");
    LocateHostListener llistener = (LocateHostListener) listener;
    // The rights query is read without touching the body, so there is nothing to fail parsing and
    // no try block. Any bytes present are left unread.
    int finalHandled = initHandledState();
    if (llistener != null) {
      finalHandled =
        updateHandledState(finalHandled,llistener.locateRightsQuery(svr, token, 
                                                                    header.reqID,finalHandled));
    }
    // Here proceed is part of the loop condition rather than an early return, with the same
    // effect: once it is false, no further listener runs. The direct listener is skipped by
    // identity so it is not called a second time.
    for (int i = 0; listeners != null && i < listeners.size() && proceed(finalHandled); i++)
      {
        LocateHostListener tmpListener = (LocateHostListener) listeners.elementAt(i);
        if (tmpListener != llistener) {
          finalHandled =
            updateHandledState(finalHandled,tmpListener.locateRightsQuery(svr, token, 
                                                                          header.reqID,finalHandled));
        }
      }
  }


  public void rightsReply(FLAPSock tconn, LocateHostListener listener, Object token,
                          TLV tlvs)
  {
    Log.log(MODULE, Log.DB1, "writing locateRightsReply SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // The TLVs are written back to back with no count, and LocateHandler.decodeRightsReply reads
      // them until the stream runs out. An empty TLV list therefore arrives as an empty list on
      // the other side.
      for (int i = 0; i < tlvs.size(); i++)
      {
        ((SnacTlv) tlvs.elementAt(i)).write(snacBuf);
      }
      // Subtype 3 is what LocateHandler.decodeSNAC routes to decodeRightsReply.
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 3, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateRightsReply "+e.getMessage(), e);
        // A failed write closes the whole connection with SENT_BAD_SNAC, and the caller gets no
        // exception.
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  private void decodeSetInfo(FLAPSock svr, SNACHeader header, 
                             DataInputStream inData, Listener listener, 
                             Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateSetInfo SNAC");
    LocateHostListener llistener = (LocateHostListener) listener;
    try {
      TLV tags = new TLV();
      // The whole body is taken as TLVs, read until the stream reports nothing available. This
      // mirrors LocateHandler.setInfo, which writes them with no count.
      while (inData.available() > 0) {
        tags.addElement(new SnacTlv(inData));
      }
      // The direct listener, if present, is always called first. Proceed is checked only before
      // each further listener, and the method returns as soon as it is false.
      int finalHandled = initHandledState();
      if (llistener != null) {
        finalHandled =
          updateHandledState(finalHandled,llistener.locateSetInfo(svr, token, 
                                                                  header.reqID,finalHandled,tags));
      }
      for (int i = 0; listeners != null && i < listeners.size(); i++)
        {
          if (!proceed(finalHandled)) return;
          LocateHostListener tmpListener = (LocateHostListener) listeners.elementAt(i);
          if (tmpListener != llistener) {
            finalHandled =
              updateHandledState(finalHandled,tmpListener.locateSetInfo(svr, token, 
                                                                        header.reqID, finalHandled,
                                                                        tags));
          }
        }
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateSetInfo "+e.getMessage(), e);
        // A malformed body closes the connection with RECEIVED_BAD_SNAC.
        svr.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
  }


  private void decodeUserInfoQuery(FLAPSock svr, SNACHeader header, 
                                   DataInputStream inData, Listener listener, 
                                   Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateUserInfoQuery SNAC");
    LocateHostListener llistener = (LocateHostListener) listener;
    try {
      // Reads the type first as unsigned 16 bits (0 to 65535), then the nickname, matching the
      // write order of userInfoQuery. A body that is too short throws and closes the connection
      // with RECEIVED_BAD_SNAC.
      int type = inData.readUnsignedShort();
      SnacNickname name = new SnacNickname(inData);
      int finalHandled = initHandledState();
      if (llistener != null) {
        finalHandled =
          updateHandledState(finalHandled,llistener.locateUserInfoQuery(svr, token, 
                                                                        header.reqID,finalHandled,
                                                                        type,name));
      }
      for (int i = 0; listeners != null && i < listeners.size(); i++)
        {
          if (!proceed(finalHandled)) return;
          LocateHostListener tmpListener = (LocateHostListener) listeners.elementAt(i);
          if (tmpListener != llistener) {
            finalHandled =
              updateHandledState(finalHandled,tmpListener.locateUserInfoQuery(svr, token, 
                                                                              header.reqID, finalHandled,
                                                                              type,name));
          }
        }
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateUserInfoQuery "+e.getMessage(), e);
        svr.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
  }


  public void userInfoReply(FLAPSock tconn, LocateHostListener listener, Object token,
                            SnacNicknameWinfo name, TLV tlvs)
  {
    Log.log(MODULE, Log.DB1, "writing locateUserInfoReply SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // The nickname with its info is written first and the TLVs after it, which is the order
      // LocateHandler.decodeUserInfoReply reads them back.
      name.write(snacBuf);
      for (int i = 0; i < tlvs.size(); i++)
      {
        ((SnacTlv) tlvs.elementAt(i)).write(snacBuf);
      }
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 6, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateUserInfoReply "+e.getMessage(), e);
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  private void decodeWatcherSubRequest(FLAPSock svr, SNACHeader header, 
                                       DataInputStream inData, Listener listener, 
                                       Object token, Vector listeners)
    throws IOException
  {
    Log.log(MODULE, Log.DB1, "got locateWatcherSubRequest SNAC");
    LocateHostListener llistener = (LocateHostListener) listener;
    try {
      // Only 16 bits are read, so maxWatchers is between 0 and 65535. A body shorter than two
      // bytes throws and closes the connection with RECEIVED_BAD_SNAC.
      int maxWatchers = inData.readUnsignedShort();
      int finalHandled = initHandledState();
      if (llistener != null) {
        finalHandled =
          updateHandledState(finalHandled,llistener.locateWatcherSubRequest(svr, token, 
                                                                            header.reqID,finalHandled,
                                                                            maxWatchers));
      }
      for (int i = 0; listeners != null && i < listeners.size(); i++)
        {
          if (!proceed(finalHandled)) return;
          LocateHostListener tmpListener = (LocateHostListener) listeners.elementAt(i);
          if (tmpListener != llistener) {
            finalHandled =
              updateHandledState(finalHandled,tmpListener.locateWatcherSubRequest(svr, token, 
                                                                                  header.reqID, finalHandled,
                                                                                  maxWatchers));
          }
        }
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateWatcherSubRequest "+e.getMessage(), e);
        svr.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
      }
  }


  public void watcherNotification(FLAPSock tconn, LocateHostListener listener, Object token,
                                  Vector watchers)
  {
    Log.log(MODULE, Log.DB1, "writing locateWatcherNotification SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // Each nickname is written in turn with no count in front, and
      // LocateHandler.decodeWatcherNotification reads nicknames until the stream is empty. An
      // empty Vector therefore becomes an empty list on the other side. Every element must be a
      // SnacNickname because of the cast.
      for (int i = 0; i < watchers.size(); i++)
      {
        SnacNickname watcher = (SnacNickname) watchers.elementAt(i);
        watcher.write(snacBuf);
      }
      dispatcher.queueOutput(tconn, listener, token, 
                             2, 8, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Locate", "got IOException in locateWatcherNotification "+e.getMessage(), e);
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  public void decodeSNAC(FLAPSock svr, SNACHeader header, DataInputStream inData, 
                         Listener listener, Object token, Vector listeners)
    throws IOException
  {
    // Besides subtype 1 for errors, only the query and request subtypes that LocateHandler sends
    // are accepted here. The reply subtypes 3, 6 and 8 that this side sends itself would fall to
    // the else branch.
    if (header.subtype == 1) 
      {
        decodeSnacError(svr, header, inData, listener, token, listeners);
      } else if (header.subtype == 2)
        {
          decodeRightsQuery(svr, header, inData, listener, token, listeners);
        } else if (header.subtype == 4)
          {
            decodeSetInfo(svr, header, inData, listener, token, listeners);
          } else if (header.subtype == 5)
              {
                decodeUserInfoQuery(svr, header, inData, listener, token, listeners);
              } else if (header.subtype == 7)
                  {
                    decodeWatcherSubRequest(svr, header, inData, listener, token, listeners);
                  } else
                    {
                      // An unknown subtype closes with RECEIVED_BAD_SNAC, and no listener is
                      // told.
                      ErrorMgr.warn("Locate", " got unrecognized SNAC " + header + " ignoring");
                      svr.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
                    }
  }
}

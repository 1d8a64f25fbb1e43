/*
 * Sends popup SNACs built from caller-supplied TLVs and handles incoming SNACs only for errors.
 * The constructor registers with the dispatcher under 8 and 1, and displayPopup queues its body
 * under 8 with subtype 2. Unlike the Locate handlers, decodeSNAC closes nothing when it meets an
 * unknown subtype.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

public class PopupHostHandler extends SnacHandler
{
  private static final String MODULE = "SNAC";

  public PopupHostHandler(DispatcherListener dispatcher)
  {
    this.dispatcher = dispatcher;
    dispatcher.registerSNACHandler(8, 1, this);
  }

  public void displayPopup(FLAPSock tconn, PopupHostListener listener,
                           Object token, TLV tlvs)
  {
    Log.log(MODULE, Log.DB1, "writing popupDisplayPopup SNAC");
    OutputBuffer snacBuf = new OutputBuffer(100);
    try {
      // The TLVs are concatenated in list order with no count. An empty list queues a SNAC with
      // nothing written to its body.
      for (int i = 0; i < tlvs.size(); i++)
      {
        ((SnacTlv) tlvs.elementAt(i)).write(snacBuf);
      }
      dispatcher.queueOutput(tconn, listener, token,  
                             8, 2, 
                             null, snacBuf.bytes());
    } catch (IOException e)
      {
        ErrorMgr.warn("Popup", "got IOException in popupDisplayPopup "+e.getMessage(), e);
        // A failed write closes the whole connection with SENT_BAD_SNAC, and the caller gets no
        // exception.
        tconn.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);
      }
  }


  // only SNAC errors are handled; other subtypes are silently ignored
  public void decodeSNAC(FLAPSock svr, SNACHeader header, DataInputStream inData, 
                         Listener listener, Object token, Vector listeners)
    throws IOException
  {
    if (header.subtype == 1) 
      {
        decodeSnacError(svr, header, inData, listener, token, listeners);
      }
  }
}

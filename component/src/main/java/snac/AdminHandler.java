package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * This class handles all of the admin SNAC commands
 */
public class AdminHandler extends SnacHandler
{
    /** String the name of this module (used for logging) */
    private static final String MODULE = "SNAC";

    /**
     *  constructor, sets up the passed handler to handle
     *  admin stuff.
     *
     *  @param dispat the dispatcher of incoming SNACS in the
     *  service
     */
    public AdminHandler(DispatcherListener dispat)
    {
        // The dispatcher is assigned before registration, so it is set by the time any SNAC can be
        // routed here.
        dispatcher = dispat;

        dispatcher.registerSNACHandler(0x0007, 0x0001, this);
    }

    /**
     *  this method writes out a ADMIN_INFO_QUERY snac packet
     *
     *  @param sock the sock to write out the snac ona
     *  @param list the listener to call back when we get the reply
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param infotypes the TLV of the things to query for
     */
    public void infoQuery(FLAPSock sock, AdminListener list, Object callbackData, TLV infotypes)
    {
        Log.log(MODULE, Log.DB1, "writing adminInfoQuery SNAC");

        OutputBuffer buff = new OutputBuffer(100);

        try
        {
            // TLVs go out in list order. Only IOException is caught, so a null infotypes throws
            // NullPointerException to the caller.
            for (int i = 0; i < infotypes.size(); i++)
            {
                ((SnacTlv)infotypes.elementAt(i)).write(buff);
            }

            // Subtype 0x0002 is answered by 0x0003, which decodeSNAC routes to decodeInfoReply,
            // where list and callbackData are handed back.
            dispatcher.queueOutput(sock, list, callbackData, 0x0007, 0x0002, null, buff.bytes());
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminInfoQuery " + e.getMessage(), e);
            // A write failure closes the connection instead of throwing, so the caller gets no
            // error and the listener is never called.
            sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method reads in a ADMIN_INFO_REPLY snac packet
     *
     *  @param sock the sock that the snac came in on
     *  @param head the SNAC header that goes with this packet
     *  @param data the snac data to read the packet info from
     *  @param list the listener to call back when we are called
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param extraListeners any more listeners that might want to handle this snac
     */
    private void decodeInfoReply(FLAPSock sock, SNACHeader head, DataInputStream data,
                                         Listener list, Object callbackData, Vector extraListeners)
    throws IOException
    {
        Log.log(MODULE, Log.DB1, "got adminInfoReply SNAC");

        // list may be null, in which case the cast yields null and only extraListeners are
        // notified.
        AdminListener aList = ((AdminListener)list);

        try
        {
            Vector infos = new Vector();

            // Records are read until the stream is drained. A truncated record throws IOException,
            // which closes the socket before any listener is notified.
            while (data.available() > 0)
            {
                infos.addElement(new SnacAdmininfo(data));
            }

            int ret = initHandledState();

            // we send out the control listeners first
            if (aList != null)
            {
                // The request's own listener always runs first, and its result can stop all the
                // extra listeners.
                ret = updateHandledState(ret, aList.adminInfoReply(sock,
                                         callbackData, head.reqID, ret, infos));
            }

            for (int i = 0; (extraListeners != null) && (i < extraListeners.size())
                         ; i++)
            {
                // proceed is checked before each extra listener, even when that entry is the
                // duplicate skipped below.
                if (!proceed(ret))
                {
                    return;
                }

                // Every element of extraListeners must be an AdminListener, or this cast throws
                // ClassCastException, which is not caught here.
                AdminListener tmpLis = (AdminListener)extraListeners.
                    elementAt(i);

                // we already sent this one one, so skip it.
                if (tmpLis == aList)
                {
                    continue;
                }

                ret = updateHandledState(ret, tmpLis.adminInfoReply(sock,
                                         callbackData, head.reqID, ret, infos));
            }
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminInfoReply " + e.getMessage(), e);
            // Read failures close with RECEIVED_BAD_SNAC, write failures with SENT_BAD_SNAC.
            sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method writes out a ADMIN_INFO_CHANGE_REQUEST snac packet
     *
     *  @param sock the sock to write out the snac ona
     *  @param list the listener to call back when we get the reply
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param changetypes the TLV of the things to query for
     */
    public void infoChangeRequest(FLAPSock sock, AdminListener list, Object callbackData,
                                  TLV changetypes)
    {
        Log.log(MODULE, Log.DB1, "writing adminInfoChangeRequest SNAC");

        OutputBuffer buff = new OutputBuffer(100);

        try
        {
            for (int i = 0; i < changetypes.size(); i++)
            {
                ((SnacTlv)changetypes.elementAt(i)).write(buff);
            }

            // Subtype 0x0004 is answered by 0x0005, decoded in decodeInfoChangeReply.
            dispatcher.queueOutput(sock, list, callbackData, 0x0007, 0x0004, null, buff.bytes());
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminInfoChangeRequest " + e.getMessage(), e);
            sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method reads in a ADMIN_INFO_CHANGE_REPLY snac packet
     *
     *  @param sock the sock that the snac came in on
     *  @param head the SNAC header that goes with this packet
     *  @param data the snac data to read the packet info from
     *  @param list the listener to call back when we are called
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param extraListeners any more listeners that might want to handle this snac
     */
    private void decodeInfoChangeReply(FLAPSock sock, SNACHeader head, DataInputStream data,
                                               Listener list, Object callbackData, Vector extraListeners)
    throws IOException
    {
        Log.log(MODULE, Log.DB1, "got adminInfoChangeReply SNAC");

        AdminListener aList = ((AdminListener)list);

        try
        {
            Vector infos = new Vector();

            while (data.available() > 0)
            {
                infos.addElement(new SnacAdmininfo(data));
            }

            // Listeners are notified in the same order and with the same stop rule as in
            // decodeInfoReply.
            int ret = initHandledState();

            // we send out the control listeners first
            if (aList != null)
            {
                ret = updateHandledState(ret, aList.adminInfoChangeReply(sock,
                                         callbackData, head.reqID, ret, infos));
            }

            for (int i = 0; (extraListeners != null) && (i < extraListeners.size())
                         ; i++)
            {
                if (!proceed(ret))
                {
                    return;
                }

                AdminListener tmpLis = (AdminListener)extraListeners.
                    elementAt(i);

                // we already sent this one one, so skip it.
                if (tmpLis == aList)
                {
                    continue;
                }

                ret = updateHandledState(ret, tmpLis.adminInfoChangeReply(sock,
                                         callbackData, head.reqID, ret, infos));
            }
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminInfoChangeReply " + e.getMessage(), e);
            sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method writes out a ADMIN_ACCT_CONFIRM_REQUEST snac packet
     *
     *  @param sock the sock to write out the snac ona
     *  @param list the listener to call back when we get the reply
     *  @param callbackData the data to pass back to the callback when we are called
     */
    public void acctConfirmRequest(FLAPSock sock, AdminListener list, Object callbackData)
    {
        Log.log(MODULE, Log.DB1, "writing adminAcctConfirmRequest SNAC");

        OutputBuffer buff = new OutputBuffer(100);

        try
        {
            // The confirm request carries no body, because the buffer is never written. It goes
            // out as subtype 0x0006 and is answered by 0x0007.
            dispatcher.queueOutput(sock, list, callbackData, 0x0007, 0x0006, null, buff.bytes());
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminAcctConfirmRequest " + e.getMessage(), e);
            sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method reads in a ADMIN_ACCT_CONFIRM_REPLY snac packet
     *
     *  @param sock the sock that the snac came in on
     *  @param head the SNAC header that goes with this packet
     *  @param data the snac data to read the packet info from
     *  @param list the listener to call back when we are called
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param extraListeners any more listeners that might want to handle this snac
     */
    private void decodeAcctConfirmReply(FLAPSock sock, SNACHeader head, DataInputStream data,
                                                Listener list, Object callbackData, Vector extraListeners)
    throws IOException
    {
        Log.log(MODULE, Log.DB1, "got adminAcctConfirmReply SNAC");

        AdminListener aList = ((AdminListener)list);

        try
        {
            // The reply begins with an unsigned 16-bit status (0 to 65535) before its TLVs. A body
            // shorter than 2 bytes throws IOException here and closes the socket.
            int status = data.readUnsignedShort();
            TLV tlv = new TLV();

            while (data.available() > 0)
            {
                tlv.addElement(new SnacTlv(data));
            }

            int ret = initHandledState();

            // we send out the control listeners first
            if (aList != null)
            {
                ret = updateHandledState(ret, aList.adminAcctConfirmReply(sock,
                                         callbackData, head.reqID, ret, status, tlv));
            }

            for (int i = 0; (extraListeners != null) && (i < extraListeners.size())
                         ; i++)
            {
                if (!proceed(ret))
                {
                    return;
                }

                AdminListener tmpLis = (AdminListener)extraListeners.
                    elementAt(i);

                // we already sent this one one, so skip it.
                if (tmpLis == aList)
                {
                    continue;
                }

                ret = updateHandledState(ret, tmpLis.adminAcctConfirmReply(sock,
                                         callbackData, head.reqID, ret, status, tlv));
            }
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminAcctConfirmReply " + e.getMessage(), e);
            sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method writes out a ADMIN_ACCT_DELETE_REQUEST snac packet
     *
     *  @param sock the sock to write out the snac ona
     *  @param list the listener to call back when we get the reply
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param deleteTlvs the TLV of the things to query for
     */
    public void acctDeleteRequest(FLAPSock sock, AdminListener list, Object callbackData,
                                  TLV deleteTlvs)
    {
        Log.log(MODULE, Log.DB1, "writing adminAcctDeleteRequest SNAC");

        OutputBuffer buff = new OutputBuffer(100);

        try
        {
            for (int i = 0; i < deleteTlvs.size(); i++)
            {
                ((SnacTlv)deleteTlvs.elementAt(i)).write(buff);
            }

            // Subtype 0x0008 is answered by 0x0009, decoded in decodeAcctDeleteReply.
            dispatcher.queueOutput(sock, list, callbackData, 0x0007, 0x0008, null, buff.bytes());
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminAcctDeleteRequest " + e.getMessage(), e);
            sock.close("problems writing to server", SnacConstants.DISC_REASON_SENT_BAD_SNAC);

            return;
        }
    }

    /**
     *  this method reads in a ADMIN_ACCT_DELETE_REPLY snac packet
     *
     *  @param sock the sock that the snac came in on
     *  @param head the SNAC header that goes with this packet
     *  @param data the snac data to read the packet info from
     *  @param list the listener to call back when we are called
     *  @param callbackData the data to pass back to the callback when we are called
     *  @param extraListeners any more listeners that might want to handle this snac
     */
    private void decodeAcctDeleteReply(FLAPSock sock, SNACHeader head, DataInputStream data,
                                               Listener list, Object callbackData, Vector extraListeners)
    throws IOException
    {
        Log.log(MODULE, Log.DB1, "got adminAcctDeleteReply SNAC");

        AdminListener aList = ((AdminListener)list);

        try
        {
            TLV tlv = new TLV();

            // Unlike the confirm reply, this one has no leading status, and the whole body is
            // TLVs.
            while (data.available() > 0)
            {
                tlv.addElement(new SnacTlv(data));
            }

            int ret = initHandledState();

            // we send out the control listeners first
            if (aList != null)
            {
                ret = updateHandledState(ret, aList.adminAcctDeleteReply(sock,
                                         callbackData, head.reqID, ret, tlv));
            }

            for (int i = 0; (extraListeners != null) && (i < extraListeners.size())
                         ; i++)
            {
                if (!proceed(ret))
                {
                    return;
                }

                AdminListener tmpLis = (AdminListener)extraListeners.
                    elementAt(i);

                // we already sent this one one, so skip it.
                if (tmpLis == aList)
                {
                    continue;
                }

                ret = updateHandledState(ret, tmpLis.adminAcctDeleteReply(sock,
                                         callbackData, head.reqID, ret, tlv));
            }
        }
        catch (IOException e)
        {
            ErrorMgr.warn("Admin", "got IOException in adminAcctDeleteReply " + e.getMessage(), e);
            sock.close("problems reading from server", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);

            return;
        }
    }

    /**
     *  handles decoding any of the incoming SNACS
     *
     *  @param sock the sock that the snac data came in on
     *  @param head the header info packet
     *  @param data the rest of the snac data packet to be decoded
     *  @param list the listener for the value that the decoding of this snac is 
     *  responding too.
     *  @param callbackData the data passed by the requester that is associated 
     *  with this request
     *  @param extraListeners the any more listeners that may be waiting for this 
     *  snac
     */
    public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream data,
                                           Listener list, Object callbackData, Vector extraListeners)
    throws IOException
    {
        // check what subtype this is
        if (head.subtype == 0x0001)
        {
            // decode the SNAC error packet
            decodeSnacError(sock, head, data, list, callbackData, extraListeners);
        }
        else if (head.subtype == 0x0003)
        {
            // Each reply subtype is the odd number just above its request's even subtype.
            decodeInfoReply(sock, head, data, list, callbackData, extraListeners);
        }
        else if (head.subtype == 0x0005)
        {
            decodeInfoChangeReply(sock, head, data, list, callbackData,
                                  extraListeners);
        }
        else if (head.subtype == 0x0007)
        {
            decodeAcctConfirmReply(sock, head, data, list, callbackData, extraListeners);
        }
        else if (head.subtype == 0x0009)
        {
            decodeAcctDeleteReply(sock, head, data, list, callbackData, extraListeners);
        }
        else
        {
            // Any other subtype is treated as bad server data and closes the connection instead of
            // being skipped.
            ErrorMgr.warn("Admin", " got unrecognized SNAC " + head + " ignoring");
            sock.close("server sending bad data", SnacConstants.DISC_REASON_RECEIVED_BAD_SNAC);
            return;
        }
    }
}

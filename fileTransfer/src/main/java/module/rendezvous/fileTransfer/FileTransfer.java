package module.rendezvous.fileTransfer;

import component.FolderInfo;
import component.SetupUI;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

import main.Nickname;
import main.Oscar;

import module.aolim.WhiscerConstants;
import module.rendezvous.Rendezvous;

import snac.TLV;

import tool.BlockEvent;
import tool.EvilEvent;
import tool.ToolStatusEvent;
import tool.ToolStatusListener;
import tool.icbm.IcbmChannel;
import tool.icbm.IcbmEvent;
import tool.icbm.IcbmSubModule;
import tool.icbm.RendezvousConstants;
import tool.icbm.RendezvousEvent;
import tool.icbm.RendezvousListener;

import uiutil.ErrorMgr;
import uiutil.PropertySheet;
import uiutil.UIPack;

import util.EventBus;
import util.InputBuffer;
import util.JUtil;
import util.OutputBuffer;

/**
 * <BR><BR>FileTransfer module for Rendezvous
 * <BR><BR>Holds the parameters from the Rendezvous request and performs
 * the file transfer requests.
 * <BR><BR><B>Resources used:</B>
 * <BR> OutputBuffer
 * <BR> InputBuffer
 * <BR> JUtil
 *
 */

public class FileTransfer implements IcbmSubModule, RendezvousConstants, RendezvousListener, ToolStatusListener, UIPack , ActionListener, WhiscerConstants {
    /**
     * Tag of the serialized FtTLV inside rendezvous parameters; 0x2711 is 10001. sendRequest
     * writes it and sendAccept reads it back.
     */
    public static final int fileTlvTag = 0x2711;

    private static final String MODULE = "FileTransfer";
    private static final String  MODULE_NAME="rendezvous.fileTransfer";
    private static final String[] UIPACK_NAMES={MODULE_NAME, "icbm.rendezvous", "tool.icbm"};
    private static final String  DISPLAY_NAME="File Transfer";

    EventBus eventBus;
    EventBus systemBus;

    private Vector uis = new Vector(5);
    /**
     * Pending transfers keyed by new String(rendezvous cookie); every put, remove and removeThread
     * id must build the key the same way.
     */
    private Hashtable xfers = new Hashtable(1);

    private MenuItem fxferItem;
    /**
     * Service UUID as 16 bytes; isMyService drops every event whose service differs, and
     * actionPerformed hands the same string to Rendezvous.initService.
     */
    private byte[] myService = uuidFromString(RENDEZVOUS_SERVICE_FILE_TRANSFER);
    private String localIPAddress;
    private byte[] byteIPAddress;
    /**
     * Static, so all instances advertise and listen on the same port: the setting
     * IM.rendezvous.fileTransferPort, 2048 when it is missing.
     */
    private static int localPort = 2048;
    public static String PORT_KEY = "fileTransferPort";

    public FileTransfer() {
        systemBus = EventBus.joinBus(EventBus.SYSTEM_BUS);
        systemBus.addListenerFor(this, ToolStatusEvent.class);
        // The menu entry exists only when the debug.fileXfer setting is present.
        if (Oscar.config.getValue("debug.fileXfer")!=null) {
           fxferItem = new MenuItem(DISPLAY_NAME);
           fxferItem.addActionListener(this);
           Oscar.addMenuItem("People", fxferItem);
        }
        localPort = Integer.parseInt(Oscar.config.getValueDefault(Rendezvous.RENDEZVOUS_KEY + "." + PORT_KEY, "2048"));
        InetAddress localhost = null;
        try {
           localhost = InetAddress.getLocalHost();
        } catch (UnknownHostException uhEx) {
            System.out.println("Cannot get local host address");
        }
        // The dotted string goes into accept TLVs and TransferCore; the raw bytes go into request
        // TLV 3. Without a local host address, 127.0.0.1 stands in, as in ReceivePanel; the buddy
        // connects to the address the server saw (TLV 4).
        localIPAddress = (localhost == null) ? "127.0.0.1" : localhost.getHostAddress();
        byteIPAddress = (localhost == null) ? new byte[] {127, 0, 0, 1} : localhost.getAddress();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fxferItem) {
           Rendezvous.initService = RENDEZVOUS_SERVICE_FILE_TRANSFER;
           Oscar.mainTool.rendezvousAction(Oscar.mainTool.getSelectedNickname());
        }
    }

    /**
     * Returns -1 if the file cannot be opened. Otherwise sums the bitwise complement of each
     * big-endian 16-bit word and returns the complement of that sum. Example: words 0x0001, 0x0002
     * give ~1 + ~2 = -2 + -3 = -5, and ~(-5) = 4.
     */
    public static final long calculateChecksum(String path) {
        DataInputStream dis = null;
        long checksum = 0;
        try {
            // Buffered, as the whole file is read two bytes at a time.
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        } catch (IOException ioEx) {
           ErrorMgr.diag("FT.calc", "Cannot open file", ioEx);
           return -1;
        }

        try {
            short read = dis.readShort();
            // Summing goes on to the end of the file, which arrives as an IOException; it is
            // logged and the sum kept.
            for (;;) {
                checksum += ~read;
                read = dis.readShort();
            }
        } catch (IOException iOEx) {
            ErrorMgr.diag("FT.calc", "read file exception", iOEx);
        }
        checksum = ~checksum;

        return checksum;
    }

    /** Joins the given bus and listens for rendezvous events on it.
     * @param channel The icbm channel over which Rendezvous is done. */
     public void initiate(IcbmChannel channel, String bus) {
        System.out.println(new StringBuffer("Rendezvous FileTransfer.initiate on channel ").append(channel).append(" bus=").append(bus).toString());
        eventBus = EventBus.joinBus(bus);
        eventBus.addListenerFor(this, RendezvousEvent.class);
    }

    //sends a warning (evil) for a user

    void sendEvil(String sn, boolean anonimus) {

        EvilEvent evE = new EvilEvent(this, 1110, new Nickname(sn), anonimus);
        systemBus.postEvent(evE);
    }

    //block a user

    void block(String sn) {
        BlockEvent block = new BlockEvent(this, 1120, new Nickname(sn));
        systemBus.postEvent(block);
    }

    void sendIM(String sn) {
        Oscar.mainTool.icbmAction(sn);
    }

    //sends a Get File Transfer Request
    void getXferRequest(byte cookie[], String sn, String path) {
        FtTLV ftTLV;
        ftTLV = new FtTLV(FtTLV.SUBTYPE_GET_FILE, 0, 0x00, path);
        byte[] fileTlv = null;
        try {
            fileTlv = ftTLV.getBytes();
        } catch (IOException ioEx) {
            System.out.println("IOError while trying to extract fileTlv");
        }
        // The request goes out before the listening core starts; the core is filed under the
        // cookie so receiveMessage can find and replace it once the peer accepts.
        sendRequest(cookie, sn, "GET", fileTlv);
        CallBackObject cbo = new CallBackObject();
        cbo.setValues(null, cookie, sn, ftTLV);
        TransferCore transferCore = new TransferCore(this, cbo, localIPAddress, localPort);
        xfers.put(new String(cookie), transferCore);
        transferCore.setListener(true);
        transferCore.setSender(false);
        transferCore.start();
    }

    //gets a list of attached files
    void listXferRequest(byte cookie[], String sn) {
        FtTLV ftTLV = new FtTLV(FtTLV.SUBTYPE_GET_LIST, 0, 0x00, null);
        byte[] fileTlv = null;
        try {
            fileTlv = ftTLV.getBytes();
        } catch (IOException ioEx) {
            System.out.println("IOError while trying to extract fileTlv");
        }
        // Same flow as getXferRequest, but with no path and the DIR command.
        sendRequest(cookie, sn, "DIR", fileTlv);
        CallBackObject cbo = new CallBackObject();
        cbo.setValues(null, cookie, sn, ftTLV);
        TransferCore transferCore = new TransferCore(this, cbo, localIPAddress, localPort);
        xfers.put(new String(cookie), transferCore);
        transferCore.setListener(true);
        transferCore.setSender(false);
        transferCore.start();
    }

    //Sends an File Transfer Request, attching the file tlv
    void sendXferRequest(byte cookie[], String sn, int subType, int flags, long size, String path, String comment) {
        FtTLV ftTLV;
        ftTLV = new FtTLV(subType, flags, size, path);
        byte[] fileTlv = null;
        try {
            fileTlv = ftTLV.getBytes();
        } catch (IOException ioEx) {
            System.out.println("IOError while trying to extract fileTlv");
        }
        sendRequest(cookie, sn, comment, fileTlv);
        CallBackObject cbo = new CallBackObject();
        cbo.setValues(null, cookie, sn, ftTLV);
        TransferCore transferCore = new TransferCore(this, cbo, localIPAddress, localPort);
        xfers.put(new String(cookie), transferCore);
        transferCore.setListener(true);
        // Unlike GET and DIR, this core is marked as the sender of the file.
        transferCore.setSender(true);
        transferCore.start();

    }



    //Prepends the proper W header to a message packet
    public static String prependWheader(String s) {
        OutputBuffer out = new OutputBuffer(100);
        try {
            out.writeByte(whisc_item_im_text);
            out.writeByte(im_text_version);
            out.writeShort(4 + s.length());
            out.writeShort(intl_encode_ascii);
            out.writeShort(intl_language_english);
            out.writeBytes(s);
            return new String(out.bytes());
        } catch (IOException ioEx) {
            return null;
        }
    }

    //Removes a W header from a message and returns the body of message
    public static String removeWheader(String s) {
        InputBuffer buf = new InputBuffer(s.getBytes());
        try {
            buf.d.readByte();
            buf.d.readByte();
            // The length counts the two shorts after it.
            int len = buf.d.readUnsignedShort() - 4;
            buf.d.readUnsignedShort();
            buf.d.readUnsignedShort();
            byte[] bytes = new byte[len];
            buf.d.read(bytes, 0, len);
            return new String(bytes);
        } catch (IOException ioEx) {
            System.out.println(new StringBuffer("removeWheader: ").append(ioEx).toString());
            // On any read error the input string is returned unchanged.
            return s;
        }
    }

    /** Sends a request for rendezvous. If a TLV message was read and needs to
     *  be included in request it also talkes it as argument 4
     */
     void sendRequest(byte[] cookie, String sn, String command, byte[] fileTlv) {

         // Parameters: 3 local IP bytes, 5 local port, 6 the W-wrapped command, 0x2711 the file
         // TLV.
         TLV tlv = new TLV(2);
         tlv.addTlv(3, byteIPAddress );
         tlv.addTlvU16(5, localPort);
         tlv.addTlv(6, prependWheader(command));
         tlv.addTlv(fileTlvTag, fileTlv);

         byte[] icbmCookie = Oscar.bosCore.getCookie();
         RendezvousEvent event = new RendezvousEvent(this,
                   IcbmEvent.SEND_EVENT,
                   CHANNEL_PROTOCOL_RENDEZVOUS,
                   new Nickname(sn),
                   icbmCookie,
                   false,
                   tlv,
                   myService,
                   0,
                   cookie,
                   RENDEZVOUS_MESSAGE_REQUEST
                   );
         // The event is posted only for a non-null screen name.
         if (sn != null) eventBus.postEvent(event);
     }

     /** Sends an Accept Rendezvous snac with the local address and port,
         then starts listening for the transfer. */
     void sendAccept(CallBackObject cbo) {
        TLV tlv = new TLV(2);
        tlv.addTlvU16(0, 1);
        tlv.addTlvU16(10000, 0x0005);
        tlv.addTlv(2, localIPAddress );
        tlv.addTlv(3, localIPAddress );
        tlv.addTlvU16(5, localPort);

        RendezvousEvent event = new RendezvousEvent(this,
                  IcbmEvent.SEND_EVENT,
                  CHANNEL_PROTOCOL_RENDEZVOUS,
                  new Nickname(cbo.nickname),
                  null,
                  false,
                  tlv,
                  myService,
                  0,
                  cbo.rCookie,
                  RENDEZVOUS_MESSAGE_ACCEPT);

        if (cbo.nickname != null) {
            eventBus.postEvent(event);
        }

        // A fresh listening receiver takes the place of any core pending under this rendezvous
        // cookie, which is stopped after it: the caller is that core's own thread.
        TransferCore tCore = (TransferCore) xfers.remove(new String(cbo.rCookie));
        TransferCore nCore = new TransferCore(this, cbo, localIPAddress, localPort);
        nCore.setListener(true);
        nCore.setSender(false);
        nCore.start();
        if (tCore != null) {
             System.out.println(new StringBuffer("sendAcceptCB: Stoping thread ").append(tCore).toString());
             tCore.stop();
        }

     }

     /** Sends an Accept Rendezvous snac once connected to the peer, so its request pends no longer. */
     void sendAccept(byte[] rCookie, String sn) {
        eventBus.postEvent(new RendezvousEvent(this, IcbmEvent.SEND_EVENT, CHANNEL_PROTOCOL_RENDEZVOUS, new Nickname(sn), null, false, null,
                  myService, 0, rCookie, RENDEZVOUS_MESSAGE_ACCEPT));
     }

     /**
      * Answers an offer by connecting out to the peer's address in TLV 4 and port in TLV 5; path
      * replaces the offered name as the local target, the file sent for a get, the directory
      * listed for a list.
      */
     void sendAccept(byte[] cookie, byte[] rCookie, String sn, TLV tlv, String path) {
         FtTLV ftTLV;
         boolean fatalError = false;

         byte[] fileTlv = tlv.getTlvData(fileTlvTag);
         if (fileTlv == null) {
           System.out.println("NO file TLV data!");
           fatalError = true;
         }
         ftTLV = new FtTLV(fileTlv);
         if (ftTLV.isValid() && (!fatalError)) {
            ftTLV.name = path;
            String ipAddress = null;
            // Placeholder only; a connection is started only after TLV 5 supplies the real port.
            int port = 1025;
            if (tlv.tlvTypePresent(4)) {
                ipAddress = getQuad(JUtil.bytesToHexString(tlv.getTlvData(4)));
                if (tlv.tlvTypePresent(5)) {
                    port = tlv.getTlvDataAsU16(5);

                    CallBackObject cbo = new CallBackObject();
                    cbo.setValues(cookie, rCookie, sn, ftTLV);
                    TransferCore transferCore = new TransferCore(this, cbo, ipAddress, port);
                    xfers.put(new String(rCookie), transferCore);
                    transferCore.setListener(false);
                    // A get or a list asks this side to send.
                    transferCore.setSender(ftTLV.subtype >= FtTLV.SUBTYPE_GET_FILE);
                    transferCore.start();
                } else {
                    System.out.println("No port info. found in rendezvous event");
                }
            } else {
                System.out.println("Verified IP Address found in rendezvous event");
            }
         } else {
             System.out.println("BUSTED_PARAMETERS error!");
             // The rendezvous cookie goes in as the error TLV data under type 3, the
             // BUSTED_PARAMETERS index in ErrorPanel. A missing address or port is only logged and
             // sends nothing back.
             sendError(cookie, rCookie, sn, RENDEZVOUS_NAK_BUSTED_PARAMETERS);
         }
     }

     private final String getQuad(String fourbytes) {
         if (fourbytes.length() != 8) return "xx.xx.xx.xx";
         String quad = "";
         int k = 0;
         for (int j = 0; j < 8; j += 2){
             String tmp = fourbytes.substring(j, j + 2);
             try {
                k = Integer.parseInt(tmp, 16);
             } catch (NumberFormatException nfEx) {
                k = -1;
             }
             quad += k;
             if ((j + 2) < 8) quad += ".";
         }
         return quad;
     }

     /** Sends an Ignore rendezvous snac. It suppose to contain only
         service type and Ignore code. */
     void sendExplicitIgnore(byte[] cookie, String nickname) {
        RendezvousEvent event = new RendezvousEvent(this,
                  IcbmEvent.SEND_EVENT,
                  CHANNEL_PROTOCOL_RENDEZVOUS,
                  new Nickname(nickname),
                  null,
                  false,
                  null,
                  myService,
                  RENDEZVOUS_CANCEL_REASONS_USER_CANCEL,
                  cookie,
                  RENDEZVOUS_MESSAGE_CANCEL);
        if (nickname != null) {
            eventBus.postEvent(event);
        }
     }


     /**
      * Builds the same event as sendExplicitIgnore but drops null or empty names without posting.
      */
     void sendCancel(byte[] cookie, String sn) {
         if ((sn == null) || (sn.length() < 1)) return;
         RendezvousEvent event = new RendezvousEvent(this,
                   IcbmEvent.SEND_EVENT,
                   CHANNEL_PROTOCOL_RENDEZVOUS,
                   new Nickname(sn),
                   null,
                   false,
                   null,
                   myService,
                   RENDEZVOUS_CANCEL_REASONS_USER_CANCEL,
                   cookie,
                   RENDEZVOUS_MESSAGE_CANCEL);

         eventBus.postEvent(event);
     }



     /** Sends an rendezvous snac w/ RV_ERROR packet and an Error code tlv containing
         the cookie to identify the initial rendezvous. */
     void sendError(byte[] cookie, byte[] rCookie, String sn, int errorCode) {
        // cookie becomes the ICBM cookie; rCookie is both the TLV data and the rendezvous cookie
        // of the event.
        TLV tlv = new TLV(2);
        tlv.addTlv(errorCode, rCookie);
        RendezvousEvent event = new RendezvousEvent(this,
                  IcbmEvent.CHANNEL_ERROR_OUT,
                  CHANNEL_PROTOCOL_RENDEZVOUS,
                  new Nickname(sn),
                  cookie,
                  false,
                  tlv,
                  myService,
                  0,
                  rCookie,
                  100);
        eventBus.postEvent(event);
     }



   /** Parses HEX uuid representation to a byte array. */
    private byte[] uuidFromString(String uuid) {
        byte[] bytes = null;
        int len = uuid.length();
        StringBuffer id = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char c = uuid.charAt(i);
            if (c != '-') {
                id.append(c);
            }
        }

        String idStr = id.toString();
        try {
            bytes = JUtil.bytesFromHexString(idStr);
        } catch (NumberFormatException nfEx) {
            ErrorMgr.warn(MODULE, new StringBuffer("UUID caused number format exception. Id=").append(idStr).toString());
        }
        return bytes;
    }

    private final boolean isMyService(byte[] service) {
        // Null or a length mismatch is never a match; otherwise every byte must be equal.
        if ((service == null) || (myService.length != service.length)) return false;
        int l = service.length;
        for (int i = 0; i < l; i++) {
            if (myService[i] != service[i]) return false;
        }
        return true;
    }

    public void removeFxferUI(FxferUI f) {
        uis.removeElement(f);
    }

    public void removeThread(String id) {
        xfers.remove(id);
    }

    public FolderInfo[] configure(SetupUI setupUI) {
        return null;
    }

    public PropertySheet getPropertySheet(
        FolderInfo folder,
        SetupUI setupUI)
        {
        return null;
    }

    public String getModuleName() {
        return MODULE_NAME;
    }

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String[] getUIPackNames() {
        return UIPACK_NAMES;
    }

    public void receiveMessage(RendezvousEvent e) {
        // Type 2 marks an accept; any other type opens a new FxferUI.
        if (!isMyService(e.getRendezvousService())) return;
        if (e.getRendezvousType() != RENDEZVOUS_MESSAGE_ACCEPT) {
           //not an accept
           // A cancel frees the port of a transfer still waiting under its cookie for the buddy
           // to connect; its thread then cleans up after itself.
           TransferCore tCore = (TransferCore) xfers.get(new String(e.getRendezvousCookie()));
           if (tCore != null) tCore.closePort();
           uis.addElement(new FxferUI(this, e));
           return;
        }

        /* else this an accepted Rendezvous */
        TLV tlv = e.getRendezvousParams();
        String ipAddress = null;
        int port = 1025;
        if (tlv.tlvTypePresent(4)) {
            ipAddress = getQuad(JUtil.bytesToHexString( tlv.getTlvData(4)));
            if (tlv.tlvTypePresent(5)) {
                port = tlv.getTlvDataAsU16(5);
                String id = new String(e.getRendezvousCookie());
                // The pending core is removed and its callback values are copied before it is
                // stopped, so the outbound core continues the same transfer.
                TransferCore tCore = (TransferCore) xfers.remove(id);
                CallBackObject cbo = new CallBackObject();
                if (tCore != null) {
                    CallBackObject cbo2 = tCore.cbo;
                    cbo.setValues(cbo2.cookie, cbo2.rCookie, cbo2.nickname, cbo2.ftTLV);
                }

                if (tCore != null) {
                    System.out.println(new StringBuffer("receiveMsg: Stoping thread ").append(tCore).toString());
                    // Its port is freed: a thread stopped while waiting for the connection keeps it.
                    tCore.closePort();
                    tCore.stop();
                }

                tCore = new TransferCore(this, cbo, ipAddress, port);
                tCore.setListener(false);
                // A positive total size means this side offered the file and must send it;
                // otherwise it receives.
                if ((cbo.ftTLV.totalSize) > 0) {
                    tCore.setSender(true);
                    tCore.start();
                } else {
                    tCore.setSender(false);
                    tCore.start();
                }
            } else {
                System.out.println("No port info. found in rendezvous event");
            }
        } else {
            System.out.println("VIP Address not found in rendezvous event");
        }
    }

    public void sendMessage(RendezvousEvent event) {
    }

    public void initiateMessage(RendezvousEvent e) {
        if (!isMyService(e.getRendezvousService())) return;
        uis.addElement(new FxferUI(this, e));
    }

    public void payloadError(RendezvousEvent event) {
    }

    public void channelError(RendezvousEvent e) {
        if (!isMyService(e.getRendezvousService())) return;
        // Only channel errors with id 1105 open an error UI.
        if (e.getId() == IcbmEvent.CHANNEL_ERROR_IN) {
            uis.addElement(new FxferUI(this, e));
        }
    }

    public void connect(ToolStatusEvent e) {
    }

    public void disconnect(ToolStatusEvent e) {
    }

    public void enableUI(ToolStatusEvent event) {
        // Only ICBM status changes enable or disable the open transfer windows.
        if (event.getToolName().equals("ICBM")) {
            int l = uis.size();
            for (int i = 0; i < l; i++) {
               FxferUI f = (FxferUI) uis.elementAt(i);
               if (f != null) f.setEnabled(true);
               }
        }
    }


    public void disableUI(ToolStatusEvent event) {
        if (event.getToolName().equals("ICBM")) {
            int l = uis.size();
            for (int i = 0; i < l; i++) {
              FxferUI f = (FxferUI) uis.elementAt(i);
              if (f != null) f.setEnabled(false);
            }
        }
    }

}

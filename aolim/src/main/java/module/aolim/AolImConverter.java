package module.aolim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import tool.icbm.AolImEvent;
import tool.icbm.IcbmChannelEvent;

import uiutil.ErrorMgr;

import util.InputBuffer;
import util.OutputBuffer;

/**  This class is a  Converter which converts AolIm data into IM_ICBM data and
*    vice versa.
*  @see tool.icbm.AolImEvent
*  @see tool.icbm.IcbmChannelEvent
**/
public class AolImConverter implements WhiscerConstants
{

    /**
     * Every event built here is stamped with channel 1, whatever the input carried.
     */
    private static final int CHANNEL = 1;
    private static String NAME = "AolImConverter";

    /** convenience method for converting AolImEvent to IcbmChannelEvent.
    *
    * @param evt   AolImEvent to convert
    * @return      newly created IcbmChannelEvent
    **/
    public static IcbmChannelEvent encodeOutgoingEvent(AolImEvent evt){        
        // A null message gives a null payload, but the event is still built with the other fields.
        String str;
        byte [] payload = null;
        if ((str =  evt.getMessage()) != null){
            byte [] message = str.getBytes();
            try {
                // 13 bytes of header come before the text. For "hi" that is a 15-byte buffer with
                // item length 6.
                OutputBuffer o = new OutputBuffer(13 + message.length);
                writeAOLChannelHeader(o, message);
                payload = o.bytes();
            } catch (java.io.IOException e){
                // On failure the event is still sent, with a null payload.
                ErrorMgr.warn(NAME,"io exception writing AOL channel header.",e);
                payload = null;
            }
        }
        return new IcbmChannelEvent( evt.getSource(),
                                     evt.getId(),
                                     CHANNEL,
                                     evt.getNickname(),
                                     payload,
                                     evt.getCookie(),
                                     evt.isAutoResponse());
    }

    /** convenience method for converting IcbmChannelEvent to AolImEvent.
    *
    * @param evt   IcbmChannelEvent to convert
    * @return      newly created AolImEvent, or null if the header is invalid
    **/
    public static AolImEvent decodeIncommingEvent(IcbmChannelEvent evt){
        // Null data gives an AolImEvent with a null message. An unreadable header makes this
        // return null instead.
        byte[] bdata = evt.getData();
        String message = null;
        if (bdata != null){
            try {
                DataInputStream in = new InputBuffer(evt.getData()).d;

                bdata = readAOLChannelHeader(in);
                if (bdata == null){
                    ErrorMgr.warn(NAME,
                                  new StringBuffer("error reading ICBM from ")
                                    .append(evt.getNickname().nickname)
                                    .append(" please send log to bug mailing list.").toString());
                    return null;
                }
                // Bytes are turned into text with the platform default charset.
                message = new String(bdata);
            } catch (java.io.IOException e){
                ErrorMgr.warn(NAME,"io exception reading AOL channel header.",e);
                message = null;
            }
        }

        return new AolImEvent( evt.getSource(),
                               evt.getId(),
                               CHANNEL,
                               evt.getNickname(),
                               message,
                               evt.getCookie(),
                               evt.isAutoResponse());
    }


    /** This function reads the AOL ChannelHeader from a DataInputStream.
    *
    * @param d   channel 1 DataInputStream
    * @return    the message bytes, or null if the header is invalid
    **/
    private static byte [] readAOLChannelHeader(DataInputStream d) throws IOException{
        byte [] message = null;
        short cHeaderItemsTLVCount;
        byte valid = 0;

        d.readByte();                           // Whiscer Text header type
        d.readByte();                           // Whiscer Text header ID
        // readShort is signed, so a count above 32767 comes back negative and is rejected below.
        cHeaderItemsTLVCount = d.readShort();   // Whiscer Text header Item count

        if (cHeaderItemsTLVCount < 1){
            return null;
        }
        // Each counted item takes one byte, so a count larger than the remaining bytes cannot be
        // satisfied.
        if (cHeaderItemsTLVCount > d.available()){
            return null;
        }

        // All count bytes are consumed. One match with the text capability is enough to accept the
        // header.
        for (int i =0; i< cHeaderItemsTLVCount; i++){
            if ( d.readByte() == whisc_capability_text ){
                valid = 1;
            }
        }

        if (valid == 0){
            return null;
        }

        d.readByte();                           // item type
        d.readByte();                           // item ID
        short whisc_data_len = d.readShort();

        // The item length must cover exactly the rest of the stream: 4 bytes of encoding and
        // language plus the text. For "hi" the value is 6.
        if (whisc_data_len != d.available()){
            return null;
        }
        //now we should be down to payload

        d.readShort();  // skip encoding
        d.readShort();  // skip language

        // Whatever follows encoding and language is taken as the message and may be empty.
        message = new byte [d.available()];
        d.read(message);
        return message;
    }

    private static void writeAOLChannelHeader(DataOutputStream d, byte [] message) throws IOException{
        d.writeByte(whisc_item_capabilities);   // Whiscer Text header type
        d.writeByte(capability_version);        // Whiscer Text header ID
        d.writeShort(0x0001);   // Whiscer Text header Item count
        d.writeByte(whisc_capability_text);     // 0x01 = Capability text
        d.writeByte(whisc_item_im_text);        // 0x01 = item type: IM text
        d.writeByte(im_text_version);           // 0x01 = item ID: version
        // The field is 16 bits. writeShort keeps only the low 16 bits of 4 + message.length.
        d.writeShort(4 + message.length);       // item length
        d.writeShort(intl_encode_ascii);        // 0x0000
        d.writeShort(intl_language_english);    // 0x0000
        d.write(message,0,message.length);
    }
}

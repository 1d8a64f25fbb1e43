package module.aolim;

/**
* This CONSTANTS interface defines all byte and short values needed to
* read and write the IM channel header.
*/
public interface WhiscerConstants {
    static final int whisc_item_capabilities = 0x05;
    static final int capability_version = 0x01;

    static final int whisc_capability_text = 0x01;  // capability text
    static final int whisc_item_im_text = 0x01;     // text header
    static final int im_text_version = 0x01;

    static final int intl_encode_ascii = 0x00;
    static final int intl_language_english = 0x00;
}

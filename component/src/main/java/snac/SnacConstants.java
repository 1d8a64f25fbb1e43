/*
 * Gathers the numeric codes and size limits of the SNAC protocol as int constants in one
 * interface, so classes can use them by name or inherit them by implementing it. The values are
 * grouped: common TLV tags and shared code tables come first, then each family has a *_SNAC_GROUP
 * id, a *_SNAC_VERSION, the subtype numbers of its messages, and the tags or codes those messages
 * carry. A number means something only within its group, since many tables restart at 1 and each
 * family from 0x0001 to 0x000e defines a subtype 0x0002. Some tables are bit flags meant to be
 * ORed together; the rest are enumerations compared with ==.
 */
package snac;

/**
 * Holds constants only. Every field is implicitly public static final, and as compile-time
 * constants their values are copied into each class that reads them, so changing a number here
 * also needs those classes rebuilt.
 */
public interface SnacConstants
{


    /**
     * Size ceilings kept as plain ints with no checks attached, so any code that enforces a limit
     * must compare against it itself. For reference, 8192 is 2^13, or 0x2000.
     */
    int MAX_SNAC_LEN = 8192;
	int MAX_NICK_LEN = 32;
	int MAX_PASSWORD_LEN = 16;
	int MAX_SERVICE_COOKIE_LEN = 256;

	int MAX_MIME_TYPE_LEN = 64;
	int MAX_FREE_SIG_LEN = 1024;

	/**
	 * Unlike the neighbouring lengths, this caps a value rather than a size.
	 */
	int MAX_EVIL = 999;

	int MAX_PERSONAL_MSG_LEN = 256;
	int MAX_EMAIL_LEN = 64;

	int MAX_FILENAME_LEN = 256;

	int MAX_CHAT_DESC_LEN = 2056;

	






    
    //common (all services) tlv tag types
    int TLV_TAGS_NICK = 0x1;
    /**
     * The common tags run without gaps from 0x1 to 0x1A, so the next free value is 0x1B. The
     * per-family tag tables below reuse these same small numbers, so a tag has to be read together
     * with the message that carries it.
     */
    int TLV_TAGS_PASSWORD = 0x2;
    int TLV_TAGS_CLIENT_IDENTITY = 0x3;
    int TLV_TAGS_FAIL_URL = 0x4;
    int TLV_TAGS_RECONNECT_HERE = 0x5;
    int TLV_TAGS_LOGIN_COOKIE = 0x6;
    int TLV_TAGS_SNAC_VERSION = 0x7;
    int TLV_TAGS_ERROR_SUBCODE = 0x8;
    //arg to fam1, subtype 9
    int TLV_TAGS_DISCONNECT_REASON = 0x9;
    
    
    int TLV_TAGS_RECONNECT_HOSTNAME = 0xa;
    int TLV_TAGS_URL = 0xb;
    
    int TLV_TAGS_DEBUG_DATA = 0xc;
    
    
    int TLV_TAGS_SNAC_GROUP_ID = 0xd;
    
    int TLV_TAGS_COUNTRY = 0xe;
    
    int TLV_TAGS_LANGUAGE = 0xf;
    
    
    int TLV_TAGS_SCRIPT = 0x10;
    
    int TLV_TAGS_EMAIL = 0x11;
    
    
    
    int TLV_TAGS_OLD_PASSWORD = 0x12;
    
    int TLV_TAGS_REGIS_STATUS_PREF = 0x13;

	
	 int TLV_TAGS_DIST_CHANNEL = 0x14;
    
    int TLV_TAGS_PERSONALIZED_TEXT = 0x15;



    /**
     * The client id and each version part get separate tags, so a version made of four numbers is
     * split over MAJOR, MINOR, POINT and BUILD_NUM rather than sent as one value.
     */
    int TLV_TAGS_CLIENT_ID = 0x16;
    
    int TLV_TAGS_MAJOR_VERSION = 0x17;
    
    int TLV_TAGS_MINOR_VERSION = 0x18;
    
    int TLV_TAGS_POINT_VERSION = 0x19;
    
    int TLV_TAGS_BUILD_NUM = 0x1A;





    //subtypes of host disconnect msg (fam 1, sub 9)
    int HOST_DISCONNECT_NEW_LOGIN = 0x1;
    /**
     * These are numbered from 1, so 0 is not a defined value in this table.
     */
    int HOST_DISCONNECT_ACCOUNT_DELETED =  0x2;

    //subcodes for evil exceeded errors.
    int EVIL_SUBCODES_NO_PAST_ACTION = 0x1;
    /**
     * This is a sequence from 1 to 3 compared by equality, unlike the missed-call bits that
     * follow.
     */
    int EVIL_SUBCODES_EVILER_TOO_EVIL =  0x2;
    int EVIL_SUBCODES_RESOURCE_EVIL_EXCEEDED = 0x3;

    //params for both directions (tohost and toclient) channel messages
    int ICBM_CHANNEL_AOL_IM = 0x1;
    int ICBM_CHANNEL_RENDEZVOUS = 0x2;
    int ICBM_CHANNEL_UNICODE = 0x3;

    //missed call reason bits
    int ICBM_MCR_TOO_LARGE =          0x1;
    int ICBM_MCR_RATE_EXCEEDED =      0x2;
    int ICBM_MCR_EVIL_SENDER =        0x4;
    int ICBM_MCR_EVIL_RECEIVER =      0x8;

    //flag values for Nick info TLV
    int NICK_FLAG_DAMNED_TRANSIENT =  0x1;
    int NICK_FLAG_ADMINISTRATOR = 0x2;
    int NICK_FLAG_AOL =           0x4;
    int NICK_FLAG_OSCAR_PAY =     0x8;
    int NICK_FLAG_OSCAR_FREE =    0x10;

    //TLV types for Nick info response
    int NICK_INFO_NICK_FLAGS =       0x1;
    int NICK_INFO_CREATE_TOD =       0x2;
    int NICK_INFO_SIGNON_TOD =       0x3;
    int NICK_INFO_IDLE_TIME =        0x4;
    int NICK_INFO_MEMBER_SINCE =     0x5;

    //privacy preference values
    int PRIVACY_FLAGS_SHOW_IDLE_TIME =      0x1;
    /**
     * There are two bits: 0x3 sets both show-idle-time and show-member-since, and 0 sets neither.
     */
    int PRIVACY_FLAGS_SHOW_MEMBER_SINCE =    0x2;

    //two buddy interest TLV tag types
    int  BUDDY_INTEREST_ACTIVATED =     0x1;
    int  BUDDY_INTEREST_TERMINATED =    0x2;

    //authorization error codes
    int AUTH_ERR_INVALID_NICK_OR_PASSWD =  0x1;
    int AUTH_ERR_SERVICE_TEMP_UNAVAIL =    0x2;
    int AUTH_ERR_ALL_OTHER_ERRORS =        0x3;
    int AUTH_ERR_INCORR_NICK_OR_PASSWORD =    0x4;
    int AUTH_ERR_MISMATCH_NICK_OR_PASSWD =    0x5;
    int AUTH_ERR_BAD_INPUT =               0x6;
    int AUTH_ERR_INVALID_ACCT =            0x7;
    int AUTH_ERR_DELETED_ACCT =           0x8;
    int AUTH_ERR_EXPIRED_ACCT =           0x9;
    int AUTH_ERR_NO_DB_ACCESS =           0xa;
    int AUTH_ERR_NO_RESV_ACCESS =         0xb;
    int AUTH_ERR_INVALID_DB_FIELDS =      0xc;
    int AUTH_ERR_BAD_DB_STATUS =         0xd;
    int AUTH_ERR_BAD_RESV_STATUS =       0xe;
    int AUTH_ERR_INTERNAL_ERROR =      0xf;
    int AUTH_ERR_SERVICE_TEMP_OFFLINE =  0x10;
    int AUTH_ERR_SUSPENDED_ACCT =          0x11;
    int AUTH_ERR_DB_SEND_ERR =             0x12;
    int AUTH_ERR_DB_LINK_ERR =             0x13;
    int AUTH_ERR_RESERVATION_MAP_ERR =    0x14;
    int AUTH_ERR_RESERVATION_LINK_ERR =   0x15;
    int AUTH_ERR_SAME_IP_CONNECTION =      0x16;
    int AUTH_ERR_SAME_IP_RESERVATION =     0x17;
    int AUTH_ERR_RESERVATION_RATE =        0x18;
    int AUTH_ERR_USER_TOO_EVIL =           0x19;
    int AUTH_ERR_RESERVATION_TIMEOUT =    0x1a;
    int AUTH_ERR_MANDATORY_UPGRADE =      0x1b;
    int AUTH_ERR_ADVISORY_UPGRADE =       0x1c;
    int AUTH_ERR_RATE_LIMITED =            0x1d;

    //disconnect reasons
    int DISC_REASON_ENETDOWN =           0x1;
    int DISC_REASON_ENETUNREACH =        0x2;
    int DISC_REASON_ENETRESET =          0x3;
    int DISC_REASON_ECONNABORTED =       0x4;
    int DISC_REASON_ECONNRESET =         0x5;
    int DISC_REASON_ENOBUFS =            0x6;
    int DISC_REASON_EISCONN =            0x7;
    int DISC_REASON_ENOTCONN =           0x8;
    int DISC_REASON_ESHUTDOWN =          0x9;
    int DISC_REASON_ETOOMANYREFS =       0xa;
    int DISC_REASON_ETIMEDOUT =          0xb;
    int DISC_REASON_ECONNREFUSED =       0xc;
    int DISC_REASON_EREMOTERELEASE =     0xd;
    int DISC_REASON_EHOSTDOWN =          0xe;
    int DISC_REASON_EHOSTUNREACH =       0xf;
    int DISC_REASON_EALREADY =          0x10;
    int DISC_REASON_EINPROGRESS =       0x11;
    int DISC_REASON_EWOULDBLOCK =       0x12;
    int DISC_REASON_CRASHED =           0x13;
    int DISC_REASON_MACHINE_CRASHED =   0x14;
    int DISC_REASON_USER_INITIATED =    0x15;

    /**
     * The table continues densely from 0x16, and DISC_REASON_UNKNOWN at 0x1d is its highest value.
     */
    int DISC_REASON_RECEIVED_BAD_FLAP =       0x16;
    int DISC_REASON_RECEIVED_BAD_SNAC =       0x17;
    int DISC_REASON_BAD_REDIRECT_IP_ADDR =    0x18;
    int DISC_REASON_REJ_BY_SOCKS_PROXY =      0x19;
    int DISC_REASON_AUTH_FAIL_AFTER_CONN =    0x1a;
    int DISC_REASON_TIMEOUT_AFTER_HOST_ONLN = 0x1b;
    int DISC_REASON_SENT_BAD_SNAC =           0x1c;
    int DISC_REASON_UNKNOWN =                 0x1d;

    //tool ids
    int TOOL_ID_JAVA_BASE =     0x1;
    int TOOL_ID_MAC_BASE =      0x2;
    int TOOL_ID_WIN16_BASE =    0x3;
    int TOOL_ID_WIN32_BASE =    0x4;
    int TOOL_ID_MAC68K_BASE =   0x5;
    int TOOL_ID_MACPPC_BASE =   0x6;
    
    //tlv tags for WELL_KNOWN_URLS msg (goes in SERVICE group)
    
    
    
    int WELL_KNOWN_URL_TAGS_RATE_EXPLAIN_URL =   0x1;
    int WELL_KNOWN_URL_TAGS_EVIL_EXPLAIN_URL =   0x2;

    //user admin TLV values
    int ADMIN_INFO_RO = 0x1;
    int ADMIN_INFO_WO = 0x2;
    int ADMIN_INFO_RW = 0x3;

    //user admin TLV values
    int ADMIN_REGIS_PREF_NO_DISCLOSURE =      0x1;
    int ADMIN_REGIS_PREF_LIMIT_DISCLOSURE =   0x2;
    int ADMIN_REGIS_PREF_FULL_DISCLOSURE =    0x3;

    //user admin SNAC SNAC_ADMIN_INFO_CHANGE_REPLY error codes
    int ADMIN_ERR_VALIDATE_NICK =           0x1;
    int ADMIN_ERR_VALIDATE_PASSWORD =       0x2;
    int ADMIN_ERR_VALIDATE_EMAIL =          0x3;
    int ADMIN_ERR_SERVICE_TEMP_UNAVAIL =    0x4;
    int ADMIN_ERR_FLD_CHG_TEMP_UNAVAIL =    0x5;
    int ADMIN_ERR_INVALID_NICK_INPUT =      0x6;
    int ADMIN_ERR_INVALID_PASSWD_INPUT =    0x7;
    int ADMIN_ERR_INVALID_EMAIL_INPUT =     0x8;
    int ADMIN_ERR_INVALID_REGIS_PREF_INPUT = 0x9;
    int ADMIN_ERR_INVALID_OLD_PASSWD_INPUT =  0xa;
    int ADMIN_ERR_INVALID_NICK_LEN =       0xb;
    int ADMIN_ERR_INVALID_PASSWD_LEN =      0xc;
    int ADMIN_ERR_INVALID_EMAIL_LEN =      0xd;
    int ADMIN_ERR_INVALID_OLD_PASSWD_LEN =   0xe;
    int ADMIN_ERR_NEED_OLD_PASSWD_INPUT =   0xf;
    int ADMIN_ERR_READ_ONLY_FIELD =        0x10;
    int ADMIN_ERR_WRITE_ONLY_FIELD =      0x11;
    int ADMIN_ERR_UNSUPPORTED_TYPE =       0x12;
    int ADMIN_ERR_ALL_OTHER_ERRORS =        0x13;

    //user admin SNAC SNAC_ADMIN_INFO_CHANGE_REPLY error codes
    int ADMIN_ERR_BAD_SNAC =              0x14;
    int ADMIN_ERR_INVALID_ACCT =            0x15;
    int ADMIN_ERR_DELETED_ACCT =           0x16;
    int ADMIN_ERR_EXPIRED_ACCT =          0x17;
    int ADMIN_ERR_NO_DB_ACCESS =           0x18;

    int ADMIN_ERR_INVALID_DB_FIELDS =      0x19;

    int ADMIN_ERR_BAD_DB_STATUS =      0x1a;
    int ADMIN_ERR_MIGRATION_CANCEL =   0x1b;
    int ADMIN_ERR_INTERNAL_ERROR =     0x1c;
    int ADMIN_ERR_PENDING_REQUEST =    0x1d;
    int ADMIN_ERR_NOT_DT_STATUS =      0x1e;
    int ADMIN_ERR_OUTSTANDING_CONFIRM = 0x1f;
    int ADMIN_ERR_NO_EMAIL_ADDR =       0x20;
    int ADMIN_ERR_OVER_LIMIT =          0x21;
    int ADMIN_ERR_EMAIL_HOST_FAIL =     0x22;
    int ADMIN_ERR_DNS_FAIL =            0x23;

 //Family (aka Group) types.
    int SNAC_SNAC_GROUP =         0x0000;
    /**
     * SNAC_SNAC_VERSION and SNAC_SNAC_ERR both equal 0x0001, so a bare value of 1 can't tell them
     * apart. Only the field it was read from decides which one it is.
     */
    int SNAC_SNAC_VERSION =         0x0001;

    //view this as an error msg send to the client for this service if it receives a SNAC
    //from the client it doesnt recognize.
    //the error group is this SNAC ID, version is this SNAC and err code is an enumeration of the err.
    //"This SNAC is sent by the server when it receives a SNAC that it either does not recognize,
    //or if it does support the SNAC, it does not want to handle it at this time. "

    int SNAC_SNAC_ERR =               0x0001;
    	//error codes
    	int SNAC_ERR_INVALID_SNAC =                 0x01;
    	int SNAC_ERR_RATE_TO_HOST =                 0x02;
    	int SNAC_ERR_RATE_TO_CLIENT =               0x03;
    	int SNAC_ERR_NOT_LOGGED_ON =                0x04;
    	int SNAC_ERR_SERVICE_UNAVAILABLE =          0x05;
    	int SNAC_ERR_SERVICE_NOT_DEFINED =          0x06;
    	int SNAC_ERR_OBSOLETE_SNAC =                0x07;
    	int SNAC_ERR_NOT_SUPPORTED_BY_HOST =        0x08;
    	int SNAC_ERR_NOT_SUPPORTED_BY_CLIENT =      0x09;
    	int SNAC_ERR_REFUSED_BY_CLIENT =            0x0a;
    	int SNAC_ERR_REPLY_TOO_BIG =                0x0b;
    	int SNAC_ERR_RESPONSES_LOST =               0x0c;
    	int SNAC_ERR_REQUEST_DENIED =               0x0d;
    	int SNAC_ERR_BUSTED_SNAC_PAYLOAD =          0x0e;
    	int SNAC_ERR_INSUFFICIENT_RIGHTS =          0x0f;
    	int SNAC_ERR_IN_LOCAL_PERMIT_DENY =         0x10;
    	int SNAC_ERR_TOO_EVIL_SENDER =              0x11;
    	int SNAC_ERR_TOO_EVIL_RECEIVER =            0x12;
    	int SNAC_ERR_USER_TEMP_UNAVAIL =            0x13;
    	int SNAC_ERR_NO_MATCH =                     0x14;
    	int SNAC_ERR_LIST_OVERFLOW =                0x15;
    	int SNAC_ERR_REQUEST_AMBIGOUS =             0x16;
    	int SNAC_ERR_QUEUE_FULL =                   0x17;
    	int SNAC_ERR_NOT_WHILE_ON_AOL =             0x18;



    //family 1,  Service
    
	 int SERVICE_SNAC_GROUP =           0x0001;
	 
    /**
     * Each family block has the same shape: group id, version, then subtypes starting at 0x0002.
     * Service uses version 0x0002, while every other family in this interface uses 0x0001.
     */
    int SERVICE_SNAC_VERSION =           0x0002;
	   
    //Type 0x0a SNAC Code Change (Class T)
    int SERVICE_RATE_CODE_CHANGE =           0x01;
    /**
     * The 0x0a in the comment above is SNAC_SERVICE_RATE_PARAM_CHANGE, the subtype below that
     * these four codes belong to.
     */
    int SERVICE_RATE_CODE_WARNING =          0x02;
    int SERVICE_RATE_CODE_LIMIT =            0x03;
    int SERVICE_RATE_CODE_CLEAR =            0x04;

    //IDLE flag values (user flags bitfield on)
    int IDLE_FLAGS_PRIVATE =					0x01;

    //1,x numbers
    int SNAC_SERVICE_CLIENT_ONLINE =                 0x0002;
    /**
     * Service subtypes are dense from 0x0002 to 0x0016. Request and answer sit on adjacent
     * numbers: SERVICE_REQUEST 0x4 with SERVICE_RESPONSE 0x5, RATE_PARAMS_QUERY 0x6 with REPLY
     * 0x7, and PAUSE 0xb with PAUSE_ACK 0xc.
     */
    int SNAC_SERVICE_HOST_ONLINE =                   0x0003;
    int SNAC_SERVICE_SERVICE_REQUEST =               0x0004;
    int SNAC_SERVICE_SERVICE_RESPONSE =              0x0005;
    int SNAC_SERVICE_RATE_PARAMS_QUERY =             0x0006;
    int SNAC_SERVICE_RATE_PARAMS_REPLY =             0x0007;
    int SNAC_SERVICE_RATE_ADD_PARAM_SUB =            0x0008;
    int SNAC_SERVICE_RATE_DEL_PARAM_SUB =            0x0009;
    int SNAC_SERVICE_RATE_PARAM_CHANGE =             0x000a;
    int SNAC_SERVICE_PAUSE =                         0x000b;
    int SNAC_SERVICE_PAUSE_ACK =                     0x000c;
    int SNAC_SERVICE_RESUME =                        0x000d;
    int SNAC_SERVICE_NICK_INFO_QUERY =               0x000e;
    int SNAC_SERVICE_NICK_INFO_UPDATE =              0x000f;
    int SNAC_SERVICE_EVIL_NOTIFICATION =             0x0010;
    int SNAC_SERVICE_IDLE_NOTIFICATION =             0x0011;
    int SNAC_SERVICE_MIGRATE_GROUPS =                0x0012;
    int SNAC_SERVICE_MOTD =                          0x0013;
    int SNAC_SERVICE_SET_PRIVACY_FLAGS =             0x0014;
    int SNAC_SERVICE_WELL_KNOWN_URLS =               0x0015;
    int SNAC_SERVICE_NOOP =                          0x0016;






    //SNAC_SERVICE_MOTD has a TLV of thsi type in it's payload.
    int MOTD_CODE_MANDATORY_UPGRADE =          0x1;
    /**
     * The upgrade codes share their names with AUTH_ERR_MANDATORY_UPGRADE and
     * AUTH_ERR_ADVISORY_UPGRADE but not their values (0x1b and 0x1c there), so one cannot be
     * passed where the other is expected.
     */
    int MOTD_CODE_ADVISORY_UPGRADE =           0x2;
    int MOTD_CODE_SYSTEM_BULLETIN =            0x3;
    int MOTD_CODE_TOP_O_THE_WORLD =            0x4;



 
    
    /**
     * Both the TLV_LOCATE_INFO_* tags and TLV_LOCATE_RIGHTS_MAX_SIG_LEN start at 0x01, but they
     * are listed with different messages (SET_INFO and RIGHTS_REPLY), so the message type decides
     * which meaning applies.
     */
    int LOCATE_SNAC_GROUP =               0x0002;
    int LOCATE_SNAC_VERSION =               0x0001;

    //these tlv can be in the the SNAC_LOCATE_SET_INFO  SNAC.
    int TLV_LOCATE_INFO_SIG_TYPE =           0x01;
    int TLV_LOCATE_INFO_SIG_DATA =           0x02;

    //(2,x)
    int SNAC_LOCATE_RIGHTS_QUERY =                0x0002;
    int SNAC_LOCATE_RIGHTS_REPLY =                0x0003;
    int TLV_LOCATE_RIGHTS_MAX_SIG_LEN =           0x01;
    
    int SNAC_LOCATE_SET_INFO =                 0x0004;
    int SNAC_LOCATE_USER_INFO_QUERY =          0x0005;

    //values for the Locate Type bitmask in SNAC_LOCATE_USER_INFO_QUERY payload.
    int LOCATE_TYPE_NORMAL =           0x00000001;
    /**
     * Setting both locate types gives 0x00000003.
     */
    int LOCATE_TYPE_SHORT =            0x00000002;

    int SNAC_LOCATE_USER_INFO_REPLY =             0x0006;


    int SNAC_LOCATE_WATCHER_SUB_REQUEST =         0x0007;
    int SNAC_LOCATE_WATCHER_NOTIFICATION =       0x0008;
   
    
    
    
    int BUDDY_SNAC_GROUP =           0x0003;
   
	 int BUDDY_SNAC_VERSION =         0x0001;
	int SNAC_BUDDY_RIGHTS_QUERY =          0x0002;
    int SNAC_BUDDY_RIGHTS_REPLY =          0x0003;
    //				payload has these tlv
    int TLV_BUDDY_PARM_MAX_BUDDIES =        0x01;

    int TLV_BUDDY_PARM_MAX_WATCHERS =          0x02;
      
    
    
    
    
    /**
     * Add and delete are adjacent subtypes, 0x4 and 0x5. The BOS permit and deny lists below use
     * the same pairing: 0x5 with 0x6, and 0x7 with 0x8.
     */
    int SNAC_BUDDY_ADD_BUDDIES =        0x0004;
    int SNAC_BUDDY_DEL_BUDDIES =        0x0005;
    int SNAC_BUDDY_WATCHER_LIST_QUERY =          0x0006;
    int SNAC_BUDDY_WATCHER_LIST_RESPONSE =          0x0007;
    int SNAC_BUDDY_WATCHER_SUB_REQUEST =          0x0008;
    int SNAC_BUDDY_WATCHER_NOTIFICATION =           0x0009;
    int SNAC_BUDDY_REJECT_NOTIFICATION =            0x000a;
    int SNAC_BUDDY_ARRIVED =            0x000b;
    int SNAC_BUDDY_DEPARTED =          0x000c;

    /**
     * ICBM subtypes are dense from 0x0002 to 0x000c. The pair TOHOST 0x6 and TOCLIENT 0x7 splits
     * one message kind by direction, and the CHAT family repeats this pattern at 0x5 and 0x6.
     */
    int ICBM_SNAC_GROUP =             0x0004;
    int ICBM_SNAC_VERSION =             0x0001;

    int SNAC_ICBM_ADD_PARAMETERS =           0x0002;
    int SNAC_ICBM_DELETE_PARAMETERS =           0x0003;
    int SNAC_ICBM_PARAMETER_QUERY =           0x0004;
    int SNAC_ICBM_PARAMETER_REPLY =           0x0005;
    int SNAC_ICBM_CHANNEL_MSG_TOHOST =           0x0006;
    int SNAC_ICBM_CHANNEL_MSG_TOCLIENT =         0x0007;
    int SNAC_ICBM_EVIL_REQUEST =           0x0008;
    /**
     * This is a flag value placed beside SNAC_ICBM_EVIL_REQUEST, not a subtype, even though its
     * 0x01 sits among subtype numbers.
     */
    int EVIL_REQUEST_FLAG_ANONYMOUS =       0x01;
    int SNAC_ICBM_EVIL_REPLY =           0x0009;
    int SNAC_ICBM_MISSED_CALLS =           0x000a;
    int SNAC_ICBM_CLIENT_ERR =           0x000b;
    //error codes
    int ICBM_CLIENT_ERR_UNSUPPORTED_CHANNEL =       0x01;
    int ICBM_CLIENT_ERR_BUSTED_ICBM_PAYLOAD =       0x02;
    int ICBM_CLIENT_ERR_CHANNEL_SPECIFIC_ERROR =       0x03;

    int SNAC_ICBM_HOST_ACK =           0x000c;

    //ICBM snac tlv
    int ICBM_FLAG_CHANNEL_MSGS_ALLOWED =       0x0001;
    int ICBM_FLAG_MISSED_CALLS_ENABLED =       0x0002;

	//tlv types for ICBM_CHANNEL_MSG* snacs
    int ICBM_TLV_VERSION =           0x01;
    int ICBM_TLV_DATA =              0x02;
    int ICBM_TLV_REQUEST_HOST_ACK =  0x03;
    int ICBM_TLV_AUTO_RESPONSE =     0x04;

    /**
     * Advert tags are dense from 0x0001 to 0x0010, and they share numbers with the two subtypes.
     * For example, ADVERT_TLV_TAGS_SPOT_NUMBER and SNAC_ADVERT_REQUEST_ADS are both 0x0002.
     */
    int ADVERT_SNAC_GROUP =           0x0005;
    int ADVERT_SNAC_VERSION =           0x0001;




    //tlvs for SNAC ADVERTS
    int ADVERT_TLV_TAGS_AD_ID =                0x0001;
    int ADVERT_TLV_TAGS_SPOT_NUMBER =        0x0002;
	int ADVERT_TLV_TAGS_AD_MIME_TYPE =              0x0003;

    int ADVERT_TLV_TAGS_AD_DATA =              0x0004;
    int ADVERT_TLV_TAGS_AD_URL =              0x0005;
    int ADVERT_TLV_TAGS_AD_CAPTION =              0x0006;

    int ADVERT_TLV_TAGS_EXPIRE_SECS =              0x0007;
    int ADVERT_TLV_TAGS_MAX_DISPLAY_COUNT =              0x0008;
    int ADVERT_TLV_TAGS_MIN_DISPLAY_SECS =              0x0009;
    int ADVERT_TLV_TAGS_IDLE_DELAY_NORMAL =              0x000a;
    int ADVERT_TLV_TAGS_IDLE_DELAY_ANIM =              0x000b;
    /**
     * Normal and popup ad types are two separate tags (0x000c and 0x000d), not two values of one
     * tag.
     */
    int ADVERT_TLV_TAGS_AD_TYPE_NORMAL =              0x000c;
    int ADVERT_TLV_TAGS_AD_TYPE_POPUP =              0x000d;
    int ADVERT_TLV_TAGS_WIDTH_HINT =              0x000e;
    int ADVERT_TLV_TAGS_HEIGHT_HINT =              0x000f;
    int ADVERT_TLV_TAGS_ACTIVE_DELAY =              0x0010;
    int SNAC_ADVERT_REQUEST_ADS =          0x0002;
    int SNAC_ADVERT_ADS =          0x0003;
    //INVITE
    
    
    int INVITE_SNAC_GROUP =                0x0006;
    int INVITE_SNAC_VERSION =                0x0001;
    
    int SNAC_INVITE_REQUEST =                0x0002;
    int SNAC_INVITE_REQUEST_ACK =                0x0003;
    //administrative
    
    
    
    
           int ADMIN_SNAC_GROUP =                0x0007;
    /**
     * The admin subtypes are four request/reply pairs on consecutive numbers: info 0x2/0x3, change
     * 0x4/0x5, confirm 0x6/0x7 and delete 0x8/0x9.
     */
    int ADMIN_SNAC_VERSION =                0x0001;

    int SNAC_ADMIN_INFO_QUERY =                0x0002;
    int SNAC_ADMIN_INFO_REPLY =                0x0003;
    int SNAC_ADMIN_INFO_CHANGE_REQUEST =                0x0004;
    int SNAC_ADMIN_INFO_CHANGE_REPLY =                0x0005;
    int SNAC_ADMIN_ACCT_CONFIRM_REQUEST =                0x0006;
    int SNAC_ADMIN_ACCT_CONFIRM_REPLY =                0x0007;
    int SNAC_ADMIN_ACCT_DELETE_REQUEST =                0x0008;
    int SNAC_ADMIN_ACCT_DELETE_REPLY =                0x0009;
    
    //popup






    
    
    
    int POPUP_SNAC_GROUP =                 0x0008;
    /**
     * This family has a single subtype, DISPLAY_POPUP. Its width and height hint tags (0x0003,
     * 0x0004) have different values from the advert hint tags (0x000e, 0x000f).
     */
    int POPUP_SNAC_VERSION =        0x0001;
    
    int SNAC_POPUP_DISPLAY_POPUP =                0x0002;
  
    int TLV_POPUP_DATA =                 0x0001;
    int TLV_POPUP_MORE_INFO_URL =                0x0002;
    int TLV_POPUP_WIDTH_HINT =                0x0003;
    int TLV_POPUP_HEIGHT_HINT =                0x0004;
    int TLV_POPUP_DELAY =                0x0005;
    

    

	  //BOS
    
	 int BOS_SNAC_GROUP =                                        0x0009;
    /**
     * Permit and deny lists each get an add/delete pair of subtypes. The only BOS error value
     * defined here is BOS_ERR_WRONG_MODE.
     */
    int BOS_SNAC_VERSION =                                          0x0001;
    int SNAC_BOS_RIGHTS_QUERY =                                 0x0002;
   
    int SNAC_BOS_RIGHTS_REPLY =                 0x0003;
   
   /**
    * These two tags are listed with the rights reply and restart at 0x0001, like the other rights
    * tag tables.
    */
   int TLV_BOS_RIGHT_MAX_PERMITS =                  0x0001;
   int TLV_BOS_RIGHT_MAX_DENIES =                  0x0002;
    
    int SNAC_BOS_SET_GROUP_PERMIT_MASK =                               0x0004;
    
    int SNAC_BOS_ADD_PERM_LIST_ENTRIES =                  0x0005;
   int SNAC_BOS_DEL_PERM_LIST_ENTRIES =                  0x0006;
   int SNAC_BOS_ADD_DENY_LIST_ENTRIES =                  0x0007;
   int SNAC_BOS_DEL_DENY_LIST_ENTRIES =                  0x0008;
   int SNAC_BOS_ERR =                 0x0009;
  
   int BOS_ERR_WRONG_MODE =                           0x0001;
  
   
   //USER LOOKUP
   
   int USER_LOOKUP_SNAC_GROUP =                            0x000A;
   /**
    * This family has one query subtype and one reply subtype.
    */
   int USER_LOOKUP_SNAC_VERSION =                            0x0001;
   
   int SNAC_USER_LOOKUP_FIND_BY_EMAIL =                            0x0002;
   int SNAC_USER_LOOKUP_FIND_REPLY =                            0x0003;
   
   
   
    //stats
   	int STATS_SNAC_GROUP =                            0x000B;
   	int STATS_SNAC_VERSION =                            0x0001;
   	
   	
   	
   	/**
   	 * IMPRESSION and CLICK_THROUGH each have a plain tag (0x1, 0x2) and an _EX tag (0x4, 0x5), so
   	 * matching only one of each pair misses the other.
   	 */
   	int STATS_TLV_TAGS_EVENT_IMPRESSION =               0x0001;
   	int STATS_TLV_TAGS_EVENT_CLICK_THROUGH =            0x0002;
   	int STATS_TLV_TAGS_REQ_HOST_ACK =                    0x0003;
    int STATS_TLV_TAGS_EVENT_IMPRESSION_EX =            0x0004;
   	int STATS_TLV_TAGS_EVENT_CLICK_THROUGH_EX =         0x0005;
   	int STATS_TLV_TAGS_EVENT_POTENT_IMPRESSION_EX =     0x0006;
   	int STATS_TLV_TAGS_EVENT_FILE_XFER =               0x0007;
   	/**
   	 * Stats subtypes are dense from 0x0002 to 0x0004.
   	 */
   	int SNAC_STATS_SET_MIN_REPORT_INTERVAL =            0x0002;
   	int SNAC_STATS_REPORT_EVENTS =            0x0003;
   	int SNAC_STATS_REPORT_ACK =            0x0004;
   	
   	//translate
   	
   	int TRANSLATE_SNAC_GROUP =             0x000C;
   	/**
   	 * Translate has one request/reply pair at 0x0002 and 0x0003.
   	 */
   	int TRANSLATE_SNAC_VERSION =             0x0001;
   	
   	int SNAC_TRANSLATE_TRANSLATE_REQUEST =             0x0002;
   	int SNAC_TRANSLATE_TRANSLATE_REPLY =             0x0003;
   	
    //tlv types for chat rendezvous
    int CHAT_RENDEZVOUS_DESTINATION_ROOM_ID = 0x2711;
    int CHAT_RENDEZVOUS_DESTINATION_URL =     0x2712;

    int CHAT_CREATION_CREATION_NOT_ALLOWED =    0x0;
    int CHAT_CREATION_ROOM_CREATION_ALLOWED =   0x1;
    int CHAT_CREATION_EXCH_CREATION_ALLOWED =   0x2;
    
    /**
     * These are single bits, so EVILABLE | OCCUPANT_PEEK_ALLOWED = 0x9.
     */
    int CHAT_FLAGS_EVILABLE =                     0x0001;
    int CHAT_FLAGS_NAV_ONLY =                     0x0002;
    int CHAT_FLAGS_INSTANCING_ALLOWED =           0x0004;
    int CHAT_FLAGS_OCCUPANT_PEEK_ALLOWED =        0x0008;
    
    /**
     * Five bits select which details are wanted; all five together make 0x1f.
     */
    int CHAT_DETAILS_SHORT_DESC =                 0x0001;
    int CHAT_DETAILS_FULL_DESC =                  0x0002;
    int CHAT_DETAILS_INSTANCE_INFO =              0x0004;
    int CHAT_DETAILS_NAV_SHORT_DESC =             0x0008;
    int CHAT_DETAILS_NAV_INSTANCE_INFO =          0x0010;

    //chat exchange info tl vtypes
    int CHAT_INFO_BROWSABLE_TREE =          0x0001;
    int CHAT_INFO_EXCLUSIVELY_FOR_CLASS =   0x0002;
    int CHAT_INFO_MAX_CONCURRENT_ROOMS =    0x0003;
    int CHAT_INFO_MAX_ROOM_NAME_LEN =       0x0004;
    int CHAT_INFO_ROOT_ROOMS =              0x0005;
    int CHAT_INFO_SEARCH_TAGS =             0x0006;

    //tlv types for room info
    int CHAT_INFO_CHILD_ROOMS =               0x0065;/*101*/
    int CHAT_INFO_CONTAINS_USER_CLASS =       0x0066;/*102*/
    int CHAT_INFO_CONTAINS_USER_ARRAY =       0x0067;/*103*/
    int CHAT_INFO_EVIL_GENERATED =            0x0068;/*104*/
    int CHAT_INFO_EVIL_GENERATED_ARRAY =      0x0069;/*105*/
    int CHAT_INFO_FULLY_QUALIFIED_NAME =      0x006a;/*106*/
    int CHAT_INFO_MODERATOR =                 0x006b;/*107*/
    int CHAT_INFO_MORE_ROOM_INFO =            0x006c;/*108*/
    int CHAT_INFO_NUM_CHILDREN =              0x006d;/*109*/
    int CHAT_INFO_NUM_INSTANCES  =            0x006e;/*110*/
    int CHAT_INFO_OCCUPANCY  =                0x006f;/*111*/
    int CHAT_INFO_OCCUPANCY_ARRAY  =          0x0070;/*112*/
    int CHAT_INFO_OCCUPANT_EVIL   =           0x0071;/*113*/
    int CHAT_INFO_OCCUPANT_EVIL_ARRAY  =      0x0072;/*114*/
    int CHAT_INFO_OCCUPANT_LIST  =            0x0073;/*115*/
    int CHAT_INFO_PARENT_ROOM  =              0x0074;/*116*/
    int CHAT_INFO_ROOM_ACTIVITY  =            0x0075;/*117*/
    int CHAT_INFO_ROOM_ACTIVITY_ARRAY  =      0x0076;/*118*/
    int CHAT_INFO_ROOM_GROSS_EVIL  =          0x0077;/*119*/
    int CHAT_INFO_ROOM_NET_EVIL  =            0x0078;/*120*/
    int CHAT_INFO_SPEAKER   =                 0x0079;/*121*/


    /**
     * The second room-info band starts at 201, so the values 122 to 200 are unused.
     */
    int CHAT_INFO_CHAT_FLAG =                0x00c9;/*201*/
    int CHAT_INFO_CREATE_TIME  =             0x00ca;/*202*/
    int CHAT_INFO_CREATOR =                  0x00cb;/*203*/
    int CHAT_INFO_DESCRIPTION =              0x00cc;/*204*/
    int CHAT_INFO_DESCRIPTION_URL   =        0x00cd;/*205*/
    int CHAT_INFO_IS_CLOSED   =              0x00ce;/*206*/
    int CHAT_INFO_LANGUAGE   =               0x00cf;/*207*/
    int CHAT_INFO_MANDATORY_CHANNELS   =     0x00d0;/*208*/
    int CHAT_INFO_MAX_MSG_LEN   =            0x00d1;/*209*/
    int CHAT_INFO_MAX_OCCUPANCY    =         0x00d2;/*210*/
    int CHAT_INFO_NAME    =                  0x00d3;/*211*/
    int CHAT_INFO_OPTIONAL_CHANNELS    =     0x00d4;/*212*/
    int CHAT_INFO_CREATION_PERMISSION    =   0x00d5;/*213*/

    //chat nav
    int CHAT_NAV_SNAC_GROUP =                0x000d;
    /**
     * Chat navigation subtypes are dense from 0x0002 to 0x0009.
     */
    int CHAT_NAV_SNAC_VERSION =                0x0001;




    //room searches.
    int CHAT_SEARCH_SEARCH_ROOM_NAME =                 0x1;
    int CHAT_SEARCH_SEARCH_ROOM_DESC =                 0x2;
    int CHAT_SEARCH_SEARCH_ROOM_CONTENTS =             0x3;
    int CHAT_SEARCH_AFFINITY_GROUP =                 0x4;

    /**
     * The search terms tag is 0x64, or 100 decimal, above the search kinds 1 to 4.
     */
    int CHAT_SEARCH_SEARCH_TERMS =               0x64 /*100*/;


    /**
     * Response tags run from 0x0001 to 0x0004 and share these numbers with the search kinds above.
     */
    int CHAT_RESPONSES_REDIRECT =                     0x0001;
    int CHAT_RESPONSES_MAX_CONCURRENT_ROOMS =         0x0002;
    int CHAT_RESPONSES_EXCHANGE_DESC =                0x0003;
    int CHAT_RESPONSES_ROOM_DESC =                    0x0004;


    //chat navigation snacs
 
    int SNAC_CHAT_NAV_REQUEST_CHAT_RIGHTS =                     0x0002;
    int SNAC_CHAT_NAV_REQUEST_EXCHANGE_INFO =                     0x0003;
    int SNAC_CHAT_NAV_REQUEST_ROOM_INFO =                     0x0004;
    int SNAC_CHAT_NAV_REQUEST_MORE_ROOM_INFO =                     0x0005;
    int SNAC_CHAT_NAV_REQUEST_OCCUPANT_LIST =                     0x0006;
    int SNAC_CHAT_NAV_SEARCH_FOR_ROOM =                     0x0007;
    int SNAC_CHAT_NAV_CREATE_ROOM =                     0x0008;
    int SNAC_CHAT_NAV_NAV_INFO =                    0x0009;
   //chat 
   int CHAT_SNAC_GROUP =                0x000e;
   /**
    * This is the last family here, at 0x000e, and its subtypes are dense from 0x0002 to 0x0009.
    */
   int CHAT_SNAC_VERSION =                0x0001;
   
   // TLV  of type 0x0001
   int CHAT_JOIN_ROOM_ROOM_ID =                        0x0001;
   
   //other chat types
   int CHAT_TLV_CHAT_TO_ROOM =            0x01;
   /**
    * Chat tags are dense from 0x01 to 0x07.
    */
   int CHAT_TLV_WHISPER_TO_USER =         0x02;
   int CHAT_TLV_SENDER =         0x03;
   int CHAT_TLV_VERSION =         0x04;
   int CHAT_TLV_DATA =         0x05;
   int CHAT_TLV_REQUEST_REFLECTION =         0x06;
   int CHAT_TLV_AUTO_RESPONSE =         0x07;
   
   int SNAC_CHAT_ROOM_INFO_UPDATE =                        0x0002;
   int SNAC_CHAT_USERS_JOINED =                        0x0003;
   int SNAC_CHAT_USERS_LEFT =                        0x0004;
   int SNAC_CHAT_CHANNEL_MSG_TOHOST =                        0x0005;
   int SNAC_CHAT_CHANNEL_MSG_TOCLIENT =                        0x0006;
   int SNAC_CHAT_EVIL_REQUEST =                        0x0007;
   int SNAC_CHAT_EVIL_REPLY =                        0x0008;
   int SNAC_CHAT_CLIENT_ERR =                        0x0009;
   
   /**
    * Chat client errors put busted-payload at 0x1 and channel-specific at 0x2, while the ICBM
    * table puts the matching names at 0x2 and 0x3 behind UNSUPPORTED_CHANNEL, so the same name
    * stem does not give the same value.
    */
   int CHAT_CLIENT_ERR_BUSTED_CHAT_PAYLOAD =           0x1;
   int CHAT_CLIENT_ERR_CHANNEL_SPECIFIC_ERROR =        0x2;
   
	 



    
}

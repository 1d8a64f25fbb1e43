/*
 * Models one chat room as an optional identifier (exchange, cookie, instance), a detail level, a
 * short description and a full description. A room is built empty, from ready-made parts, or from
 * a protocol-level snac.ChatRoomDesc whose TLV list is unpacked into a ChatRoomDesc. The getters
 * tolerate missing parts by returning null or -1. The setters create the identifier or description
 * on first use, so fields can be filled in any order. toString prints only the sections that the
 * detail level calls for.
 */
package main;

import snac.SnacConstants;
import snac.TLV;

/**
 * A collection representing a chat room.
 */
public class ChatRoom implements SnacConstants
{
   /**
    * A basic specification of a room, specifying name, etc.
    */
   public static final int SHORT_DESCRIPTION = 1;

   /**
    * A full specification of a room, specifying what constants are available
    * (etc).
    */
   public static final int FULL_DESCRIPTION = 2;

   /**
    * The -1 defaults match the value getExchange and getInstance return when no identifier exists,
    * and the placeholder the setters use for parts not yet known.
    */
   public static final int DEFAULT_EXCHANGE = -1;
   public static final int DEFAULT_INSTANCE = -1;

   //*** Instance Variables ***
   private ChatRoomID id;
   private int detailLevel;
   private ChatRoomDesc description;
   private ChatRoomFullDesc fullDescription;

   public ChatRoom()
   {
      id = null;
      detailLevel = 0;
      description = null;
      fullDescription = null;
   }

   /**
    * Constructs a new ChatRoom with the specified id, detail, description and
    * fullDescription.
    */
   public ChatRoom(ChatRoomID id, int detail, ChatRoomDesc desc, ChatRoomFullDesc fullDesc)
   {
      this.id = id;
      detailLevel = detail;
      description = desc;
      fullDescription = fullDesc;
   }

   /**
    * Copies the identifier only when the source has one, so a source without an id leaves
    * getExchange and getInstance at -1. A cookie length of zero is stored as a null cookie rather
    * than an empty array. The description is filled only from TLV types actually present, leaving
    * absent fields at their Java defaults (null or 0).
    */
   public ChatRoom(snac.ChatRoomDesc desc) {
      if(desc.id != null) {
         int exchange = desc.id.exchange;
         byte[] cookie = null;
         int i = desc.id.instancenum;
         if(desc.id.cookieLength > 0)
            cookie = desc.id.cookie;
         id = new ChatRoomID(exchange, cookie, i);
      }

      detailLevel = desc.detaillvl;

      if(desc.description != null) {
         TLV tlv = desc.description.tlv;
         description = new ChatRoomDesc();

         if(tlv.tlvTypePresent(CHAT_INFO_NAME))  // name
            description.setName(tlv.getTlvDataAsString(CHAT_INFO_NAME));
         if(tlv.tlvTypePresent(CHAT_INFO_FULLY_QUALIFIED_NAME))  // full name
            description.setFullName(tlv.getTlvDataAsString(CHAT_INFO_FULLY_QUALIFIED_NAME));
         tlv.tlvTypePresent(CHAT_INFO_CHAT_FLAG);  // flags

         if(tlv.tlvTypePresent(CHAT_INFO_LANGUAGE))  // default lang
            description.setLanguage(tlv.getTlvDataAsString(CHAT_INFO_LANGUAGE));
         if(tlv.tlvTypePresent(CHAT_INFO_MAX_MSG_LEN))  // max msg len
            description.setMaxMessageLength(tlv.getTlvDataAsU16(CHAT_INFO_MAX_MSG_LEN));
         if(tlv.tlvTypePresent(CHAT_INFO_MAX_OCCUPANCY))  // maxoccupancy
            description.setMaxOccupancy(tlv.getTlvDataAsU16(CHAT_INFO_MAX_OCCUPANCY));
      }
   }

   public byte[] getCookie()
   {
      if (id != null)
         return id.getCookie();
      else
         return null;
   }

   public int getDetailLevel()
   {
      return detailLevel;
   }

   public int getExchange()
   {
      if (id != null)
         return id.getExchange();
      else
         return -1;
   }

   public int getInstance()
   {
      if (id != null)
         return id.getInstance();
      else
         return -1;
   }

   public String getName()
   {
      if (description != null)
         return description.getName();
      else
         return null;
   }

   /**
    * Creating the identifier here fills exchange and instance with -1. For example, setCookie
    * followed by getExchange returns -1 until setExchange is called.
    */
   public void setCookie(byte[] cookie)
   {
      if (id == null)
         id = new ChatRoomID(-1, cookie, -1);
      else
         id.setCookie(cookie);
   }

   public void setDetailLevel(int detail)
   {
      detailLevel = detail;
   }

   public void setExchange(int exchange)
   {
      if (id == null)
         id = new ChatRoomID(exchange, null, -1);
      else
         id.setExchange(exchange);
   }

   public void setInstance(int instance)
   {
      if (id == null)
         id = new ChatRoomID(-1, null, instance);
      else
         id.setInstance(instance);
   }

   /**
    * The description is created lazily, so setting a name on an empty room makes getName non-null
    * from then on.
    */
   public void setName(String name)
   {
      if (description == null)
         description = new ChatRoomDesc();
      description.setName(name);
   }

   public String toString(String tabs)
   {
      //*** Chat Room ID ***
      String retval = tabs + "Chat Room ID:\n";
      if (id != null)
         retval += id.toString(tabs + "  ");
      else
         retval += tabs + "  null\n";

      //*** Detail Level ***
      retval += tabs + "Chat Room Detail Level: " + detailLevel + "\n";

      //*** Description ***
      if (detailLevel >= SHORT_DESCRIPTION)
      {
         retval += tabs + "Chat Room Description:\n";
         if (description != null)
            retval += description.toString(tabs + "  ");
         else
            retval += tabs + "null\n";
      }

      //*** Full Description ***
      if (detailLevel == FULL_DESCRIPTION)
      {
         retval += "Chat Room Additional Description:\n";
         if (fullDescription != null)
            retval += fullDescription.toString(tabs + "  ");
         else
            retval += tabs + "null\n";
      }

      return retval;
   }
}

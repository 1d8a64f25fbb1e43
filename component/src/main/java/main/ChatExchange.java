/*
 * Builds one chat exchange's settings from a ChatExchangeDesc by checking each known TLV type in
 * its block and decoding only the ones present. Values are read as strings, 32-bit and U16 values,
 * single signed bytes, bit flags, or back-to-back streams of room ids and tags. Getters and
 * setters then read and write the fields with no checks. toString(leader) renders every field as
 * indented lines of text, naming creationPermission through the three constants.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import snac.ChatExchangeDesc;
import snac.SnacConstants;
import snac.SnacTlvBlock;
import snac.TLV;

import uiutil.ErrorMgr;

/**
 * Holds one chat exchange's settings. Any field whose TLV is missing from the description keeps
 * its Java default (0, false or null).
 */
public class ChatExchange implements SnacConstants {
  /**
   * These constants are not final, so toString compares creationPermission against whatever values
   * they hold when it runs.
   */
  public static int CREATION_NOT_ALLOWED = 0;
  public static int ROOM_CREATION_ALLOWED = 1;
  public static int EXCHANGE_CREATION_ALLOWED = 2;

  private int id;
  private String name;
  private int creationTime;
  private boolean isTree;
  private boolean isForDT;
  private boolean isForAdmin;
  private boolean isForAOL;
  private boolean isForOscarPay;
  private boolean isForOscarFree;
  private int maxConcurrentRooms;
  private int maxRoomNameLength;
  private int maxOccupancy;
  private int maxMessageLength;
  private int creationPermission;
  /**
   * Stays null unless the root-rooms TLV is present and reads without error; present but empty
   * data gives a zero-length array.
   */
  private ChatRoomID[] rootRooms;
  /**
   * Set the same way as rootRooms: null when absent or unreadable, zero-length for empty data.
   */
  private int[] searchTags;
  /**
   * Tag passed to ErrorMgr.warn when a room id or tag stream fails to read.
   */
  private String MODULE = "ChatExchange";

  public ChatExchange(int id) {
    this.id = id;
  }

  /**
   * Every TLV in the description is optional. A null description leaves everything except id at
   * its default.
   */
  public ChatExchange(ChatExchangeDesc ced) {
    // ced itself must not be null, because its id is read before the description check.
    this.id = ced.id;

    if (ced.description != null) {
      SnacTlvBlock ceTlv = ced.description;
      TLV tlv = ceTlv.tlv;
      // Only the presence of this TLV matters; its value is never read, and without it isTree
      // stays false.
      if (tlv.tlvTypePresent(CHAT_INFO_BROWSABLE_TREE)) {
        isTree = true;
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_NAME)) {
        this.name = tlv.getTlvDataAsString(CHAT_INFO_NAME);
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_CREATE_TIME)) {
        this.creationTime = tlv.getTlvDataAsS32(CHAT_INFO_CREATE_TIME);
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_EXCLUSIVELY_FOR_CLASS)) {
        // Bits above 0x0010 are ignored, so perms 0x0021 sets only isForDT.
        int perms = tlv.getTlvDataAsU16(CHAT_INFO_EXCLUSIVELY_FOR_CLASS);
        // Each bit sets one flag independently. For example, perms 0x0005 sets isForDT and
        // isForAOL and clears the other three.
        isForDT       = 0 != (perms & 0x0001);
        isForAdmin    = 0 != (perms & 0x0002);
        isForAOL      = 0 != (perms & 0x0004);
        isForOscarPay = 0 != (perms & 0x0008);
        isForOscarFree= 0 != (perms & 0x0010);
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_MAX_CONCURRENT_ROOMS)) {
        // Only the first byte of the value is kept, widened from a signed Java byte.
        this.maxConcurrentRooms = tlv.getTlvData(CHAT_INFO_MAX_CONCURRENT_ROOMS)[0];
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_MAX_ROOM_NAME_LEN)) {
        // This uses the same single-byte signed read as the line above, so a stored byte 0xC8
        // yields -56 rather than 200.
        this.maxRoomNameLength = tlv.getTlvData(CHAT_INFO_MAX_ROOM_NAME_LEN)[0];
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_MAX_OCCUPANCY)) {
        // Read through the U16 accessor, unlike the single-byte limits above.
        this.maxOccupancy = tlv.getTlvDataAsU16(CHAT_INFO_MAX_OCCUPANCY);
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_MAX_MSG_LEN)) {
        this.maxMessageLength = tlv.getTlvDataAsU16(CHAT_INFO_MAX_MSG_LEN);
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_CREATION_PERMISSION)) {
        // Single signed byte; toString names only values equal to the three constants, and
        // anything else prints as unknown.
        this.creationPermission = tlv.getTlvData(CHAT_INFO_CREATION_PERMISSION)[0];
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_ROOT_ROOMS)) {
        byte[] roomId = tlv.getTlvData(CHAT_INFO_ROOT_ROOMS);
        ByteArrayInputStream bais = new ByteArrayInputStream(roomId);
        DataInputStream dis = new DataInputStream(bais);
  
        // Room ids are read back to back until the buffer is used up. rootRooms is assigned only
        // after the loop, so an IOException part way through leaves it unchanged.
        Vector rooms = new Vector();
        try {
          // For a stream backed by a ByteArrayInputStream, available() is the count of unread
          // bytes, so the loop stops at the end of the buffer, and empty data makes no entries.
          while (dis.available() != 0) {
            rooms.addElement(new ChatRoomID(dis));
          }
  
          // The Vector holds untyped elements, so each one is cast while being copied into the
          // typed array.
          int nLim = rooms.size();
          rootRooms = new ChatRoomID[nLim];
  
          for (int i = 0; i < nLim; i++) {
            rootRooms[i] = (ChatRoomID) rooms.elementAt(i);
          }
  
        } catch (IOException e) {
          ErrorMgr.warn(MODULE, "Exception reading root room ids in chat exchange description.");
        }
      }
  
      if (tlv.tlvTypePresent(CHAT_INFO_SEARCH_TAGS)) {
        byte[] buf = tlv.getTlvData(CHAT_INFO_SEARCH_TAGS);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bais);
  
        Vector tags = new Vector();
        try {
          while (dis.available() != 0) {
            // Each tag is a 2-byte big-endian unsigned value. For example, bytes 00 05 01 00 give
            // tags [5, 256]. An odd trailing byte throws EOFException, and searchTags is then left
            // unchanged.
            Integer newTag = new Integer(dis.readUnsignedShort());
            tags.addElement(newTag);
          }
  
          int nLim = tags.size();
          searchTags = new int[nLim];
  
          for (int i = 0; i < nLim; i++) {
            searchTags[i] = ((Integer) tags.elementAt(i)).intValue();
          }
  
        } catch (IOException e) {
          ErrorMgr.warn(MODULE, "Exception reading search tags in chat exchange description.");
        }
      }
    }
  }

  public int getId() { return id; }
  public String getName() { return name; }
  public int getCreationTime() { return creationTime; }
  public boolean getIsTree() { return isTree; }
  public boolean getIsForDT() { return isForDT; }
  public boolean getIsForAdmin() { return isForAdmin; }
  public boolean getIsForAOL() { return isForAOL; }
  public boolean getIsForOscarPay() { return isForOscarPay; }
  public boolean getIsForOscarFree() { return isForOscarFree; }
  public int getMaxConcurrentRooms() { return maxConcurrentRooms; }
  public int getMaxRoomNameLength() { return maxRoomNameLength; }
  public int getMaxOccupancy() { return maxOccupancy; }
  public int getMaxMessageLength() { return maxMessageLength; }
  public int getCreationPermission() { return creationPermission; }
  /**
   * The array getters return the stored arrays themselves, so a caller's changes to an element
   * show up in this object.
   */
  public ChatRoomID[] getRootRooms() { return rootRooms; }
  public int[] getSearchTags() { return searchTags; }

  public void setId(int id) { this.id = id; }
  public void setName(String name) { this.name = name; }
  public void setCreationTime(int ct) { this.creationTime = ct; }
  public void setIsTree(boolean it) { this.isTree = it; }
  public void setIsForDT(boolean idt) { this.isForDT = idt; }
  public void setIsForAdmin(boolean ifa) { this.isForAdmin = ifa; }
  public void setIsForAOL(boolean ia) { this.isForAOL = ia; }
  public void setIsForOscarPay(boolean iop) { this.isForOscarPay = iop; }
  public void setIsForOscarFree(boolean iof) { this.isForOscarFree = iof; }
  public void setMaxConcurrentRooms(int mcr) { this.maxConcurrentRooms = mcr; }
  public void setMaxRoomNameLength(int mrnl) { this.maxRoomNameLength = mrnl; }
  public void setMaxOccupancy(int mo) { this.maxOccupancy = mo; }
  public void setMaxMessageLength(int mml) { this.maxMessageLength = mml; }
  public void setCreationPermission(int b) { this.creationPermission = b; }
  /**
   * Stores the caller's array reference as given, so later changes the caller makes to it are seen
   * here.
   */
  public void setRootRooms(ChatRoomID[] rr) { this.rootRooms = rr; }
  public void setSearchTags(int[] st) { this.searchTags = st; }

  /**
   * Prefixes every line with leader, and indents root rooms by one more space. Null rootRooms or
   * searchTags print headers with no entries.
   */
  public String toString(final String leader) {
    // String concatenation turns a null name into the text "null".
    String s = leader + "id: " + id + "\n";
    s += leader + "name: " + name + "\n";
    s += leader + "creation time: " + creationTime + "\n";
    s += leader + "browsable tree: " + isTree + "\n";
    // Flags print in a fixed order, each followed by a space, so isForDT and isForAOL together
    // print "[ DT AOL ]".
    s += leader + "exclusivity: [ ";
    if (isForDT) {
      s += "DT ";
    }

    if (isForAdmin) {
      s += "Admin ";
    }

    if (isForAOL) {
      s += "AOL ";
    }

    if (isForOscarPay) {
      s += "Pay ";
    }

    if (isForOscarFree) {
      s += "Free ";
    }

    s += "]\n";
    s += leader + "maxConcurrentRooms: " + maxConcurrentRooms + "\n";
    s += leader + "maxRoomNameLength: " + maxRoomNameLength + "\n";
    s += leader + "maxOccupancy: " + maxOccupancy + "\n";
    s += leader + "maxMessageLength: " + maxMessageLength + "\n";
    s += leader + "creationPermission: ";
    // Any value other than these three constants prints as unknown rather than failing.
    if (creationPermission == CREATION_NOT_ALLOWED) {
      s += "Not allowed\n";
    } else if (creationPermission == ROOM_CREATION_ALLOWED) {
      s += "Room creation allowed\n";
    } else if (creationPermission == EXCHANGE_CREATION_ALLOWED) {
      s += "Exchange creation allowed\n";
    } else {
      s += "Unknown value\n";
    }

    s += leader + "root rooms:\n";
    for (int i = 0; rootRooms != null && i < rootRooms.length; i++) {
      // No newline is added between entries here, and the index label uses the caller's leader
      // only through the extra-space prefix passed on.
      s += i + ") " + rootRooms[i].toString(leader + " ");
    }

    s += leader + "search tags: ";
    for (int i = 0; searchTags != null && i < searchTags.length; i++) {
      // Each tag is followed by a space, so tags [5, 256] print as "search tags: 5 256 " before
      // the closing newline.
      s += "" + searchTags[i] + " ";
    }

    // Ends the tags line even when searchTags is null or empty, so the output always ends in a
    // newline.
    s += "\n";

    return s;
  }
}

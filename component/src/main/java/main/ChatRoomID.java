/*
 * Holds the three values that identify a chat room: exchange, cookie and instance. It can be built
 * directly or read from a stream in wire order, which is an unsigned 16-bit exchange, a one-byte
 * cookie length, the cookie bytes and a signed 16-bit instance.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import util.JUtil;

/**
 * Represents a container for chat room identification information which is
 * typically returned in OSCAR protocols.
 */
public class ChatRoomID
{
   private int exchange;
   private byte[] cookie;
   private int instance;

   public ChatRoomID(int exchange, byte[] cookie, int instance)
   {
      this.exchange = exchange;
      this.cookie = cookie;
      this.instance = instance;
   }

   public ChatRoomID(DataInputStream is) throws IOException
   {
      exchange = is.readUnsignedShort();
      // The length prefix is one unsigned byte, so cookies read here hold 0 to 255 bytes.
      // readFully throws EOFException if the stream ends before that many bytes arrive.
      int len = is.readUnsignedByte();
      cookie = new byte[len];
      is.readFully(cookie, 0, len);
      // readShort is signed, so an instance sent as 0xFFFF comes back as -1.
      instance = is.readShort();
   }

   public byte[] getCookie()
   {
      return cookie;
   }

   public void setCookie(byte[] c)
   {
      cookie = c;
   }

   public int getExchange()
   {
      return exchange;
   }

   public void setExchange(int exch)
   {
      exchange = exch;
   }

   public int getInstance()
   {
      return instance;
   }

   public void setInstance(int inst)
   {
      instance = inst;
   }

   public String toString(String tabs)
   {
      String retval = tabs + "exchange: " + exchange + "\n"
         + tabs + "cookie: ";
      if (cookie != null)
         retval += JUtil.bytesToHexString(cookie) +
                   " (" + new String(cookie) + ")\n";
      else
         retval += "null\n";
      retval +=
         tabs + "instance: " + instance + "\n";

      return retval;
   }
}

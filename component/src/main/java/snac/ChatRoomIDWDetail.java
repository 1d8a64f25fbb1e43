/*
 * Holds a chat room identifier with a one-byte detail level, read from and written to a stream in
 * that order.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChatRoomIDWDetail implements SnacConstants
{
   private static final String MODULE = "SNAC";

   public ChatRoomID id;
   public int detaillvl;

   public ChatRoomIDWDetail(ChatRoomID id, int detaillvl)
   {
      this.id = id;
      this.detaillvl = detaillvl;
   }

   ChatRoomIDWDetail(DataInputStream in) throws IOException
   {
      id = new ChatRoomID(in);
      detaillvl = in.readUnsignedByte();
   }

   public void write(DataOutputStream out) throws IOException
   {
      id.write(out);
      // writeByte keeps only the low 8 bits, so a level of 300 is written as 44.
      out.writeByte(detaillvl);
   }
}

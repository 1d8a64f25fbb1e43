/*
 * Holds a chat room description and moves it to and from the wire. The layout is the room ID, then
 * one unsigned detail-level byte, then a TLV block. The stream constructor and write() use the
 * same field order.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChatRoomDesc implements SnacConstants {

    private static final String MODULE = "SNAC";

    public ChatRoomID id;
    public int detaillvl;
    public SnacTlvBlock description;

    public ChatRoomDesc(ChatRoomID id, int detaillvl, 
			SnacTlvBlock description) 
    {
		this.id = id;
	this.detaillvl = detaillvl;
	this.description = description;
    }

    public ChatRoomDesc(DataInputStream in) throws IOException {
	id = new ChatRoomID(in);
	detaillvl = in.readUnsignedByte();
	description = new SnacTlvBlock(in);
    }

    public void write(DataOutputStream out) throws IOException {
	id.write(out);
	// writeByte keeps only the low 8 bits of detaillvl, which matches the single unsigned byte
	// that the stream constructor reads.
	out.writeByte(detaillvl);
	description.write(out);
    }

}

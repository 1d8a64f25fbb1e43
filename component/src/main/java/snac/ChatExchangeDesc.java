package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chat exchange: u16 id, then a TLV block of CHAT_INFO_* values.
 */
public class ChatExchangeDesc
{
	public int id;
	public SnacTlvBlock description;

	public ChatExchangeDesc(int id, SnacTlvBlock description)
	{
		this.id = id;
		this.description = description;
	}

	public ChatExchangeDesc(DataInputStream in)
		throws IOException
	{
		id = in.readUnsignedShort();
		description = new SnacTlvBlock(in);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		out.writeShort(id);
		description.write(out);
	}
}

package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A u16 count and exactly that many TLVs, so it can sit inside a larger record.
 */
public class SnacTlvBlock
{
	public int numTlvs;
	public TLV tlv;

	public SnacTlvBlock(int numTlvs, TLV tlv)
	{
		this.numTlvs = numTlvs;
		this.tlv = tlv;
	}

	public SnacTlvBlock(DataInputStream in)
		throws IOException
	{
		numTlvs = in.readUnsignedShort();
		tlv = new TLV(numTlvs);
		for (int i = 0; i < numTlvs; i++)
			tlv.addElement(new SnacTlv(in));
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		if (tlv.size() < numTlvs)
			throw new IOException("write underflow");
		if (tlv.size() > numTlvs)
			throw new IOException("write overflow");
		out.writeShort(numTlvs);
		tlv.writeTlvVector(out);
	}
}

package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A list of SnacTlv written back to back with no count; a reader takes TLVs until its data ends.
 * Lookups return the first TLV of a type.
 */
public class TLV extends Vector
{
	public TLV()
	{
		super();
	}

	public TLV(int initialCapacity)
	{
		super(initialCapacity);
	}

	/** A TLV with no value: its presence is the flag. */
	public void addTlv(int type)
	{
		addElement(new SnacTlv(type, new byte[0]));
	}

	public void addTlv(int type, String value)
	{
		addElement(new SnacTlv(type, value.getBytes()));
	}

	public void addTlv(int type, byte[] value)
	{
		addElement(new SnacTlv(type, value));
	}

	public void addTlvU16(int type, int value)
	{
		byte[] b = { (byte) (value >> 8), (byte) value };
		addElement(new SnacTlv(type, b));
	}

	public boolean tlvTypePresent(int type)
	{
		return getTlvData(type) != null;
	}

	public byte[] getTlvData(int type)
	{
		for (int i = 0; i < size(); i++)
		{
			SnacTlv t = (SnacTlv) elementAt(i);
			if (t.type == type)
				return t.data;
		}
		return null;
	}

	public String getTlvDataAsString(int type)
	{
		byte[] b = getTlvData(type);
		return b == null ? null : new String(b);
	}

	public int getTlvDataAsU16(int type)
	{
		byte[] b = getTlvData(type);
		if (b == null || b.length != 2)
			throw new NumberFormatException("no 2 byte TLV " + type);
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	public int getTlvDataAsS32(int type)
	{
		byte[] b = getTlvData(type);
		if (b == null || b.length != 4)
			throw new NumberFormatException("no 4 byte TLV " + type);
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** Reads TLVs until the stream ends; more than maxLen bytes of them is an error. */
	public void readTlvVector(DataInputStream in, int maxLen)
		throws IOException
	{
		int len = 0;
		while (in.available() > 0)
		{
			SnacTlv t = new SnacTlv(in);
			len += 4 + t.data.length;
			if (len > maxLen)
				throw new IOException("read overflow");
			addElement(t);
		}
	}

	public void writeTlvVector(DataOutputStream out)
		throws IOException
	{
		for (int i = 0; i < size(); i++)
			((SnacTlv) elementAt(i)).write(out);
	}
}

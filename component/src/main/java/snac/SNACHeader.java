/*
 * Holds a SNAC header's fields and reads or writes them in the same order: three unsigned shorts,
 * then the request id.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * u16 family, u16 subtype, u16 flags, u32 request id; the body follows.
 */
public class SNACHeader
{
	public int family;
	public int subtype;
	public int flags;
	public ReqID reqID;

	public SNACHeader(int family, int subtype, int flags, ReqID reqID)
	{
		this.family = family;
		this.subtype = subtype;
		this.flags = flags;
		this.reqID = reqID;
	}

	public SNACHeader(DataInputStream in)
		throws IOException
	{
		family = in.readUnsignedShort();
		subtype = in.readUnsignedShort();
		flags = in.readUnsignedShort();
		reqID = new ReqID(in);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		out.writeShort(family);
		out.writeShort(subtype);
		out.writeShort(flags);
		reqID.write(out);
	}

	public String toString()
	{
		// Family and subtype print in hex, so family 1 with subtype 15 shows as SNAC(1,f) followed
		// by the request id.
		return "SNAC(" + Integer.toHexString(family) + "," + Integer.toHexString(subtype) + ") " + reqID;
	}
}

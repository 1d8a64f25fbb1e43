package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One account item in an admin reply: u16 ADMIN_INFO_* access, then a TLV block holding the item
 * (1 nick, 0x11 email, 0x13 registration) and, when it failed, 8 the ADMIN_ERR_* code and 4 a url.
 */
public class SnacAdmininfo
{
	public int perms;
	public SnacTlvBlock info;

	public SnacAdmininfo(int perms, TLV info)
	{
		this.perms = perms;
		this.info = new SnacTlvBlock(info.size(), info);
	}

	public SnacAdmininfo(DataInputStream in)
		throws IOException
	{
		perms = in.readUnsignedShort();
		info = new SnacTlvBlock(in);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		out.writeShort(perms);
		info.write(out);
	}
}

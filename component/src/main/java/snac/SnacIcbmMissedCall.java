package snac;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Messages the server dropped: u16 channel, the sender, u16 count and u16 ICBM_MCR_* reason bits.
 */
public class SnacIcbmMissedCall
{
	public int channel;
	public SnacNicknameWinfo sender;
	public int numMissed;
	public int reason;

	public SnacIcbmMissedCall(DataInputStream in)
		throws IOException
	{
		channel = in.readUnsignedShort();
		sender = new SnacNicknameWinfo(in);
		numMissed = in.readUnsignedShort();
		reason = in.readUnsignedShort();
	}
}

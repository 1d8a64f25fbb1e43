package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A screen name with its online info: the name, the u16 warning level and a block of NICK_INFO_*
 * TLVs (1 flags, 2 create time, 3 sign-on time, 4 idle minutes, 5 member since).
 */
public class SnacNicknameWinfo
{
	public SnacNickname nickname;
	public int evil;
	public SnacTlvBlock info;

	public SnacNicknameWinfo(SnacNickname nickname, int evil, TLV info)
	{
		this.nickname = nickname;
		this.evil = evil;
		this.info = new SnacTlvBlock(info.size(), info);
	}

	public SnacNicknameWinfo(DataInputStream in)
		throws IOException
	{
		nickname = new SnacNickname(in);
		evil = in.readUnsignedShort();
		info = new SnacTlvBlock(in);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		nickname.write(out);
		out.writeShort(evil);
		info.write(out);
	}
}

package main;

import java.text.DateFormat;
import java.util.Date;

import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.TLV;

/**
 * A user's screen name and, when the server sent it, the user's online info: warning level, class
 * flags, idle minutes and the create, sign-on and member-since times (seconds since the epoch).
 * Unknown values are -1 (idle 0).
 */
public class Nickname
{
	public String nickname;
	public int evil = -1;
	public int flags = -1;
	public int idleTime = 0;
	public long createTOD = -1;
	public long signonTOD = -1;
	public long memberSince = -1;

	public Nickname(String nickname)
	{
		this.nickname = nickname;
	}

	public Nickname(SnacNicknameWinfo winfo)
	{
		nickname = winfo.nickname.nickname;
		evil = winfo.evil;
		TLV info = winfo.info.tlv;
		if (info.tlvTypePresent(1))
			flags = info.getTlvDataAsU16(1);
		if (info.tlvTypePresent(2))
			createTOD = info.getTlvDataAsS32(2);
		if (info.tlvTypePresent(3))
			signonTOD = info.getTlvDataAsS32(3);
		if (info.tlvTypePresent(4))
			idleTime = info.getTlvDataAsU16(4);
		if (info.tlvTypePresent(5))
			memberSince = info.getTlvDataAsS32(5);
	}

	/**
	 * The user class from the NICK_FLAG_* bits: 4 administrator, 3 the 0x4 class, 2 pay, 1 free,
	 * 0 unregistered (trial), -1 unknown.
	 */
	public int getClassCode()
	{
		if (flags < 0)
			return -1;
		if ((flags & 0x2) != 0)
			return 4;
		if ((flags & 0x4) != 0)
			return 3;
		if ((flags & 0x8) != 0)
			return 2;
		if ((flags & 0x10) != 0)
			return 1;
		if ((flags & 0x1) != 0)
			return 0;
		return -1;
	}

	public String memberSinceAsString()
	{
		return getMemberSinceAsString(memberSince);
	}

	/** null when the time is not known. */
	public static String getMemberSinceAsString(long memberSince)
	{
		if (memberSince <= 0)
			return null;
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(memberSince * 1000));
	}

	/** Screen names compare without case and spaces. */
	public static String normalize(String nickname)
	{
		if (nickname == null)
			return null;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < nickname.length(); i++)
			if (nickname.charAt(i) != ' ')
				b.append(Character.toLowerCase(nickname.charAt(i)));
		return b.toString();
	}

	public String normalize()
	{
		return normalize(nickname);
	}

	public static SnacNickname snacNickname(String nickname)
	{
		return new SnacNickname(nickname);
	}

	public static String snacNickname(SnacNickname nickname)
	{
		return nickname.nickname;
	}

	public String toString()
	{
		return nickname;
	}
}

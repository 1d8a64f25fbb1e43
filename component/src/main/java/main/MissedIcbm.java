package main;

/**
 * Messages from one sender that the server did not deliver, and why.
 */
public class MissedIcbm
{
	public static final int tooLarge = 1;
	public static final int rateExceeded = 2;
	public static final int senderTooEvil = 4;
	public static final int receiverTooEvil = 8;

	public Nickname from;
	public int channel;
	public int numMissed;
	public int reason;

	public MissedIcbm(Nickname from, int channel, int numMissed, int reason)
	{
		this.from = from;
		this.channel = channel;
		this.numMissed = numMissed;
		this.reason = reason;
	}
}

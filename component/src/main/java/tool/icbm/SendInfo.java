/*
 * Records one queued outgoing message: target name, channel, payload bytes, auto-response flag, a
 * send state and its creation time in milliseconds.
 */
package tool.icbm;

import util.JUtil;

class SendInfo
{
	public static int pending = 0;
	public static int sent = 1;
	public static int aborted = 2;


	public String name;
	public int channel;
	public byte[] data;
	public int state;
	public boolean autoResponse;
	public long createTime;

	SendInfo(String name, int channel, byte[] data, boolean autoResponse)
	{
		this.name = name;
		this.channel = channel;
		this.data = data;
		this.autoResponse = autoResponse;

		// createTime comes from the wall clock at construction; state is never set here, so it
		// starts at 0, which is pending.
		createTime = System.currentTimeMillis();
	}

	public String toString()
	{
		return ("SendInfo " + name + " " + channel + " " + createTime + " " + state + " " + JUtil.bytesToHexString(data));
	}

}

/*
 * Tracks, for one channel number, a version string, a version-query state and a Vector of messages
 * held back for that channel.
 */
package tool.icbm;

import java.util.Vector;

class ChannelVersionInfo
{

	public static int unknownVersion = 0;
	public static int versionQueryPending = 1;
	public static int knownIncompatibleVersion = 2;
	public static int knownCompatibleVersion = 3;
	public static int unsupportedChannel = 4;

	public int channel;
	public int state;
	public String version;
	public Vector msgsToSend;

	ChannelVersionInfo(int channel, String version)
	{
		this.channel = channel;
		this.version = version;

		msgsToSend = new Vector();
	}

	boolean versionKnown()
	{
		// state starts at 0 (unknownVersion) as an int default, so a fresh object reports false;
		// states 2, 3 and 4 report true.
		if ((state == unknownVersion) || (state == versionQueryPending))
			return (false);

		return (true);
	}

	public String toString()
	{
		return ("ChannelVersionInfo " + channel + " " + state + " " + version);
	}
}

package tool.icbm;

/**
 * One implementation handles one channel number, which getChannelNumber reports.
 */
public interface IcbmChannel
{
	void initiate(IcbmTool itool);


	/**
	 * Takes the same five values that the SetICBMParams getters below report, in the same order.
	 * The interval is a long, and the size and evil limits are ints.
	 */
	void setDefaults(boolean messagesState, int maxIncommingIcbmSize,
	                 long minInterIcbmInterval, int maxSenderEvil, int maxReceiverEvil);

	/**
	 * Get the channel number
	 * @return the channel number this handles
	 */
	int getChannelNumber();
	/**
	 * Get the channel version info
	 * @return the channel version this handles
	 */
	byte[] getChannelVersion();


	// channel SetICBMParams
	/**
	 * Status on wether the channel allows message transmission
	 * @return the channel messsage status
	 */
	boolean getMessagesState();
	/**
	 * Get max size of incomming ICBM messages in the channel
	 * @return maximum size
	 */
	int getMaxIncommingIcbmSize();
	/**
	 * Get interval before specific clients can send messages again
	 * @return minimum interval
	 */
	long getMinInterIcbmInterval();
	/**
	 * Get maximum allowed snac sender evil for sending
	 * @return the maximum allowed send evil level
	 */
	int getMaxSenderEvil();
	/**
	 * Get maximum allowed snac receiver evil for receiving
	 * @return the maximum allowed receiver evil level
	 */
	int getMaxReceiverEvil();
}

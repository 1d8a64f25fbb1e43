package main;

import java.util.Vector;

/**
 * Represents the required API functions for the ICBM service of the OSCAR protocol.
 */
public interface IcbmAPI extends UIAPI
{
    /**
     * Clear list of users to send
     */
   public void clearSend(byte[] cookie);

    /**
     * Clear user info
     */
   public void clearUserInfo(String[] users);

    /**
     * Set the default ICBM parameters
     */
   public void setDefaults(boolean messages, int missed, long maxmsgsnt, int maxsenlvl, int maxrcvlvl);

    /**
     * Return true if sending message through this channel is allowed.
     */
   public boolean getMessagesState(int channel);

   /**
    * Unlike the int-keyed getters in this interface, this method and setChannelVersion identify
    * the channel by a String.
    */
   public void isAvailable(String channel, boolean data);

   public byte[] getChannelVersion(int channel);

   /**
    * byte available[] is the C-style form of byte[] available; both declare the same type.
    */
   public void setChannelVersion(String channel, int icbm, byte[] profile, byte available[]);

    /**
     * Acknowledge an evil notification
     */
   public void acknowledgeEvil(int channel, int level, String screename);

    /**
     * Maximum ICBM size that can be received on a channel
     */
   public int getMaxIncommingIcbmSize(int channel);

    /**
     * Get maximum sender evil for a channel
     */
   public int getMaxSenderEvil(int channel);

    /**
     * Get maximum receiver evil for a channel
     */
   public int getMaxReceiverEvil(int channel);

    /**
     * Get minimum allowable time interval between ICBM transmissions
     */
   public long getMinInterIcbmInterval(int channel);

    /**
     * Receive an arrived message
     */
   public void receiveMessage(Nickname screename, int channel, byte[] cookie, byte[] info, boolean autoResponse);

    /**
     * Failed to send message because of unsupported channel type
     */
   public void unsupportedChannel(String channel, int screename, byte[] cookie, String text);

    /**
     * Failed sending a payload to the user
     */
   public void payloadError(String channel, int screename, byte[] cookie, String text);

    /**
     * Received a channel specific error
     */
   public void channelSpecificError(String channel, int screename, byte[] cookie, byte[] error);

    /**
     * Receive list of missed ICBMs
     */
   public void missedIcbms(Vector info);
}

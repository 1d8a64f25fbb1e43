package main;

/**
 * Represents the API required by a Chat Server to handle incoming chat room requests (such as "join room")
 * and basic Chat Server functionality.
 */
public interface ChatServerAPI
{
   /**
    * Increments the Evilness of a User
    * @param sender The corresponding sender object
    * @param anonymous True to evil anonymously; false otherwise.
    */
   public void sendEvil(Object sender, String recipient, int group, boolean anonymous);

   /**
    * Joins a user to the ChatRoom specified by exchange, cookie and instance.
    * @param exchange The room exchange
    * @param cookie The room cookie
    * @param instancenum The room instance
    */
   public void joinRoom(int exchange, byte[] cookie, int instancenum);

   /** Sends a message to one or more room members.
    * @param sender The corresponding sender object
    * @param channel The channel over which the data is sent.
    * @param message The message itself. This is either specially-formatted text or binary data.
    * @param whispered If set, the message is a "whisper" to recipient alone.
    * @param autoResponse If set, the message is marked as an auto-response.
    */
   public void sendMessage(Object sender, String recipient, int channel, byte[] cookie, byte[] message,
                           boolean whispered, boolean autoResponse);

   /**
    * Sends an ICBM HEADER NAK to the sender
    * @param sender The corresponding sender object
    * @param recipient The destination parameter
    * @param channel The message channel
    * @param cookie The message cookie
    * @param reason The ICBM HEADER NAK reason, as subtype string
    */
   public void sendPayloadError(Object sender, String recipient, int channel, byte[] cookie, String reason);

   /**
    * Sends an ICBM CHAN ERROR NOTICE to the sender
    * @param sender The corresponding sender object
    * @param recipient The destination parameter
    * @param channel The message channel
    * @param cookie The message cookie
    * @param data The ICBM HEADER NAK data
    */
   public void sendChannelError(Object sender, String recipient, int channel, byte[] cookie, byte[] data);

   /**
    * Shuts down the chat server.
    * @param sender The corresponding sender object
    */
   public void shutdown(Object sender);
}

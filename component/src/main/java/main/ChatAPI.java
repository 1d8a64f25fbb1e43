/*
 * Declares the callbacks that show a chat room to the user: room details and occupants changing,
 * channel messages arriving, warnings acknowledged, send errors, and the room's connection coming,
 * going or being enabled. It extends UIAPI, so these per-room connect, disconnect and setEnabled
 * overloads sit beside the service-wide ones.
 */
package main;

/**
 * The UI of the chat service. The room argument is the room's connection.
 */
public interface ChatAPI extends UIAPI
{
	public void roomInfoUpdate(Object room, String roomName, Integer occupantCenterEvil, Integer evilGenerated,
							   Integer roomActivity, Integer roomGrossEvil, Integer roomNetEvil);

	public void usersJoined(Object room, Nickname[] occupants);

	public void usersLeft(Object room, Nickname[] occupants);

	public void receiveChannelMessage(Object room, Nickname from, int channel, byte[] cookie, byte[] message,
									  boolean whispered, boolean auto);

	public void acknowledgeEvil(Object room, int amount, int total, String target);

	public void payloadError(Object room, String to, int channel, byte[] cookie, String reason);

	public void channelSpecificError(Object room, String to, int channel, byte[] cookie, byte[] errorInfo);

	public void connect(Object room);

	public void disconnect(Object room);

	public void setEnabled(Object room, boolean enable);
}

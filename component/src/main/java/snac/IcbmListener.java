/*
 * Declares the ICBM-family callbacks a client receives: parameter replies, channel messages,
 * warning results, missed calls, client errors and host acks. Each gets the socket, the caller's
 * callbackData, the request id and the handled state so far, followed by that SNAC's decoded
 * fields. Messages, client errors and host acks all carry an SnacIcbmCookie and a channel.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * What reaches the client of the ICBM family (4).
 */
public interface IcbmListener extends Listener
{
	public int icbmParameterReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int channel, byte[] messageFlags, int maxIcbmLen, int maxSenderWarnLevel, int maxReceiverWarnLevel, long minMsgInterval);

	public int icbmChannelMsgToclient(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, SnacIcbmCookie cookie, int channel, SnacNicknameWinfo sender, TLV tlvs);

	public int icbmEvilReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int evilBlocked, int evilRemaining);

	public int icbmMissedCalls(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, Vector missedCalls);

	public int icbmClientErr(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, SnacIcbmCookie cookie, int channel, SnacNickname user, int errorCode, byte[] extra);

	public int icbmHostAck(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, SnacIcbmCookie cookie, int channel, SnacNickname user);
}

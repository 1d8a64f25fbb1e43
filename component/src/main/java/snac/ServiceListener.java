/*
 * Callbacks for each decoded service-family SNAC. Each receives the socket, the caller's
 * callbackData, the request id and the handledState so far. SnacHandler ORs each int result into
 * that state: 0 leaves the SNAC for later listeners, 1 claims it. Arguments carry the decoded body
 * as family arrays, TLV lists, Vectors of rate entries or nickname records.
 */
package snac;

import flap.FLAPSock;

import java.util.Vector;

/**
 * What reaches a client of the service family (1), one callback a host subtype.
 */
public interface ServiceListener extends Listener
{
	public int serviceHostOnline(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int[] families);

	public int serviceServiceResponse(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV tlv);

	/**
	 * numClasses is the count read from the wire, passed alongside the Vectors built from it.
	 */
	public int serviceRateParamsReply(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int numClasses, Vector rateClasses, Vector rateGroups);

	public int serviceRateParamChange(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int code, Vector rateClasses);

	public int servicePause(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int[] families);

	public int serviceResume(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int[] families);

	public int serviceNickInfoUpdate(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, SnacNicknameWinfo self);

	public int serviceEvilNotification(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int newEvil, Vector warner);

	/**
	 * numFamilies is passed beside the families array, so an implementation should not assume the
	 * two agree beyond what the decoder checks.
	 */
	public int serviceMigrateGroups(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int numFamilies, int[] families, TLV tlv);

	public int serviceMotd(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, int code, TLV tlv);

	public int serviceWellKnownUrls(FLAPSock sock, Object callbackData, ReqID reqID, int handledState, TLV urls);

	public int serviceNoop(FLAPSock sock, Object callbackData, ReqID reqID, int handledState);
}

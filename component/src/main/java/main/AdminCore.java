/*
 * Carries out account administration requests (screen name format, password, email, registration
 * status, confirmation) over a single admin connection held in adminSock. It registers for the
 * service and admin families, adopts the first service host that offers them, sends client-online
 * and enables the UI. Each request carries a CallbackData whose data is the request type, so
 * replies, SNAC errors and timeouts reach the UI method for that request. Replies on any other
 * socket return 0. shutdown and connectionClosed both clear adminSock and disconnect the UI.
 */
package main;

import component.AdminTool;
import component.Tools;

import flap.FLAPSock;

import java.util.Vector;

import snac.AdminHandler;
import snac.AdminListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacAdmininfo;
import snac.SnacConstants;
import snac.SnacNicknameWinfo;
import snac.SnacVersion;
import snac.TLV;

/**
 * The account administration service: screen name format, password, email address,
 * registration status and account confirmation. Each request is made on a connection of its
 * own, which the admin tool asks BOSCore for and which is closed after the reply.
 */
public class AdminCore extends SnacConnectionHandler implements SnacConstants, AdminListener, ServiceListener
{
	/**
	 * The families checked against a host's offer in serviceHostOnline.
	 */
	private static final int[] FAMILIES = { SERVICE_SNAC_GROUP, ADMIN_SNAC_GROUP };

	/** Indexed by ADMIN_ERR_* code. */
	private static String[] adminErrors = {
		null,
		"the screen name is not valid",
		"the password is not valid",
		"the email address is not valid",
		"the service is temporarily unavailable",
		"this field can't be changed right now",
		"the screen name is not valid",
		"the password is not valid",
		"the email address is not valid",
		"the registration preference is not valid",
		"the old password is not valid",
		"the screen name has the wrong length",
		"the password has the wrong length",
		"the email address has the wrong length",
		"the old password has the wrong length",
		"the old password is needed",
		"the field is read only",
		"the field is write only",
		"the request is not supported",
		"an error occurred",
		"the request was bad",
		"the account is not valid",
		"the account was deleted",
		"the account has expired",
		"the database can't be reached",
		"the database fields are not valid",
		"the database status is bad",
		"the migration was cancelled",
		"an internal error occurred",
		"a request is already pending",
		"the account is not a trial account",
		"a confirmation is already outstanding",
		"there is no email address",
		"the limit is reached",
		"the email host failed",
		"the address could not be looked up",
	};

	private ClientDispatcher dispatcher;
	private AdminAPI ui;
	/**
	 * Null while there is no admin connection; requests sent then go out with a null socket.
	 */
	private FLAPSock adminSock;

	/**
	 * Registering both families makes the dispatcher route their replies here; with useCLI the
	 * AdminCLI is also linked back to this core.
	 */
	public AdminCore(ClientDispatcher dispatcher, Tools tools, boolean useCLI)
	{
		this.dispatcher = dispatcher;
		dispatcher.registerListener(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, this);
		dispatcher.registerListener(ADMIN_SNAC_GROUP, ADMIN_SNAC_VERSION, this);
		if (useCLI) {
			AdminCLI cli = new AdminCLI();
			cli.registerCore(this);
			ui = cli;
		} else {
			ui = new AdminTool(Oscar.bosCore, tools);
		}
	}

	//
	// Requests of the admin tool
	//

	public void getNickname()
	{
		query(AdminConstants.ADMIN_REQ_NICKNAME, TLV_TAGS_NICK);
	}

	public void getEmailAddress()
	{
		query(AdminConstants.ADMIN_REQ_EMAIL, TLV_TAGS_EMAIL);
	}

	public void getRegistrationStatus()
	{
		query(AdminConstants.ADMIN_REQ_REGISTRATION, TLV_TAGS_REGIS_STATUS_PREF);
	}

	public void setNickname(String nickname)
	{
		TLV tlv = new TLV();
		tlv.addTlv(TLV_TAGS_NICK, nickname);
		change(AdminConstants.ADMIN_REQ_NICKNAME, tlv);
	}

	/**
	 * The new and the current password go in one change request; the reply is matched by
	 * ADMIN_REQ_PASSWORD, which is 1.
	 */
	public void setPassword(String password, String currentPassword)
	{
		TLV tlv = new TLV();
		tlv.addTlv(TLV_TAGS_PASSWORD, password);
		tlv.addTlv(TLV_TAGS_OLD_PASSWORD, currentPassword);
		change(AdminConstants.ADMIN_REQ_PASSWORD, tlv);
	}

	public void setEmailAddress(String email)
	{
		TLV tlv = new TLV();
		tlv.addTlv(TLV_TAGS_EMAIL, email);
		change(AdminConstants.ADMIN_REQ_EMAIL, tlv);
	}

	public void setRegistrationStatus(int status)
	{
		TLV tlv = new TLV();
		// Sent as a u16, one of the ADMIN_REGIS_* values 1 to 3.
		tlv.addTlvU16(TLV_TAGS_REGIS_STATUS_PREF, status);
		change(AdminConstants.ADMIN_REQ_REGISTRATION, tlv);
	}

	/**
	 * The reply arrives in adminAcctConfirmReply with request type 4.
	 */
	public void requestAccountConfirmation()
	{
		((AdminHandler)dispatcher.getHandler(ADMIN_SNAC_GROUP)).acctConfirmRequest(adminSock, this,
			new CallbackData(null, false, true, ADMIN_SNAC_GROUP, SNAC_ADMIN_ACCT_CONFIRM_REQUEST, "confirm the account", new Integer(AdminConstants.ADMIN_REQ_CONFIRM)));
	}

	/**
	 * The TLV holds just the wanted tag with no data; the Integer request type rides in the
	 * CallbackData and reqType reads it back.
	 */
	private void query(int reqType, int type)
	{
		TLV tlv = new TLV();
		tlv.addTlv(type);
		((AdminHandler)dispatcher.getHandler(ADMIN_SNAC_GROUP)).infoQuery(adminSock, this,
			new CallbackData(null, false, true, ADMIN_SNAC_GROUP, SNAC_ADMIN_INFO_QUERY, "get account information", new Integer(reqType)), tlv);
	}

	/**
	 * Uses SNAC_ADMIN_INFO_CHANGE_REQUEST as its subtype, which failed uses to pick changeFailed
	 * over adminInfoError.
	 */
	private void change(int reqType, TLV tlv)
	{
		((AdminHandler)dispatcher.getHandler(ADMIN_SNAC_GROUP)).infoChangeRequest(adminSock, this,
			new CallbackData(null, false, true, ADMIN_SNAC_GROUP, SNAC_ADMIN_INFO_CHANGE_REQUEST, "change account information", new Integer(reqType)), tlv);
	}

	/**
	 * Closes the admin connection, and always tells the tool, which waits for that before its
	 * next request.
	 */
	public void shutdown()
	{
		FLAPSock sock = adminSock;
		// adminSock is cleared first, so a connectionClosed call for this socket no longer matches
		// it and returns false, leaving the UI to be disconnected only below.
		adminSock = null;
		if (sock != null) {
			// A null TLV signs off with an empty payload before the socket closes.
			sock.sendSignOff(null);
			sock.close();
		}
		ui.disconnect();
	}

	private static int reqType(Object cb)
	{
		// Precondition: cb is a CallbackData built by query, change or requestAccountConfirmation,
		// whose data is an Integer.
		return ((Integer)((CallbackData)cb).data).intValue();
	}

	//
	// Replies
	//

	public int serviceHostOnline(FLAPSock sock, Object cb, ReqID reqID, int handledState, int[] families)
	{
		// Only the first host that qualifies is adopted; while one is held, any other host returns
		// 0 and is left alone.
		if (adminSock != null || compareGroups(families, FAMILIES) <= 0)
			return 0;
		adminSock = sock;
		Vector versions = new Vector();
		versions.addElement(new SnacVersion(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, 1, Oscar.buildNumber));
		// The admin family's version entry takes its two values from the UI's id and version.
		versions.addElement(new SnacVersion(ADMIN_SNAC_GROUP, ADMIN_SNAC_VERSION, ui.id(), ui.version()));
		((ServiceHandler)dispatcher.getHandler(SERVICE_SNAC_GROUP)).clientOnline(sock, this, null, versions);
		ui.connect();
		ui.setEnabled(true);
		// Returning 1 marks the host as handled.
		return 1;
	}

	public int adminInfoReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector infos)
	{
		if (sock != adminSock)
			return 0;
		// Each info is handled on its own. An error subcode wins; otherwise only the first of
		// nickname, email or registration status found is passed on.
		for (int i = 0; i < infos.size(); i++) {
			TLV tlv = ((SnacAdmininfo)infos.elementAt(i)).info.tlv;
			if (tlv.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE))
				ui.adminInfoError(reqType(cb), lookup(adminErrors, tlv.getTlvDataAsU16(TLV_TAGS_ERROR_SUBCODE)),
								  tlv.getTlvDataAsString(TLV_TAGS_FAIL_URL));
			else if (tlv.tlvTypePresent(TLV_TAGS_NICK))
				ui.setNickname(tlv.getTlvDataAsString(TLV_TAGS_NICK));
			else if (tlv.tlvTypePresent(TLV_TAGS_EMAIL))
				ui.setEmailAddress(tlv.getTlvDataAsString(TLV_TAGS_EMAIL));
			else if (tlv.tlvTypePresent(TLV_TAGS_REGIS_STATUS_PREF))
				ui.setRegistrationStatus(tlv.getTlvDataAsU16(TLV_TAGS_REGIS_STATUS_PREF));
		}
		return 1;
	}

	public int adminInfoChangeReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector infos)
	{
		if (sock != adminSock)
			return 0;
		for (int i = 0; i < infos.size(); i++) {
			TLV tlv = ((SnacAdmininfo)infos.elementAt(i)).info.tlv;
			if (tlv.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE)) {
				// On success below, both the nickname and the email can be stored from one TLV,
				// and the globals are set before the UI hears of it.
				ui.changeFailed(reqType(cb), lookup(adminErrors, tlv.getTlvDataAsU16(TLV_TAGS_ERROR_SUBCODE)),
								tlv.getTlvDataAsString(TLV_TAGS_FAIL_URL));
			} else {
				// The admin tool reports Oscar.nickname as the new screen name format.
				if (tlv.tlvTypePresent(TLV_TAGS_NICK))
					Oscar.nickname = tlv.getTlvDataAsString(TLV_TAGS_NICK);
				if (tlv.tlvTypePresent(TLV_TAGS_EMAIL))
					Oscar.emailAddress = tlv.getTlvDataAsString(TLV_TAGS_EMAIL);
				ui.changeSuccessful(reqType(cb));
			}
		}
		return 1;
	}

	/**
	 * The admin tool does not close the connection after this reply, so it is closed here.
	 */
	public int adminAcctConfirmReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, int status, TLV tlv)
	{
		if (sock != adminSock)
			return 0;
		// An error leaves the connection open; a success tells the UI and then closes through
		// shutdown, which also disconnects the UI.
		if (tlv.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE)) {
			ui.adminInfoError(AdminConstants.ADMIN_REQ_CONFIRM, lookup(adminErrors, tlv.getTlvDataAsU16(TLV_TAGS_ERROR_SUBCODE)),
							  tlv.getTlvDataAsString(TLV_TAGS_FAIL_URL));
		} else {
			ui.accountConfirmationSent(true);
			shutdown();
		}
		return 1;
	}

	public int adminAcctDeleteReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV tlv)
	{
		if (sock != adminSock)
			return 0;
		// A success calls nothing on the UI.
		if (tlv.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE))
			ui.accountDeletionFailed();
		return 1;
	}

	public int snacError(FLAPSock sock, Object cb, ReqID reqID, int handledState, int errorCode, TLV errTlvs)
	{
		// Only callbacks this core created are claimed; errTlvs must be non-null for the URL
		// lookup.
		if (sock != adminSock || !(cb instanceof CallbackData))
			return 0;
		failed(cb, lookup(generalErrors, errorCode), errTlvs.getTlvDataAsString(TLV_TAGS_FAIL_URL));
		return 1;
	}

	public void requestTimedOut(Object cb)
	{
		// Only admin-family requests are reported. For example, a timed-out setEmailAddress ends
		// in changeFailed(2, "the server is not responding", null).
		if (cb instanceof CallbackData && ((CallbackData)cb).family == ADMIN_SNAC_GROUP)
			failed(cb, "the server is not responding", null);
	}

	private void failed(Object cb, String msg, String url)
	{
		// Change requests fail through changeFailed; queries and the confirmation go to
		// adminInfoError.
		if (((CallbackData)cb).subType == SNAC_ADMIN_INFO_CHANGE_REQUEST)
			ui.changeFailed(reqType(cb), msg, url);
		else
			ui.adminInfoError(reqType(cb), msg, url);
	}

	public boolean connectionSignOff(FLAPSock sock, TLV tlv, boolean local)
	{
		// The sign-off is claimed but nothing is done; cleanup waits for connectionClosed.
		return sock == adminSock;
	}

	public boolean connectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode, boolean timeout)
	{
		if (sock != adminSock)
			return false;
		// Cleared before the UI is told, so the UI can ask for a new connection at once.
		adminSock = null;
		ui.disconnect();
		return true;
	}

	/**
	 * These service events are not claimed here, so each returns 0.
	 */
	public int serviceServiceResponse(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV tlv)
	{
		return 0;
	}

	public int serviceRateParamsReply(FLAPSock sock, Object cb, ReqID reqID, int handledState,
									  int numClasses, Vector classes, Vector groups)
	{
		return 0;
	}

	public int serviceRateParamChange(FLAPSock sock, Object cb, ReqID reqID, int handledState, int code, Vector classes)
	{
		return 0;
	}

	public int servicePause(FLAPSock sock, Object cb, ReqID reqID, int handledState, int[] families)
	{
		return 0;
	}

	public int serviceResume(FLAPSock sock, Object cb, ReqID reqID, int handledState, int[] families)
	{
		return 0;
	}

	public int serviceNickInfoUpdate(FLAPSock sock, Object cb, ReqID reqID, int handledState, SnacNicknameWinfo self)
	{
		return 0;
	}

	public int serviceEvilNotification(FLAPSock sock, Object cb, ReqID reqID, int handledState, int newEvil, Vector warner)
	{
		return 0;
	}

	public int serviceMigrateGroups(FLAPSock sock, Object cb, ReqID reqID, int handledState, int n, int[] families, TLV tlv)
	{
		return 0;
	}

	public int serviceMotd(FLAPSock sock, Object cb, ReqID reqID, int handledState, int code, TLV tlv)
	{
		return 0;
	}

	public int serviceWellKnownUrls(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV urls)
	{
		return 0;
	}

	public int serviceNoop(FLAPSock sock, Object cb, ReqID reqID, int handledState)
	{
		// The null check keeps a null sock from matching while no admin connection exists.
		return (sock == adminSock && sock != null) ? 1 : 0;
	}
}

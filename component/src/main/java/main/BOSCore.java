/*
 * Runs the client side of the main server session after login. The constructor builds the tools
 * (one CLIUI for every role, or separate buddy, locate, IM, popup and main tools) and registers
 * this object with the dispatcher for each family it handles. When the socket from LoginCore
 * reaches host-online, serviceHostOnline adopts it as bos, connects the tools, sends the sign-on
 * queries and settings, then enables the tools and starts the idle timer. Most server callbacks
 * return 0 for any socket other than bos and otherwise forward data to the matching tool API,
 * while the public send methods carry tool requests to the server and do nothing offline. Rate
 * classes, the last permissions sent, idle state and ad statistics are shared state that
 * disableTools resets. Service connections are opened on request and handed to the dispatcher once
 * signed on, and a sign-off or lost connection brings back a new LoginCore.
 */
package main;

import component.BuddyCore;
import component.CLIUI;
import component.LocateCore;
import component.MainTool;
import component.PopupCore;
import component.Tools;

import flap.FLAPSock;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import snac.BosHandler;
import snac.BosListener;
import snac.BuddyHandler;
import snac.BuddyListener;
import snac.IcbmHandler;
import snac.IcbmListener;
import snac.InviteHandler;
import snac.InviteListener;
import snac.LocateHandler;
import snac.LocateListener;
import snac.PopupListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacConstants;
import snac.SnacIcbmCookie;
import snac.SnacIcbmMissedCall;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.SnacVersion;
import snac.StatsHandler;
import snac.StatsListener;
import snac.TLV;
import snac.UserLookupHandler;
import snac.UserLookupListener;

import tool.icbm.IcbmTool;

import util.JUtil;
import util.Log;
import util.OutputBuffer;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

/**
 * The basic online service: the main server connection handed over by LoginCore, and the tools
 * that show what it carries (buddy list, user info, IMs, popups, the main window). It makes and
 * registers those tools, runs the sign-on exchange, opens the service connections the server
 * hands out, and signs off or reports a lost connection.
 */
public class BOSCore extends SnacConnectionHandler implements SnacConstants, ServiceListener, LocateListener,
															  IcbmListener, BuddyListener, BosListener,
															  PopupListener, InviteListener,
															  UserLookupListener, StatsListener,
															  TimerListener
{
	private static final String MODULE = "BOS";

	/** getRate selectors: the rate class of sending an IM (4,6) and of asking for user info (2,5). */
	public static final int SendMessage = 0;
	public static final int Locate = 1;
	/**
	 * Row i is the family and subtype that selector i names; rateOf joins them as "4.6" to find
	 * the class id the server assigned to that SNAC.
	 */
	private static final int[][] RATED_SNACS = { { 4, 6 }, { 2, 5 } };

	/**
	 * Index 0 is family 1, which the constructor registers separately. Indexes 1 to 8 also pair,
	 * in order, with the tools whose versions are sent at client-online.
	 */
	private static final int[] FAMILIES = { 1, 2, 3, 4, 6, 8, 9, 0xa, 0xb };
	/**
	 * Parallel to SERVICE_FAMILIES: requestService turns the name at index i into the family at
	 * the same index, so "chat" becomes 14. An unknown name leaves the family at 0 and is refused.
	 */
	private static final String[] SERVICES = { "admin", "ad", "chatnav", "chat" };
	private static final int[] SERVICE_FAMILIES = { 7, 5, 13, 14 };

	/**
	 * Event ids handed to Timer and told apart in timerEvent.
	 */
	private static final int IDLE_EVENT = 1;
	private static final int STATS_EVENT = 2;
	/** Idle time is checked every minute and reported once it reaches ten minutes. */
	private static final int IDLE_CHECK = 60 * 1000;
	private static final int IDLE_REPORT_SECS = 10 * 60;

	private ClientDispatcher dispatcher;
	private Tools tools;
	/**
	 * True when one CLIUI plays every tool role; the flag is also passed on to each new LoginCore.
	 */
	private boolean useCLI;

	/**
	 * pendingBos is the socket handed over by LoginCore that is not yet online. bos is set only in
	 * serviceHostOnline and is null whenever offline, and the send methods check it.
	 */
	private FLAPSock pendingBos;
	private FLAPSock bos;
	/**
	 * Set by logout before closing, so the resulting connectionClosed does not report a lost
	 * connection; cleared at the next host-online.
	 */
	private boolean loggingOut;
	/**
	 * Filled by connectionSignOff from the server's disconnect reason, and shown by
	 * connectionClosed instead of the generic message.
	 */
	private String signOffMessage;

	private MainAPI mainAPI;
	private BuddyAPI buddyAPI;
	private LocateAPI locateAPI;
	private IcbmAPI icbmAPI;
	private PermissionAPI permissionAPI;
	private PopupAPI popupAPI;
	private InviteAPI inviteAPI;
	/** The tools above, each once, in the order they are connected and enabled. */
	private Vector bosTools = new Vector();

	/** Rate classes by Integer class id, and the class id of each rated SNAC ("family.subtype"). */
	private Hashtable rates = new Hashtable();
	private Hashtable rateClasses = new Hashtable();
	/**
	 * The last Permissions passed to sendPermissions, kept so its names can be removed from the
	 * server before the next list is added. disableTools resets it to null.
	 */
	private Permissions sentPermissions;
	/**
	 * Its low 16 bits go into each cookie. It is only touched inside the synchronized getCookie.
	 */
	private int cookieCount;
	/**
	 * Whether the server was last told we are idle; it changes only when timerEvent sends a
	 * notification.
	 */
	private boolean idle;
	private TimerEvent idleEvent;
	/**
	 * Seconds between ad statistics reports: 60 until statsSetMinReportInterval sets another
	 * value.
	 */
	private int statsInterval = 60;
	/**
	 * Non-null while a report is scheduled, so reportEvent schedules at most one at a time.
	 * flushStats clears it.
	 */
	private TimerEvent statsEvent;
	/**
	 * Ad events gathered since the last report, one TLV per event. flushStats swaps in a new TLV
	 * under the same lock that reportEvent uses.
	 */
	private TLV stats = new TLV();

	public BOSCore(ClientDispatcher dispatcher, Tools tools, boolean useCLI)
	{
		this.dispatcher = dispatcher;
		this.tools = tools;
		this.useCLI = useCLI;
		// Publishes this core through the static Oscar.bosCore before any tool is built.
		Oscar.bosCore = this;
		// Family 1 is registered with 2. The loop starts at index 1 so that family 1 is not
		// registered a second time with 1.
		dispatcher.registerListener(1, 2, this);
		for (int i = 1; i < FAMILIES.length; i++)
			dispatcher.registerListener(FAMILIES[i], 1, this);

		// In CLI mode one CLIUI object answers for every API and is also registered under the
		// permission tool's name.
		if (useCLI) {
			CLIUI cli = new CLIUI(this, tools);
			tools.register(cli.getModuleName(), cli);
			tools.register("tool.permission", cli);
			mainAPI = cli;
			inviteAPI = cli;
			popupAPI = cli;
			icbmAPI = cli;
		} else {
			// BuddyCore registers itself as "tool.buddylist" and "tool.permission", LocateCore as
			// "tool.locate", IcbmTool as "tool.icbm"; MainTool needs the buddy list already there.
			new BuddyCore(this, tools);
			new LocateCore(this, tools);
			icbmAPI = new IcbmTool(this, tools);
			PopupCore popup = new PopupCore(this, tools);
			tools.register(popup.getModuleName(), popup);
			popupAPI = popup;
			MainTool main = new MainTool(this, tools);
			tools.register(main.getModuleName(), main);
			mainAPI = main;
			inviteAPI = main;
		}
		// The buddy, locate and permission APIs are fetched back from the registry under the names
		// the tools registered.
		buddyAPI = (BuddyAPI)tools.get(useCLI ? "tool.cli" : "tool.buddylist");
		locateAPI = (LocateAPI)tools.get(useCLI ? "tool.cli" : "tool.locate");
		permissionAPI = (PermissionAPI)tools.get("tool.permission");
		// Roles can share an object. In CLI mode all seven entries are the same CLIUI, so bosTools
		// ends with one element. Otherwise MainTool fills main and invite and BuddyCore fills
		// buddy and permission, leaving five distinct tools.
		UIAPI[] all = { mainAPI, buddyAPI, locateAPI, icbmAPI, permissionAPI, popupAPI, inviteAPI };
		for (int i = 0; i < all.length; i++)
			if (!bosTools.contains(all[i]))
				bosTools.addElement(all[i]);
	}

	/**
	 * The main server connection LoginCore has signed on; it is ours at its HOST_ONLINE.
	 */
	public void setPendingBos(FLAPSock sock)
	{
		pendingBos = sock;
	}

	public boolean isOnline()
	{
		return bos != null;
	}

	/**
	 * Signs off at the user's wish and brings back the login window.
	 */
	public void logout()
	{
		// Set before the sockets close, so connectionClosed returns early instead of treating this
		// as a lost connection and opening a second LoginCore.
		loggingOut = true;
		// Stats are flushed first because flushStats sends only while bos is still set.
		flushStats();
		dispatcher.closeAll();
		// Cleared directly so the core is offline at once, whatever order the close callbacks
		// arrive in.
		bos = null;
		pendingBos = null;
		disableTools();
		if (Oscar.adCore != null)
			Oscar.adCore.flush();
		Oscar.setDisconnectReason(DISC_REASON_USER_INITIATED);
		// The new LoginCore gets autoConnect false and no message, so the user signs on again by
		// hand.
		new LoginCore(dispatcher, tools, false, useCLI, null, false);
	}

	/**
	 * Only cancels the timers; the connection and tools are left as they are.
	 */
	public void shutdown()
	{
		Timer.removeEvent(idleEvent);
		Timer.removeEvent(statsEvent);
	}

	private void disableTools()
	{
		// Every tool is disabled in a first pass and disconnected in a second.
		for (int i = 0; i < bosTools.size(); i++)
			((UIAPI)bosTools.elementAt(i)).setEnabled(false);
		for (int i = 0; i < bosTools.size(); i++)
			((UIAPI)bosTools.elementAt(i)).disconnect();
		Timer.removeEvent(idleEvent);
		Timer.removeEvent(statsEvent);
		// With idle cleared, the first check after the next sign-on reports idleness afresh.
		idle = false;
		// Rates and their SNAC mapping come from the server for each session, so getRate returns
		// null until the next rate reply.
		rates.clear();
		rateClasses.clear();
		sentPermissions = null;
	}

	//
	// Sign-on
	//

	public int serviceHostOnline(FLAPSock sock, Object cb, ReqID reqID, int handledState, int[] families)
	{
		// Only the socket LoginCore handed over is adopted; like the other callbacks, this one
		// returns 0 for any other socket.
		if (sock != pendingBos)
			return 0;
		bos = sock;
		pendingBos = null;
		loggingOut = false;
		signOffMessage = null;
		Log.log(MODULE, Log.INFO, "main service online");

		// The IM tool loads its channels on connect, before anything asks it about them.
		for (int i = 0; i < bosTools.size(); i++)
			((UIAPI)bosTools.elementAt(i)).connect();

		((ServiceHandler)dispatcher.getHandler(1)).rateParamsQuery(bos, this, null);
		((LocateHandler)dispatcher.getHandler(2)).rightsQuery(bos, this, null);
		((BuddyHandler)dispatcher.getHandler(3)).rightsQuery(bos, this, null);
		((IcbmHandler)dispatcher.getHandler(4)).parameterQuery(bos, this, null);
		((BosHandler)dispatcher.getHandler(9)).rightsQuery(bos, this, null);

		// The rate and rights queries above only go out here. Their replies come back later
		// through the reply callbacks below, which pass the limits to the tools.
		sendInfo();

		// Four flag bytes with the bits in the last byte, the same byte icbmParameterReply reads.
		// They are sent for each channel, from the AOL IM channel up to the Unicode channel, whose
		// messages the IM tool accepts.
		byte[] flags = { 0, 0, 0, (byte)(ICBM_FLAG_CHANNEL_MSGS_ALLOWED | ICBM_FLAG_MISSED_CALLS_ENABLED) };
		for (int ch = ICBM_CHANNEL_AOL_IM; ch <= ICBM_CHANNEL_UNICODE; ch++)
			if (icbmAPI.getMessagesState(ch))
				((IcbmHandler)dispatcher.getHandler(4)).addParameters(bos, this, null, ch, flags,
					icbmAPI.getMaxIncommingIcbmSize(ch), icbmAPI.getMaxSenderEvil(ch),
					icbmAPI.getMaxReceiverEvil(ch), icbmAPI.getMinInterIcbmInterval(ch));

		// Buddy list, permissions and privacy flags are all sent before clientOnline.
		addBuddies(buddyAPI.getBuddyList());
		sendPermissions(permissionAPI.getPermissions());
		sendPrivacy(permissionAPI.getPublishIdleTime(), permissionAPI.getPublishMemberSince());

		// Family 1 gets version 1 with the build number. Each other family FAMILIES[i] gets
		// version 1 with id() and version() of users[i - 1], so family 2 uses locateAPI and family
		// 0xb uses mainAPI. inviteAPI appears twice because it serves both families 6 and 0xa.
		Vector versions = new Vector();
		versions.addElement(new SnacVersion(1, 2, 1, Oscar.buildNumber));
		UIAPI[] users = { locateAPI, buddyAPI, icbmAPI, inviteAPI, popupAPI, permissionAPI, inviteAPI, mainAPI };
		for (int i = 1; i < FAMILIES.length; i++)
			versions.addElement(new SnacVersion(FAMILIES[i], 1, users[i - 1].id(), users[i - 1].version()));
		((ServiceHandler)dispatcher.getHandler(1)).clientOnline(bos, this, null, versions);

		// Tools are enabled only after client-online has been sent.
		for (int i = 0; i < bosTools.size(); i++)
			((UIAPI)bosTools.elementAt(i)).setEnabled(true);

		// The first idle check comes one minute after sign-on, and timerEvent creates each later
		// one.
		idleEvent = Timer.createEvent("System", this, IDLE_EVENT, null, IDLE_CHECK);
		// The ad service is requested last, with the ad core as the requester.
		if (Oscar.adCore != null)
			requestService(Oscar.adCore, "ad", null);
		return 1;
	}

	public int serviceRateParamsReply(FLAPSock sock, Object cb, ReqID reqID, int handledState,
									  int numClasses, Vector classes, Vector groups)
	{
		if (sock != bos)
			return 0;
		// Each class is {classId, window, clear, alert, limit, disconnect, current, max}. The ids
		// are collected so rateAddParamSub can subscribe to later changes of these classes.
		int[] ids = new int[classes.size()];
		for (int i = 0; i < classes.size(); i++) {
			int[] c = (int[])classes.elementAt(i);
			Rate r = new Rate();
			r.classId = c[0];
			setRate(r, c);
			// lastTime starts at the time of this reply.
			r.lastTime = System.currentTimeMillis();
			rates.put(new Integer(r.classId), r);
			ids[i] = r.classId;
		}
		for (int i = 0; i < groups.size(); i++) {
			int[] g = (int[])groups.elementAt(i);
			// Each group is {classId, family, subtype, family, subtype, ...}. For example {3, 4,
			// 6, 2, 5} maps "4.6" and "2.5" to class 3. The test j + 1 < g.length skips a trailing
			// unpaired value.
			for (int j = 1; j + 1 < g.length; j += 2)
				rateClasses.put(g[j] + "." + g[j + 1], new Integer(g[0]));
		}
		((ServiceHandler)dispatcher.getHandler(1)).rateAddParamSub(bos, this, null, ids);
		// Tools are told to reread their rates after every reply and every change.
		updateRates();
		return 1;
	}

	public int serviceRateParamChange(FLAPSock sock, Object cb, ReqID reqID, int handledState, int code, Vector classes)
	{
		if (sock != bos)
			return 0;
		// Changes to classes missing from the first reply are ignored. The limit and clear codes
		// also set or clear the limited flag; other codes only update the numbers.
		for (int i = 0; i < classes.size(); i++) {
			int[] c = (int[])classes.elementAt(i);
			Rate r = (Rate)rates.get(new Integer(c[0]));
			if (r == null)
				continue;
			setRate(r, c);
			if (code == SERVICE_RATE_CODE_LIMIT)
				r.limited = true;
			else if (code == SERVICE_RATE_CODE_CLEAR)
				r.limited = false;
		}
		updateRates();
		return 1;
	}

	/**
	 * c is {classId, window, clear, alert, limit, disconnect, current, max}.
	 */
	private void setRate(Rate r, int[] c)
	{
		r.window = c[1];
		r.clear = c[2];
		r.alert = c[3];
		r.limit = c[4];
		r.disconnect = c[5];
		r.rate = c[6];
		r.maxAve = c[7];
	}

	private void updateRates()
	{
		for (int i = 0; i < bosTools.size(); i++)
			((UIAPI)bosTools.elementAt(i)).updateRate();
	}

	/**
	 * The rate class of what which names, as it stands at now; null when the server gave none.
	 */
	public Rate getRate(int which, long now)
	{
		Rate r = rateOf(which);
		return (r == null) ? null : r.at(now);
	}

	private Rate rateOf(int which)
	{
		// Null when the server's groups never named this SNAC, or when its class was missing from
		// the class list.
		Integer id = (Integer)rateClasses.get(RATED_SNACS[which][0] + "." + RATED_SNACS[which][1]);
		return (id == null) ? null : (Rate)rates.get(id);
	}

	private void sent(int which)
	{
		// Records a send against the class, if known, at the current time. Only locate and
		// sendMessage call this.
		Rate r = rateOf(which);
		if (r != null)
			r.sent(System.currentTimeMillis());
	}

	public int locateRightsReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV rights)
	{
		if (sock != bos)
			return 0;
		// The locate limit, like the buddy limit below, is passed on only when its TLV is present.
		if (rights.tlvTypePresent(TLV_LOCATE_RIGHTS_MAX_SIG_LEN))
			locateAPI.setMaxSignatureSize(rights.getTlvDataAsU16(TLV_LOCATE_RIGHTS_MAX_SIG_LEN));
		return 1;
	}

	public int buddyRightsReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV rights)
	{
		if (sock != bos)
			return 0;
		if (rights.tlvTypePresent(TLV_BUDDY_PARM_MAX_BUDDIES))
			buddyAPI.setMaxBuddies(rights.getTlvDataAsU16(TLV_BUDDY_PARM_MAX_BUDDIES));
		return 1;
	}

	public int icbmParameterReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, int channel, byte[] flags,
								  int maxLen, int maxSenderWarn, int maxReceiverWarn, long minInterval)
	{
		if (sock != bos)
			return 0;
		// Only the allowed bit of the fourth flag byte is passed on, and the channel number in the
		// reply is not passed at all.
		icbmAPI.setDefaults((flags[3] & ICBM_FLAG_CHANNEL_MSGS_ALLOWED) != 0, maxLen, minInterval,
							maxSenderWarn, maxReceiverWarn);
		return 1;
	}

	public int bosRightsReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV rights)
	{
		if (sock != bos)
			return 0;
		permissionAPI.setMaxPermitDeny(rights.getTlvDataAsU16(TLV_BOS_RIGHT_MAX_PERMITS),
									   rights.getTlvDataAsU16(TLV_BOS_RIGHT_MAX_DENIES));
		return 1;
	}

	//
	// Requests of the tools
	//

	public void addBuddies(String[] names)
	{
		// Nothing is sent while offline or for a null or empty list.
		if (bos != null && names != null && names.length > 0)
			((BuddyHandler)dispatcher.getHandler(3)).addBuddies(bos, this, null, snacNicknames(names));
	}

	public void removeBuddies(String[] names)
	{
		if (bos != null && names != null && names.length > 0)
			((BuddyHandler)dispatcher.getHandler(3)).delBuddies(bos, this, null, snacNicknames(names));
	}

	private Vector snacNicknames(String[] names)
	{
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++)
			v.addElement(Nickname.snacNickname(names[i]));
		return v;
	}

	/**
	 * Replaces the list last sent with this one: the classes allowed, then the allow list
	 * (isPermit) or the block list. An empty list is still sent, as it sets the mode.
	 */
	public void sendPermissions(Permissions p)
	{
		if (bos == null || p == null)
			return;
		BosHandler handler = (BosHandler)dispatcher.getHandler(9);
		// Each permit flag adds its nick class bit to the mask sent to the server.
		int mask = (p.permitDT ? NICK_FLAG_DAMNED_TRANSIENT : 0) | (p.permitAOLUser ? NICK_FLAG_AOL : 0)
			| (p.permitOscarPayUser ? NICK_FLAG_OSCAR_PAY : 0) | (p.permitOscarFreeUser ? NICK_FLAG_OSCAR_FREE : 0);
		handler.setGroupPermitMask(bos, this, null, mask);
		// The previous names are removed from whichever list they went to, so switching from allow
		// to block leaves no old allow entries behind.
		if (sentPermissions != null && sentPermissions.names != null && sentPermissions.names.size() > 0) {
			if (sentPermissions.isPermit)
				handler.delPermListEntries(bos, this, null, snacNicknames(sentPermissions.names));
			else
				handler.delDenyListEntries(bos, this, null, snacNicknames(sentPermissions.names));
		}
		// A null names vector is sent as an empty list.
		Vector names = snacNicknames((p.names == null) ? new Vector() : p.names);
		if (p.isPermit)
			handler.addPermListEntries(bos, this, null, names);
		else
			handler.addDenyListEntries(bos, this, null, names);
		// The object itself is kept, so at the next call its names at that moment are what gets
		// deleted.
		sentPermissions = p;
	}

	private Vector snacNicknames(Vector names)
	{
		String[] s = new String[names.size()];
		names.copyInto(s);
		return snacNicknames(s);
	}

	/**
	 * The own profile, sent at sign-on and again when it changes.
	 */
	public void sendInfo()
	{
		if (bos == null)
			return;
		TLV info = new TLV();
		// The MIME type is always sent; the signature data only when there is one.
		info.addTlv(TLV_LOCATE_INFO_SIG_TYPE, locateAPI.getSignatureMimeType());
		if (locateAPI.getSignature() != null)
			info.addTlv(TLV_LOCATE_INFO_SIG_DATA, locateAPI.getSignature());
		((LocateHandler)dispatcher.getHandler(2)).setInfo(bos, this, null, info);
	}

	public void sendPrivacy(boolean publishIdleTime, boolean publishMemberSince)
	{
		if (bos != null)
			((ServiceHandler)dispatcher.getHandler(1)).setPrivacyFlags(bos, this, null,
				(publishIdleTime ? PRIVACY_FLAGS_SHOW_IDLE_TIME : 0)
				| (publishMemberSince ? PRIVACY_FLAGS_SHOW_MEMBER_SINCE : 0));
	}

	public void locate(String nickname)
	{
		if (bos == null)
			return;
		// The callback targets the nickname and carries family 2 and subtype 5, the pair that the
		// Locate rate class is looked up by.
		CallbackData cd = new CallbackData(nickname, false, true, 2, 5, "get info for " + nickname, null);
		((LocateHandler)dispatcher.getHandler(2)).userInfoQuery(bos, this, cd, LOCATE_TYPE_NORMAL,
			Nickname.snacNickname(nickname));
		sent(Locate);
	}

	public int locateUserInfoReply(FLAPSock sock, Object cb, ReqID reqID, int handledState,
								   SnacNicknameWinfo user, TLV info)
	{
		if (sock != bos)
			return 0;
		// The reply's signature type and data go to the locate tool, and then every tool is told
		// that this user's info changed.
		Nickname nick = new Nickname(user);
		locateAPI.setUserSignature(nick, info.getTlvDataAsString(TLV_LOCATE_INFO_SIG_TYPE),
								   info.getTlvData(TLV_LOCATE_INFO_SIG_DATA));
		updateUserInfo(nick);
		return 1;
	}

	public int locateWatcherNotification(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector watchers)
	{
		// Watcher notifications are accepted but not acted on.
		return (sock == bos) ? 1 : 0;
	}

	private void updateUserInfo(Nickname nick)
	{
		for (int i = 0; i < bosTools.size(); i++)
			((UIAPI)bosTools.elementAt(i)).updateUserInfo(nick);
	}

	public void getNicknameByEmail(String email, Object callback)
	{
		if (bos != null)
			((UserLookupHandler)dispatcher.getHandler(0xa)).findByEmail(bos, this,
				new CallbackData(email, false, true, 0xa, 2, "find " + email, callback), email);
	}

	public int userLookupFindReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector nicknames)
	{
		// Requires the CallbackData from getNicknameByEmail, whose to is the address and whose
		// data is the caller's callback.
		if (sock != bos || !(cb instanceof CallbackData))
			return 0;
		Vector names = new Vector();
		for (int i = 0; i < nicknames.size(); i++)
			names.addElement(Nickname.snacNickname((SnacNickname)nicknames.elementAt(i)));
		inviteAPI.setNicknamesForEmail(((CallbackData)cb).to, names, ((CallbackData)cb).data);
		return 1;
	}

	public void invite(String email, String text, Object callback)
	{
		if (bos == null)
			return;
		TLV tlv = new TLV();
		// The address and personal text travel as two TLVs. The ack or error comes back with the
		// callback, which carries family 6.
		tlv.addTlv(TLV_TAGS_EMAIL, email);
		tlv.addTlv(TLV_TAGS_PERSONALIZED_TEXT, text);
		((InviteHandler)dispatcher.getHandler(6)).request(bos, this,
			new CallbackData(email, false, true, 6, 2, "invite " + email, callback), tlv);
	}

	public int inviteRequestAck(FLAPSock sock, Object cb, ReqID reqID, int handledState)
	{
		if (sock != bos || !(cb instanceof CallbackData))
			return 0;
		inviteAPI.invitationSent(((CallbackData)cb).to, ((CallbackData)cb).data);
		return 1;
	}

	/**
	 * Counts an ad shown (event 2) or clicked (event 1); the counts go to the server at the
	 * interval it asks for.
	 */
	public void reportEvent(int event, int adId)
	{
		// Big-endian: adId 0x01020304 becomes {1, 2, 3, 4}.
		byte[] id = { (byte)(adId >> 24), (byte)(adId >> 16), (byte)(adId >> 8), (byte)adId };
		synchronized (stats) {
			// A click gets the click-through tag; any other event is counted as an impression.
			stats.addTlv((event == AdConstants.AD_EVENT_CLICK) ? STATS_TLV_TAGS_EVENT_CLICK_THROUGH : STATS_TLV_TAGS_EVENT_IMPRESSION, id);
		}
		// The first event after a flush schedules a report statsInterval seconds later. Events
		// added while offline are kept but schedule nothing.
		if (statsEvent == null && bos != null)
			statsEvent = Timer.createEvent("System", this, STATS_EVENT, null, statsInterval * 1000);
	}

	private void flushStats()
	{
		TLV report;
		synchronized (stats) {
			// The gathered TLV is taken and replaced under the lock, so events added during the
			// send go into the next report.
			report = stats;
			stats = new TLV();
		}
		// Cleared so the next reportEvent schedules a new report. When offline, the taken events
		// are not sent.
		statsEvent = null;
		if (bos != null && report.size() > 0)
			((StatsHandler)dispatcher.getHandler(0xb)).reportEvents(bos, this, null, report);
	}

	public int statsSetMinReportInterval(FLAPSock sock, Object cb, ReqID reqID, int handledState, int secs)
	{
		if (sock != bos)
			return 0;
		// Takes effect for the next report scheduled, not for one already pending.
		statsInterval = secs;
		return 1;
	}

	public int statsReportAck(FLAPSock sock, Object cb, ReqID reqID, int handledState)
	{
		return (sock == bos) ? 1 : 0;
	}

	public void timerEvent(String module, int eventId, Object data)
	{
		// While offline the idle event is not created again; serviceHostOnline starts a new one.
		if (bos == null)
			return;
		if (eventId == STATS_EVENT) {
			flushStats();
		} else if (eventId == IDLE_EVENT) {
			int secs = NativeMethods.getIdleTime();
			// >= binds tighter than !=, so a notice goes out only when idleness changes. With idle
			// false and 650 seconds idle, idle becomes true and 650 is sent. A later check at 710
			// sends nothing, and a drop below 600 sends 0.
			if (secs >= IDLE_REPORT_SECS != idle) {
				idle = !idle;
				((ServiceHandler)dispatcher.getHandler(1)).idleNotification(bos, this, null, idle ? secs : 0);
			}
			idleEvent = Timer.createEvent("System", this, IDLE_EVENT, null, IDLE_CHECK);
		}
	}

	//
	// IMs
	//

	/**
	 * A fresh 8-byte cookie: the time in its high bytes and a count in the low two.
	 */
	public synchronized byte[] getCookie()
	{
		// Shifting the milliseconds left by 16 leaves their low 48 bits in bytes 0 to 5. The count
		// fills bytes 6 and 7, so count 0x1234 gives 0x12 and 0x34, and the count wraps after
		// 65536 cookies.
		long v = (System.currentTimeMillis() << 16) | (cookieCount++ & 0xffff);
		byte[] cookie = new byte[8];
		// Writes the low byte into the last slot and then shifts, giving big-endian order.
		for (int i = 7; i >= 0; i--, v >>= 8)
			cookie[i] = (byte)v;
		return cookie;
	}

	/**
	 * The message carries our version of the channel, so the receiver knows it at once.
	 */
	public void sendMessage(String nick, int channel, byte[] cookie, byte[] data, boolean autoResponse)
	{
		TLV tlv = new TLV();
		// When the channel has no version of ours, the data goes without a version TLV.
		byte[] version = icbmAPI.getChannelVersion(channel);
		if (version != null)
			tlv.addTlv(ICBM_TLV_VERSION, version);
		tlv.addTlv(ICBM_TLV_DATA, data);
		if (autoResponse)
			tlv.addTlv(ICBM_TLV_AUTO_RESPONSE);
		sendIcbm(nick, channel, cookie, tlv, "send a message to " + nick);
		sent(SendMessage);
	}

	/**
	 * Asks nick's client for its version of the channel: a message with an empty version.
	 */
	public void getChannelVersion(String nick, int channel, byte[] cookie)
	{
		TLV tlv = new TLV();
		// The version TLV has no data, which the receiving side's icbmChannelMsgToclient treats as
		// a request.
		tlv.addTlv(ICBM_TLV_VERSION);
		sendIcbm(nick, channel, cookie, tlv, "contact " + nick);
	}

	/**
	 * The cookie goes both into the SNAC and in as callback data, so snacError can clear the
	 * pending send by its cookie.
	 */
	private void sendIcbm(String nick, int channel, byte[] cookie, TLV tlv, String action)
	{
		if (bos == null)
			return;
		((IcbmHandler)dispatcher.getHandler(4)).channelMsgTohost(bos, this,
			new CallbackData(nick, false, false, 4, 6, action, cookie), new SnacIcbmCookie(cookie), channel,
			Nickname.snacNickname(nick), tlv);
	}

	public void sendIcbmPayloadError(String nick, int channel, byte[] cookie, String text)
	{
		// Text is sent as bytes in the platform default charset, and icbmClientErr decodes it the
		// same way.
		sendClientErr(nick, channel, cookie, ICBM_CLIENT_ERR_BUSTED_ICBM_PAYLOAD, text.getBytes());
	}

	public void sendUnsupportedChannelError(String nick, int channel, byte[] cookie, String text)
	{
		sendClientErr(nick, channel, cookie, ICBM_CLIENT_ERR_UNSUPPORTED_CHANNEL, text.getBytes());
	}

	public void sendChannelSpecificError(String nick, int channel, byte[] cookie, byte[] info)
	{
		// A null info is sent as zero bytes.
		sendClientErr(nick, channel, cookie, ICBM_CLIENT_ERR_CHANNEL_SPECIFIC_ERROR, (info == null) ? new byte[0] : info);
	}

	private void sendClientErr(String nick, int channel, byte[] cookie, int code, byte[] info)
	{
		if (bos != null)
			((IcbmHandler)dispatcher.getHandler(4)).clientErr(bos, this, null, new SnacIcbmCookie(cookie), channel,
				Nickname.snacNickname(nick), code, info);
	}

	public void sendEvil(String nick, boolean anonymous)
	{
		if (bos != null)
			((IcbmHandler)dispatcher.getHandler(4)).evilRequest(bos, this,
				new CallbackData(nick, false, true, 4, 8, "warn " + nick, null),
				anonymous ? EVIL_REQUEST_FLAG_ANONYMOUS : 0, Nickname.snacNickname(nick));
	}

	/**
	 * An empty version asks for ours; a version is the sender's; data is a message.
	 */
	public int icbmChannelMsgToclient(FLAPSock sock, Object cb, ReqID reqID, int handledState,
									  SnacIcbmCookie cookie, int channel, SnacNicknameWinfo sender, TLV tlv)
	{
		if (sock != bos)
			return 0;
		Nickname from = new Nickname(sender);
		byte[] version = tlv.getTlvData(ICBM_TLV_VERSION);
		// An empty version asks for ours. The answer is our version, or an unsupported-channel
		// error when the IM tool has none for this channel.
		if (version != null && version.length == 0) {
			byte[] ours = icbmAPI.getChannelVersion(channel);
			if (ours == null) {
				sendUnsupportedChannelError(from.nickname, channel, cookie.data, "channel " + channel + " is not supported");
			} else {
				TLV answer = new TLV();
				answer.addTlv(ICBM_TLV_VERSION, ours);
				sendIcbm(from.nickname, channel, cookie.data, answer, "answer " + from.nickname);
			}
		} else if (version != null) {
			// A non-empty version is the sender's and is recorded together with the cookie.
			icbmAPI.setChannelVersion(from.nickname, channel, cookie.data, version);
		}
		// Data is handled apart from the version, so a message from sendMessage, which carries
		// both, records the version and then delivers the text.
		if (tlv.tlvTypePresent(ICBM_TLV_DATA))
			icbmAPI.receiveMessage(from, channel, cookie.data, tlv.getTlvData(ICBM_TLV_DATA),
								   tlv.tlvTypePresent(ICBM_TLV_AUTO_RESPONSE));
		return 1;
	}

	public int icbmEvilReply(FLAPSock sock, Object cb, ReqID reqID, int handledState, int evilBlocked, int evilRemaining)
	{
		if (sock != bos)
			return 0;
		// The warned nickname comes from the callback that sendEvil set, or is null when the reply
		// carries no CallbackData.
		icbmAPI.acknowledgeEvil(evilBlocked, evilRemaining, (cb instanceof CallbackData) ? ((CallbackData)cb).to : null);
		return 1;
	}

	public int icbmMissedCalls(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector calls)
	{
		if (sock != bos)
			return 0;
		Vector missed = new Vector();
		for (int i = 0; i < calls.size(); i++) {
			SnacIcbmMissedCall call = (SnacIcbmMissedCall)calls.elementAt(i);
			missed.addElement(new MissedIcbm(new Nickname(call.sender), call.channel, call.numMissed, call.reason));
		}
		icbmAPI.missedIcbms(missed);
		return 1;
	}

	public int icbmClientErr(FLAPSock sock, Object cb, ReqID reqID, int handledState, SnacIcbmCookie cookie,
							 int channel, SnacNickname user, int code, byte[] info)
	{
		if (sock != bos)
			return 0;
		String nick = Nickname.snacNickname(user);
		// Unsupported-channel and payload errors carry text. Any other code passes the raw bytes
		// to the channel-specific handler.
		if (code == ICBM_CLIENT_ERR_UNSUPPORTED_CHANNEL)
			icbmAPI.unsupportedChannel(nick, channel, cookie.data, new String(info));
		else if (code == ICBM_CLIENT_ERR_BUSTED_ICBM_PAYLOAD)
			icbmAPI.payloadError(nick, channel, cookie.data, new String(info));
		else
			icbmAPI.channelSpecificError(nick, channel, cookie.data, info);
		return 1;
	}

	public int icbmHostAck(FLAPSock sock, Object cb, ReqID reqID, int handledState, SnacIcbmCookie cookie,
						   int channel, SnacNickname user)
	{
		if (sock != bos)
			return 0;
		// The server's ack ends the pending send for this cookie, as snacError does on failure.
		icbmAPI.clearSend(cookie.data);
		return 1;
	}

	//
	// Buddies, popups and server notices
	//

	public int buddyArrived(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector buddies)
	{
		if (sock != bos)
			return 0;
		buddyAPI.buddiesArrived(nicknames(buddies));
		return 1;
	}

	public int buddyDeparted(FLAPSock sock, Object cb, ReqID reqID, int handledState, Vector buddies)
	{
		if (sock != bos)
			return 0;
		Nickname[] gone = nicknames(buddies);
		buddyAPI.buddiesDeparted(gone);
		String[] names = new String[gone.length];
		for (int i = 0; i < gone.length; i++)
			names[i] = gone[i].nickname;
		// The IM tool's user info is also cleared for each departed buddy.
		icbmAPI.clearUserInfo(names);
		return 1;
	}

	private Nickname[] nicknames(Vector winfos)
	{
		Nickname[] nicks = new Nickname[winfos.size()];
		for (int i = 0; i < nicks.length; i++)
			nicks[i] = new Nickname((SnacNicknameWinfo)winfos.elementAt(i));
		return nicks;
	}

	public int popupDisplayPopup(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV popup)
	{
		if (sock != bos)
			return 0;
		// Size and delay hints that are absent arrive as 0 through u16.
		popupAPI.displayPopup(popup.getTlvDataAsString(TLV_POPUP_DATA), popup.getTlvDataAsString(TLV_POPUP_MORE_INFO_URL),
							  u16(popup, TLV_POPUP_WIDTH_HINT), u16(popup, TLV_POPUP_HEIGHT_HINT),
							  u16(popup, TLV_POPUP_DELAY));
		return 1;
	}

	private int u16(TLV tlv, int type)
	{
		return tlv.tlvTypePresent(type) ? tlv.getTlvDataAsU16(type) : 0;
	}

	public int serviceNickInfoUpdate(FLAPSock sock, Object cb, ReqID reqID, int handledState, SnacNicknameWinfo self)
	{
		if (sock != bos)
			return 0;
		Nickname nick = new Nickname(self);
		// The server's view of our own nickname replaces Oscar.nickname before the tools are told.
		Oscar.nickname = nick.nickname;
		updateUserInfo(nick);
		return 1;
	}

	public int serviceEvilNotification(FLAPSock sock, Object cb, ReqID reqID, int handledState, int newEvil, Vector warner)
	{
		if (sock != bos)
			return 0;
		// An empty warner list passes null as the warner.
		mainAPI.setLocalUserEvil(newEvil, (warner.size() > 0) ? new Nickname((SnacNicknameWinfo)warner.elementAt(0)) : null);
		return 1;
	}

	public int serviceMotd(FLAPSock sock, Object cb, ReqID reqID, int handledState, int code, TLV tlv)
	{
		if (sock != bos)
			return 0;
		String url = tlv.getTlvDataAsString(TLV_TAGS_URL);
		// Codes other than these four are accepted and ignored.
		if (code == MOTD_CODE_TOP_O_THE_WORLD)
			mainAPI.setTopOfTheWorld(url);
		else if (code == MOTD_CODE_MANDATORY_UPGRADE || code == MOTD_CODE_ADVISORY_UPGRADE)
			warn(null, "A new version of " + Oscar.FULL_NAME + " is available.", url);
		else if (code == MOTD_CODE_SYSTEM_BULLETIN)
			warn(null, "There is a new system bulletin.", url);
		return 1;
	}

	public int servicePause(FLAPSock sock, Object cb, ReqID reqID, int handledState, int[] families)
	{
		if (sock != bos)
			return 0;
		((ServiceHandler)dispatcher.getHandler(1)).pauseAck(bos, this, null, families);
		return 1;
	}

	public int serviceResume(FLAPSock sock, Object cb, ReqID reqID, int handledState, int[] families)
	{
		// Resume, group migration, well-known URLs and no-ops are accepted without any action.
		return (sock == bos) ? 1 : 0;
	}

	public int serviceMigrateGroups(FLAPSock sock, Object cb, ReqID reqID, int handledState, int n, int[] families, TLV tlv)
	{
		return (sock == bos) ? 1 : 0;
	}

	public int serviceWellKnownUrls(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV urls)
	{
		return (sock == bos) ? 1 : 0;
	}

	public int serviceNoop(FLAPSock sock, Object cb, ReqID reqID, int handledState)
	{
		return (sock == bos) ? 1 : 0;
	}

	//
	// Service connections (admin, ad, chat navigation, chat)
	//

	/**
	 * Asks the server where the named service is; the requester's core takes the new
	 * connection at its HOST_ONLINE. requester.disconnect() tells it when there is none.
	 */
	public void requestService(UIAPI requester, String service, Vector args)
	{
		int family = 0;
		for (int i = 0; i < SERVICES.length; i++)
			if (SERVICES[i].equals(service))
				family = SERVICE_FAMILIES[i];
		// When offline or given an unknown name, the requester is disconnected at once instead of
		// waiting for a reply.
		if (bos == null || family == 0) {
			requester.disconnect();
			return;
		}
		// The requester rides along as callback data, so the service response or an error can
		// reach it. The callback also flags whether this is family 5, the ad service.
		TLV tlv = new TLV();
		// Chat requests pass args as {Integer, byte[] cookie, Integer}, written as one room id
		// TLV; other services pass null and send an empty TLV.
		if (args != null) {
			byte[] cookie = (byte[])args.elementAt(1);
			snac.ChatRoomID room = new snac.ChatRoomID(((Integer)args.elementAt(0)).intValue(), cookie.length,
													   cookie, ((Integer)args.elementAt(2)).intValue());
			OutputBuffer out = new OutputBuffer(100);
			try {
				room.write(out);
				tlv.addTlv(CHAT_JOIN_ROOM_ROOM_ID, out.bytes());
			} catch (IOException e) {
				requester.disconnect();
				return;
			}
		}
		((ServiceHandler)dispatcher.getHandler(1)).serviceRequest(bos, this,
			new CallbackData(null, family == 5, true, 1, 4, "connect to the " + service + " service", requester), family, tlv);
	}

	public int serviceServiceResponse(FLAPSock sock, Object cb, ReqID reqID, int handledState, TLV tlv)
	{
		if (sock != bos || !(cb instanceof CallbackData))
			return 0;
		UIAPI requester = (UIAPI)((CallbackData)cb).data;
		// With no reconnect host, the server has no connection to give, and the requester is
		// disconnected.
		String host = tlv.getTlvDataAsString(TLV_TAGS_RECONNECT_HERE);
		if (host == null) {
			requester.disconnect();
			return 1;
		}
		// The host may carry its own port after a colon, so "name:1234" gives host "name" and port
		// 1234; otherwise Oscar.port is used.
		int port = Oscar.port;
		int colon = host.indexOf(':');
		if (colon >= 0) {
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		// The FLAPSock is not kept here; its ServiceConnector signs it on and hands it to the
		// dispatcher.
		try {
			new FLAPSock(new ServiceConnector(requester, tlv.getTlvData(TLV_TAGS_LOGIN_COOKIE)),
						 "Service", host, port, Oscar.connector);
		} catch (IOException e) {
			Log.log(MODULE, Log.WARNING, "can't open service connection " + e.getMessage());
			requester.disconnect();
		}
		return 1;
	}

	/**
	 * Signs a new service connection on with its cookie and hands it to the dispatcher.
	 */
	class ServiceConnector extends GenericFLAPSockHandler
	{
		private UIAPI requester;
		private byte[] cookie;
		/**
		 * Set once the connection has signed on or failed, so requester.disconnect runs at most
		 * once and never after a successful sign-on.
		 */
		private boolean done;

		ServiceConnector(UIAPI requester, byte[] cookie)
		{
			this.requester = requester;
			this.cookie = cookie;
		}

		public void FLAPConnectionEstablished(FLAPSock sock)
		{
			super.FLAPConnectionEstablished(sock);
			TLV tlv = new TLV();
			tlv.addTlv(TLV_TAGS_LOGIN_COOKIE, cookie);
			// The login cookie from the service response is the only sign-on TLV.
			sock.sendSignOn(tlv);
		}

		public void FLAPSignOn(FLAPSock sock, TLV tlv)
		{
			super.FLAPSignOn(sock, tlv);
			done = true;
			// From here on the dispatcher owns the socket.
			dispatcher.takeoverFLAP(sock);
		}

		public void FLAPConnectionFailed(FLAPSock sock)
		{
			super.FLAPConnectionFailed(sock);
			failed();
		}

		public void FLAPConnectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode)
		{
			super.FLAPConnectionClosed(sock, normal, reason, errorCode);
			failed();
		}

		private synchronized void failed()
		{
			if (!done)
				requester.disconnect();
			done = true;
		}
	}

	//
	// Errors and the end of the connection
	//

	public int snacError(FLAPSock sock, Object cb, ReqID reqID, int handledState, int errorCode, TLV errTlvs)
	{
		if (sock != bos)
			return 0;
		// The failure URL, if any, goes with the warning.
		String url = errTlvs.getTlvDataAsString(TLV_TAGS_FAIL_URL);
		if (cb instanceof CallbackData) {
			CallbackData cd = (CallbackData)cb;
			// Family 1 subtype 4 is the request sent by requestService, so the requester kept as
			// callback data is disconnected.
			if (cd.family == 1 && cd.subType == 4) {
				((UIAPI)cd.data).disconnect();
			} else if (cd.family == 0xa) {
				if (errorCode == SNAC_ERR_NO_MATCH)
					inviteAPI.notAMember(cd.to, cd.data);
				else
					inviteAPI.isMemberButDeclinesToRevealNickname(cd.to, cd.data);
				return 1;
			} else if (cd.family == 4 && cd.subType == 6) {
				icbmAPI.clearSend((byte[])cd.data);
			}
		}
		warn(cb, lookup(generalErrors, errorCode), url);
		return 1;
	}

	public void requestTimedOut(Object cb)
	{
		if (!(cb instanceof CallbackData) || !((CallbackData)cb).responseExpected)
			return;
		CallbackData cd = (CallbackData)cb;
		// A timed-out service request disconnects its requester. Timeouts of lookups (0xa) and
		// invites (6) pass silently; other expected replies give a warning.
		if (cd.family == 1 && cd.subType == 4)
			((UIAPI)cd.data).disconnect();
		else if (cd.family != 0xa && cd.family != 6)
			warn(cb, "the server is not responding", null);
	}

	public boolean connectionSignOff(FLAPSock sock, TLV tlv, boolean local)
	{
		// The pending socket counts too, so a sign-off before host-online is still handled here.
		if (sock != bos && sock != pendingBos)
			return false;
		// Only the new-login and account-deleted reasons set a message, which is shown when the
		// connection then closes.
		if (tlv != null && tlv.tlvTypePresent(TLV_TAGS_DISCONNECT_REASON)) {
			int reason = tlv.getTlvDataAsU16(TLV_TAGS_DISCONNECT_REASON);
			if (reason == HOST_DISCONNECT_NEW_LOGIN)
				signOffMessage = "You have been disconnected because you signed on from another place.";
			else if (reason == HOST_DISCONNECT_ACCOUNT_DELETED)
				signOffMessage = "You have been disconnected because your account was deleted.";
		}
		return true;
	}

	/**
	 * A lost main connection keeps its reason for the next sign-on and brings back the login
	 * window, which signs on again at once if the config says Login.autoConnect.
	 */
	public boolean connectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode, boolean timeout)
	{
		if (sock != bos && sock != pendingBos)
			return false;
		// Both sockets are cleared first, so isOnline is false after any close, a user logout
		// included.
		bos = null;
		pendingBos = null;
		if (loggingOut)
			return true;
		Log.log(MODULE, Log.WARNING, "main connection lost: " + reason);
		Oscar.setDisconnectReason(errorCode);
		disableTools();
		// The generic message is used unless a sign-off reason was stored. signOffMessage is not
		// cleared here but at the next host-online.
		String message = (signOffMessage != null) ? signOffMessage : "Your connection was lost.";
		// The config value under LOGIN_KEY.AUTO_CONNECT_KEY decides whether the new login window
		// signs on at once.
		boolean autoConnect = JUtil.isTrue(Oscar.config.getValue(LoginCore.LOGIN_KEY + "." + LoginCore.AUTO_CONNECT_KEY));
		new LoginCore(dispatcher, tools, autoConnect, useCLI, message, true);
		return true;
	}
}

/*
 * Serves ads to UI spots over a dedicated ad-service connection. A listener offers a spot through
 * spotAvailable: a stored ad for that spot is shown at once; otherwise the spot's default ad, if
 * any, is shown and the listener joins waitingAds. When the service host comes online, all waiting
 * spots are requested together, and advertAds files the returned ads by spot and then serves
 * waiting listeners. Timer events drive expiry, rotation after a minimum display time, and a new
 * service request some time after the connection closes. The object monitor guards all shared
 * tables.
 */
package main;

import component.FolderInfo;
import component.SetupUI;
import component.Tools;

import flap.FLAPSock;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import snac.AdvertHandler;
import snac.AdvertListener;
import snac.ReqID;
import snac.ServiceHandler;
import snac.ServiceListener;
import snac.SnacConstants;
import snac.SnacNicknameWinfo;
import snac.SnacTlvBlock;
import snac.SnacVersion;
import snac.TLV;

import uiutil.MediaStore;
import uiutil.PropertySheet;
import uiutil.UrlViewer;

import util.KeyBindings;
import util.Log;
import util.OutputBuffer;
import util.Timer;
import util.TimerEvent;
import util.TimerListener;

public class AdCore extends SnacConnectionHandler implements SnacConstants, AdConstants,
															 AdvertListener,
															 ServiceListener,
															 UIAPI,
															 TimerListener
{
	private static final String MODULE = "Ad";
	public static final String MODULE_NAME = "tool.ad";
	private static final String[] UIPACK_NAMES = { MODULE_NAME };
	private static final String DISPLAY_NAME = "AD";
	private static int ADCORE_VERSION = 1;

	private ClientDispatcher dispatcher;
	private FLAPSock adSock;
	/**
	 * Built on first use and sent with clientOnline; see getFamilyVersions.
	 */
	private int[] families;
	private Vector familyVersions;

	/**
	 * Spot number under which loadDefaultAds files the default ad.
	 */
	private int defaultBuddyAdSpotNum = 15008000;
	/**
	 * These three numbers tell timerEvent which kind of event fired.
	 */
	private int AD_EXPIRE_EVENT = 1;
	private int AD_ROTATE_EVENT = 2;
	private int AD_UPDATE_EVENT = 3;
	/**
	 * Kept so that flush can cancel the pending update event.
	 */
	TimerEvent updateEvent;
	private int AD_UPDATE_TIME = 20 * 60 * 1000; // 20 mins, in msec

	private boolean needMenuAds = true;
	/**
	 * Group number, as a String, mapped to a Vector of Integer spot numbers; only spots listed
	 * here are served.
	 */
	private Hashtable registeredSpots = new Hashtable();
	private Hashtable defaultAds;
	/**
	 * Spot number, as a String from String.valueOf, mapped to a Vector of Ads; lookups must build
	 * the key the same way.
	 */
	private Hashtable adsAvailable;
	/**
	 * Flat pairs: a listener at each even index and its Integer spot right after it. Every add and
	 * remove touches both elements to keep the pairing.
	 */
	Vector waitingAds;
	/**
	 * Ad mapped to the Vector of listeners now showing it. Ad has no equals or hashCode of its
	 * own, so entries are keyed by object identity.
	 */
	private Hashtable adsBeingViewed;

	AdCore(ClientDispatcher dispatcher, Tools tools)
	{
		this.dispatcher = dispatcher;
		adSock = null;
		// Registering for both groups routes service and advert SNACs to this object.
		dispatcher.registerListener(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, this);
		dispatcher.registerListener(ADVERT_SNAC_GROUP, ADVERT_SNAC_VERSION, this);
		adsAvailable = new Hashtable();
		defaultAds = new Hashtable();
		waitingAds = new Vector();

		adsBeingViewed = new Hashtable();

		loadDefaultAds();
	}

	/**
	 * The default ad's image is preset, so getImage never decodes its empty data. It has no mime
	 * type, so isGood stays false, and spotAvailable shows it directly, which records no view and
	 * schedules no rotation.
	 */
	private synchronized void loadDefaultAds()
	{
		defaultAds = new Hashtable();

		// default buddy ad
		Ad a = new Ad();
		a.spot = defaultBuddyAdSpotNum;
		a.id = 0x8;
		a.image = MediaStore.getImage(null, "AIMAd.gif");
		a.text = "default buddy ad";
		a.url = "www.aol.com";
		defaultAds.put(String.valueOf(defaultBuddyAdSpotNum), a);
	}

	private int[] getFamilies()
	{
		if (families == null)
		{
			families = new int[2];
			families[0] = SERVICE_SNAC_GROUP;
			families[1] = ADVERT_SNAC_GROUP;
		}
		return families;
	}

	private Vector getFamilyVersions()
	{
		if (familyVersions == null)
		{
			familyVersions = new Vector();
			familyVersions.addElement(new SnacVersion(SERVICE_SNAC_GROUP, SERVICE_SNAC_VERSION, 1, Oscar.buildNumber));
			familyVersions.addElement(new SnacVersion(ADVERT_SNAC_GROUP, ADVERT_SNAC_VERSION, 1, ADCORE_VERSION));
		}
		return familyVersions;
	}

	public void requestTimedOut(Object clientRequest)
	{
	}

	public boolean connectionSignOff(FLAPSock sock, TLV error, boolean local)
	{
		if (sock == adSock) return true;
		return false;
	}

	/**
	 * Clearing adSock lets the next serviceHostOnline claim a new socket. Waiting listeners are
	 * retried from ads already stored, and after AD_UPDATE_TIME (20 minutes) the update event asks
	 * for service again if spots still wait.
	 */
	public boolean connectionClosed(FLAPSock sock, boolean normal, String reason, int errorCode, boolean timeout)
	{
		if (sock == adSock)
		{
			adSock = null;
			updateWaitingAds();
			synchronized (this)
			{
				updateEvent = Timer.createEvent(MODULE, this, AD_UPDATE_EVENT, null, AD_UPDATE_TIME);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the spot has no stored ads or none can be selected; otherwise shows the
	 * chosen ad to the listener and returns it.
	 */
	private synchronized Ad fillAdRequest(int spot, AdListener listener, Ad oldAd)
	{
		Vector ads = (Vector) adsAvailable.get(String.valueOf(spot));
		if (ads != null && ads.size() > 0)
		{
			Ad a = selectAd(ads, oldAd);
			if (a != null) displayAd(listener, a);
			return a;
		}
		return null;
	}

	/**
	 * Served pairs are collected first and removed afterwards, because removing pairs during the
	 * scan would shift later indices and skip entries.
	 */
	private synchronized void updateWaitingAds()
	{
		Vector done = new Vector();
		for (int i = 0; i < waitingAds.size(); i += 2)
		{
			AdListener listener = (AdListener) waitingAds.elementAt(i);
			Integer spotObj = (Integer) waitingAds.elementAt(i + 1);
			Ad a = fillAdRequest(spotObj.intValue(), listener, null);
			if (a != null)
			{
				done.addElement(listener);
				done.addElement(spotObj);
			}
		}
		for (int i = 0; i < done.size(); i += 2)
		{
			AdListener listener = (AdListener) done.elementAt(i);
			Integer spot = (Integer) done.elementAt(i + 1);
			removeListenerWaitingForAd(spot.intValue(), listener);
		}
	}

	public int snacError(FLAPSock sock, Object clientRequest, ReqID reqID,
						 int family, int error, TLV errTlv)
	{
		// Returns 1 to claim errors on the ad socket and 0 to leave other sockets' errors alone.
		if (sock == adSock)
		{
			String errURL = errTlv.getTlvDataAsString(TLV_TAGS_FAIL_URL);
			int subCode = -1;

			if (errTlv.tlvTypePresent(TLV_TAGS_ERROR_SUBCODE)) subCode = errTlv.getTlvDataAsU16(TLV_TAGS_ERROR_SUBCODE);
			warn(clientRequest, lookup(generalErrors, error), errURL);
			return 1;
		}
		return 0;
	}

	/**
	 * Registered spots survive a flush. Expire and rotate events still pending find no entries in
	 * the new tables and do nothing.
	 */
	public synchronized void flush()
	{
		Log.log("in AdCore FLUSH");
		Timer.removeEvent(updateEvent);
		needMenuAds = true;
		adsAvailable = new Hashtable();
		loadDefaultAds();
		waitingAds = new Vector();
		adsBeingViewed = new Hashtable();
	}

	/**
	 * Reports a view, then schedules a rotate event minDisplaySecs*1000 ms later carrying the
	 * listener and ad, then records the listener as a viewer.
	 */
	private synchronized void displayAd(AdListener listener, Ad a)
	{
		Log.log("displayAd " + a);
		listener.displayAd(a.spot, a);
		Oscar.bosCore.reportEvent(AD_EVENT_VIEW, a.id);

		if (a.minDisplaySecs != -1)
		{
			Vector param = new Vector(2);
			param.addElement(listener);
			param.addElement(a);
			Timer.createEvent(MODULE, this, AD_ROTATE_EVENT, param, a.minDisplaySecs * 1000);
		}
		recordAdBeingViewed(listener, a);
	}

	private synchronized void recordAdBeingViewed(AdListener listener, Ad a)
	{
		Vector currentLos = (Vector) adsBeingViewed.get(a);
		if (currentLos == null)
		{
			currentLos = new Vector();
			adsBeingViewed.put(a, currentLos);
		}
		currentLos.addElement(listener);
	}

	/**
	 * Returns whether the listener was listed; a null ad or an unknown ad gives false.
	 */
	private synchronized boolean removeAdBeingViewed(AdListener listener, Ad a)
	{
		if (a == null) return false;
		Vector currentLos = (Vector) adsBeingViewed.get(a);
		if (currentLos == null) return false;
		return currentLos.removeElement(listener);
	}

	/**
	 * An identical listener and spot pair already queued is not added again.
	 */
	private synchronized void addListenerWaitingForAd(int spot, AdListener listener)
	{
		for (int i = 0; i < waitingAds.size(); i += 2)
		{
			AdListener thisListener = (AdListener) waitingAds.elementAt(i);
			Integer spotObj = (Integer) waitingAds.elementAt(i + 1);
			if (thisListener == listener && spotObj.intValue() == spot) return;
		}
		waitingAds.addElement(listener);
		waitingAds.addElement(new Integer(spot));
	}

	private synchronized void removeListenerWaitingForAd(int spot, AdListener listener)
	{
		for (int i = 0; i < waitingAds.size(); i += 2)
		{
			AdListener thisListener = (AdListener) waitingAds.elementAt(i);
			Integer spotObj = (Integer) waitingAds.elementAt(i + 1);
			if (thisListener == listener && spotObj.intValue() == spot)
			{
				waitingAds.removeElementAt(i + 1);
				waitingAds.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Picks the least-displayed ad, keeping the first in case of ties, and skips adToAvoid unless
	 * it is the only ad. Example: A shown 2 times, B 1, C 1, avoiding B, so C is chosen and rises
	 * to 2. An ad is removed from its spot once its count reaches maxDisplayCount, but is still
	 * returned this time: with a maximum of 3, the third selection returns it and drops it. An
	 * empty list gives null.
	 */
	private synchronized Ad selectAd(Vector ads, Ad adToAvoid)
	{
		Ad selected = null;
		int minTimesDisplayed = Integer.MAX_VALUE;

		for (int i = 0; i < ads.size(); ++i)
		{
			Ad a = (Ad) ads.elementAt(i);
			if (a != adToAvoid || ads.size() <= 1)
			{
				if (a.timesDisplayed < minTimesDisplayed)
				{
					selected = a;
					minTimesDisplayed = a.timesDisplayed;
				}
			}
		}

		if (selected == null) return null;

		++selected.timesDisplayed;
		if (selected.maxDisplayCount != -1 && selected.timesDisplayed >= selected.maxDisplayCount)
			ads.removeElement(selected);
		return selected;
	}

	/**
	 * Scans every group's spot list; a spot may belong to several groups.
	 */
	private synchronized boolean isRegisteredSpot(int spot)
	{
		Enumeration groups = registeredSpots.elements();
		while (groups.hasMoreElements())
		{
			Vector nums = (Vector) groups.nextElement();
			for (int i = 0; nums != null && i < nums.size(); ++i)
				if (((Integer) nums.elementAt(i)).intValue() == spot) return true;
		}
		return false;
	}

	/**
	 * Writes the spot of each waiting pair, in queue order, into an inner TLV of type 12. A spot
	 * waited on by two listeners is written twice, and with no waiting spots the inner TLV is left
	 * out.
	 */
	private synchronized void requestAds()
	{
		TLV spotTLV = new TLV(2);
		try
		{
			OutputBuffer ob = new OutputBuffer(waitingAds.size() / 2);
			for (int i = 0; i < waitingAds.size(); i += 2)
			{
				Integer spotObj = (Integer) waitingAds.elementAt(i + 1);
				ob.writeInt(spotObj.intValue());
			}
			byte[] b = ob.bytes();
			if (b != null && b.length > 0) spotTLV.addTlv(12, b);
		}
		catch (IOException ioe)
		{
			Log.log("couldn't request spots");
			adSock.close();
			return;
		}

		CallbackData cd = new CallbackData(null, true, true, ADVERT_SNAC_GROUP, SNAC_ADVERT_REQUEST_ADS, "retrieve ads", null);
		((AdvertHandler) dispatcher.getHandler(ADVERT_SNAC_GROUP)).requestAds(adSock, this, cd, spotTLV);
	}

	public int advertAds(FLAPSock sock, Object clientRequest, ReqID reqID,
						 int family, Vector ads)
	{
		Log.log("advertAds " + ads.size() + " " + sock);
		synchronized (this)
		{
			// One timestamp for the whole batch, passed to each Ad as its createTime.
			long currentTime = System.currentTimeMillis();
			for (int i = 0; i < ads.size(); ++i)
			{
				SnacTlvBlock block = (SnacTlvBlock) ads.elementAt(i);
				Ad a = new Ad(block.tlv, currentTime);
				Log.log(a.toString());
				// Each ad with an expiry gets its own expire event, carrying the ad itself.
				if (a.expireSecs != -1) Timer.createEvent(MODULE, this, AD_EXPIRE_EVENT, a, a.expireSecs * 1000);
				Vector adList = (Vector) adsAvailable.get(String.valueOf(a.spot));
				if (adList == null)
				{
					adList = new Vector();
					adsAvailable.put(String.valueOf(a.spot), adList);
				}
				adList.addElement(a);
			}
		}
		// Called after the synchronized block; it synchronizes itself.
		updateWaitingAds();
		return 1;
	}

	/**
	 * Expiry clears isGood so pending rotate events for that ad do nothing, and a rotate event for
	 * a listener no longer showing the ad (it gave up its spot) does nothing. Expiry then drops the
	 * ad from its spot and rotates every listener showing it. The update event asks for ad service
	 * again only while spots wait.
	 */
	public void timerEvent(String module, int timerEventNum, Object callBackData)
	{
		Log.log("in AdCore timerEvent " + timerEventNum + " callback = " + callBackData);
		synchronized (this)
		{
			if (timerEventNum == AD_EXPIRE_EVENT)
			{
				Ad a = (Ad) callBackData;
				a.isGood = false;
				Vector adList = (Vector) adsAvailable.get(String.valueOf(a.spot));
				if (adList != null) adList.removeElement(a);
				// A copy, as rotateAd drops each listener it serves from the list.
				Vector los = (Vector) adsBeingViewed.get(a);
				if (los != null) los = (Vector) los.clone();
				for (int i = 0; los != null && i < los.size(); ++i)
					rotateAd((AdListener) los.elementAt(i), a);
			}
			else if (timerEventNum == AD_ROTATE_EVENT)
			{
				Vector param = (Vector) callBackData;
				AdListener listener = (AdListener) param.elementAt(0);
				Ad oldAd = (Ad) param.elementAt(1);
				Vector los = (Vector) adsBeingViewed.get(oldAd);
				if (oldAd.isGood && los != null && los.contains(listener)) rotateAd(listener, oldAd);
			}
			else if (timerEventNum == AD_UPDATE_EVENT)
			{
				// Only asks for service; the new socket arrives later through serviceHostOnline,
				// which then requests ads.
				if (waitingAds.size() > 0)
				{
					Log.log("There are " + waitingAds.size() + " spots waiting for ads.");
					Oscar.bosCore.requestService(this, "ad", null);
				}
			}
		}
	}

	/**
	 * Shows another ad for the same spot, avoiding the old one, or queues the listener when none
	 * is left. If the old ad is chosen again, displayAd adds a second viewer entry and the removal
	 * takes one away, so the listener stays listed once.
	 */
	private synchronized void rotateAd(AdListener listener, Ad oldAd)
	{
		Ad a = fillAdRequest(oldAd.spot, listener, oldAd);
		Log.log("AdCore in rotateAd new ad = " + a);
		if (a == null) addListenerWaitingForAd(oldAd.spot, listener);
		else if (a != oldAd) removeAdBeingViewed(listener, oldAd);
		else removeAdBeingViewed(listener, oldAd);
	}

	private void internalError(String errText)
	{
		adSock.close("ad connection dropped", DISC_REASON_UNKNOWN);
		adSock = null;
	}

	public int serviceHostOnline(FLAPSock sock, Object clientRequest, ReqID reqID,
								 int fam, int[] serviceList)
	{
		// Takes the offered socket only while none is held and compareGroups returns a positive
		// value for the offered and needed families; it then announces versions and sends the spot
		// request at once.
		if (adSock == null && compareGroups(serviceList, getFamilies()) > 0)
		{
			adSock = sock;
			Log.log(MODULE, Log.DB0, "AdCore::serviceHostOnline()");
			((ServiceHandler) dispatcher.getHandler(SERVICE_SNAC_GROUP)).clientOnline(adSock, this, null, this.getFamilyVersions());
			requestAds();
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 0, like the other no-op service callbacks here; only serviceNoop returns 1.
	 */
	public int serviceServiceResponse(FLAPSock sock, Object clientRequest, ReqID reqID,
									  int fam, TLV tlv)
	{
		// no-op
		return 0;
	}

	public int serviceRateParamsReply(FLAPSock sock, Object clientRequest, ReqID reqID,
									  int fam, int rateClass, Vector rateClassList, Vector rateGroupList)
	{
		// no-op
		return 0;
	}

	public int serviceRateParamChange(FLAPSock sock, Object clientRequest, ReqID reqID,
									  int fam, int rateClass, Vector rateValues)
	{
		// no-op
		return 0;
	}

	public int servicePause(FLAPSock sock, Object clientRequest, ReqID reqID,
							int fam, int[] families)
	{
		// no-op
		return 0;
	}

	public int serviceResume(FLAPSock sock, Object clientRequest, ReqID reqID,
							 int fam, int[] families)
	{
		// no-op
		return 0;
	}

	public int serviceNickInfoUpdate(FLAPSock sock, Object clientRequest, ReqID reqID,
									 int fam, SnacNicknameWinfo snip)
	{
		// no-op
		return 0;
	}

	public int serviceEvilNotification(FLAPSock sock, Object clientRequest, ReqID reqID,
									   int fam, int warningLevel, Vector args)
	{
		// no-op
		return 0;
	}

	public int serviceMigrateGroups(FLAPSock sock, Object clientRequest, ReqID reqID,
									int fam, int err, int[] fams, TLV tlv)
	{
		// no-op
		return 0;
	}

	public int serviceMotd(FLAPSock sock, Object clientRequest, ReqID reqID,
						   int fam, int code, TLV tlv)
	{
		// no-op
		return 0;
	}

	public int serviceWellKnownUrls(FLAPSock sock, Object clientRequest, ReqID reqID,
									int fam, TLV tlv)
	{
		// no-op
		return 0;
	}

	public int serviceNoop(FLAPSock sock, Object clientRequest, ReqID reqID,
						   int fam)
	{
		// do nothing
		return 1;
	}

	/**
	 * Duplicates are not checked, so registering a spot twice lists it twice.
	 */
	public synchronized void registerSpot(int spot, int group)
	{
		Vector spots = (Vector) registeredSpots.get(String.valueOf(group));
		if (spots == null)
		{
			spots = new Vector();
			registeredSpots.put(String.valueOf(group), spots);
		}
		spots.addElement(new Integer(spot));
	}

	public synchronized void spotAvailable(int spot, AdListener listener)
	{
		Log.log("spotAvailable " + spot + " " + listener);
		// Spots never registered are ignored.
		if (!isRegisteredSpot(spot)) return;

		Ad a = fillAdRequest(spot, listener, null);
		if (a != null) return;

		a = (Ad) defaultAds.get(String.valueOf(spot));
		// The default ad only fills the gap: the listener is still queued so that a served ad can
		// replace it.
		if (a != null) listener.displayAd(a.spot, a);
		addListenerWaitingForAd(spot, listener);
	}

	public synchronized void spotUnavailable(int spot, AdListener listener, Ad ad)
	{
		Log.log("spotUnavailable " + spot);
		if (!isRegisteredSpot(spot)) return;
		removeListenerWaitingForAd(spot, listener);
		// ad may be null; removeAdBeingViewed then just returns false.
		removeAdBeingViewed(listener, ad);
	}

	public void adClicked(Ad ad, String url)
	{
		Log.log("adClicked " + ad + " " + url);
		// Reports the click for the ad's id but opens the url given, which need not be ad.url.
		Oscar.bosCore.reportEvent(AD_EVENT_CLICK, ad.id);
		new UrlViewer(url);
	}

	//
	// UIAPI
	//
	public void updateUserInfo(Nickname info)
	{
	}

	public void updateUserEvil(String sn, int evil)
	{
	}

	public void updateRate()
	{
	}

	public void setEnabled(boolean enable)
	{
	}

	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public int id()
	{
		return 1;
	}

	public int version()
	{
		return 1;
	}

	public FolderInfo[] configure(SetupUI setup)
	{
		return null;
	}

	public PropertySheet getPropertySheet(FolderInfo kid, SetupUI setup)
	{
		return null;
	}

	public void exportProperties(KeyBindings toBindings, KeyBindings propBindings)
	{
	}

	public void importProperties(KeyBindings fromBindings, KeyBindings onlineStruct, KeyBindings extraBindings, boolean firstTime)
	{
	}

	public boolean initiate(Vector broArgs, KeyBindings props)
	{
		return true;
	}

	public void shutdown()
	{
	}

	//
	// module/plugin service methods
	//
	public String getModuleName()
	{
		return MODULE_NAME;
	}

	public String getDisplayName()
	{
		return DISPLAY_NAME;
	}

	public String[] getUIPackNames()
	{
		return UIPACK_NAMES;
	}
}

/*
 * Holds one advertisement decoded from an ad TLV block: its id, spot, mime type, payload bytes,
 * click URL, caption, and timing and display limits. Numeric fields stay at -1 when the block
 * lacks them. The parsing constructor sets isGood only when a mime type, a URL and either data or
 * a caption were read. The no-argument constructor makes locally built ads stamped with the
 * current time. The image is decoded from data on first request and then cached.
 */
package main;

import java.awt.Image;
import java.awt.Toolkit;

import snac.SnacConstants;
import snac.TLV;

import util.Log;

public class Ad implements SnacConstants
{
	/**
	 * -1 means the block did not carry the value; AdCore tests -1 before using expireSecs,
	 * minDisplaySecs and maxDisplayCount.
	 */
	public int id = -1;
	public int spot = -1;
	public String mimeType;
	public byte[] data;
	public String url;
	public String text;
	public int expireSecs = -1;
	public int maxDisplayCount = -1;
	public int minDisplaySecs = -1;
	public int idleDelay = -1;
	/**
	 * Set only when the idle delay came from the animated-delay tag.
	 */
	public boolean isAnimated = false;
	public int widthHint = -1;
	public int heightHint = -1;
	public int activeDelay = -1;
	/**
	 * Package-private so AdCore can preset an image on its default ad, which getImage then returns
	 * without touching data.
	 */
	Image image;
	/**
	 * AdCore also clears this when the ad expires, so rotate events still pending for it do
	 * nothing.
	 */
	public boolean isGood = false;
	public long createTime = -1;
	/**
	 * Raised by AdCore each time the ad is selected, and compared with maxDisplayCount.
	 */
	public int timesDisplayed;

	/**
	 * ct is the receipt time, shared by every ad built from one batch.
	 */
	Ad(TLV adTlv, long ct)
	{
		createTime = ct;
		try
		{
			isGood = false;
			id = adTlv.getTlvDataAsS32(ADVERT_TLV_TAGS_AD_ID);
			spot = adTlv.getTlvDataAsS32(ADVERT_TLV_TAGS_SPOT_NUMBER);
			mimeType = adTlv.getTlvDataAsString(ADVERT_TLV_TAGS_AD_MIME_TYPE);
			data = adTlv.getTlvData(ADVERT_TLV_TAGS_AD_DATA);
			url = adTlv.getTlvDataAsString(ADVERT_TLV_TAGS_AD_URL);
			text = adTlv.getTlvDataAsString(ADVERT_TLV_TAGS_AD_CAPTION);

			// Optional tags are read only when present, so absent ones keep -1.
			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_EXPIRE_SECS))
				expireSecs = adTlv.getTlvDataAsS32(ADVERT_TLV_TAGS_EXPIRE_SECS);

			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_MAX_DISPLAY_COUNT))
				maxDisplayCount = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_MAX_DISPLAY_COUNT);

			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_MIN_DISPLAY_SECS))
				minDisplaySecs = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_MIN_DISPLAY_SECS);

			isAnimated = false;
			// The animated delay wins when both idle tags are present; the normal one is read only
			// as a fallback.
			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_IDLE_DELAY_ANIM))
			{
				idleDelay = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_IDLE_DELAY_ANIM);
				isAnimated = true;
			}
			else if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_IDLE_DELAY_NORMAL))
				idleDelay = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_IDLE_DELAY_NORMAL);

			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_WIDTH_HINT))
				widthHint = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_WIDTH_HINT);

			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_HEIGHT_HINT))
				heightHint = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_HEIGHT_HINT);

			if (adTlv.tlvTypePresent(ADVERT_TLV_TAGS_ACTIVE_DELAY))
				activeDelay = adTlv.getTlvDataAsU16(ADVERT_TLV_TAGS_ACTIVE_DELAY);
		}
		catch (NumberFormatException e)
		{
			// Parsing stops at the bad field, but fields read before it keep their values and the
			// check below still runs on them.
			isGood = false;
			e.printStackTrace();
			Log.log("bad ad " + this);
		}

		if (mimeType != null && url != null && (data != null || text != null))
		{
			isGood = true;
		}
	}

	Ad()
	{
		createTime = System.currentTimeMillis();
	}

	public String toString()
	{
		int dLen = -1;
		if (data != null) dLen = data.length;
		return "Ad " + id + " " + spot + " "
			+ mimeType + " " + dLen + " "
			+ url + " " + text + " " + expireSecs + " "
			+ minDisplaySecs + " " + isAnimated + " " + idleDelay
			+ " " + timesDisplayed + " < " + maxDisplayCount;
	}

	public Image getImage()
	{
		// lazy loading
		if (image == null)
		{
			image =  Toolkit.getDefaultToolkit().createImage(data);
		}
		return image;
	}
}

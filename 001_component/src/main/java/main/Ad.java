package main;

import java.awt.Image;
import java.awt.Toolkit;

import snac.SnacConstants;
import snac.TLV;

import util.Log;

/**
 * Ad record built from a server TLV block or created locally as a default. Every int field left at
 * -1 means the block did not supply it.
 */
public class Ad implements SnacConstants
{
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
	public boolean isAnimated = false;
	public int widthHint = -1;
	public int heightHint = -1;
	public int activeDelay = -1;
	Image image;
	public boolean isGood = false;
	public long createTime = -1;
	public int timesDisplayed;

	/**
	 * Types 1 to 6 are read unconditionally and the rest only when present. isGood ends true only
	 * if mimeType, url and either data or text were read. A NumberFormatException is logged, and
	 * fields read before it still count toward isGood.
	 */
	Ad(TLV adTlv, long ct)
	{
		createTime = ct;
		try
		{
			isGood = false;
			id = adTlv.getTlvDataAsS32(1);
			spot = adTlv.getTlvDataAsS32(2);
			mimeType = adTlv.getTlvDataAsString(3);
			data = adTlv.getTlvData(4);
			url = adTlv.getTlvDataAsString(5);
			text = adTlv.getTlvDataAsString(6);

			if (adTlv.tlvTypePresent(7))
				expireSecs = adTlv.getTlvDataAsS32(7);

			if (adTlv.tlvTypePresent(8))
				maxDisplayCount = adTlv.getTlvDataAsU16(8);

			if (adTlv.tlvTypePresent(9))
				minDisplaySecs = adTlv.getTlvDataAsU16(9);

			isAnimated = false;
			// Type 11 wins over type 10 when both are present, and only type 11 marks the ad
			// animated.
			if (adTlv.tlvTypePresent(11))
			{
				idleDelay = adTlv.getTlvDataAsU16(11);
				isAnimated = true;
			}
			else if (adTlv.tlvTypePresent(10))
				idleDelay = adTlv.getTlvDataAsU16(10);

			if (adTlv.tlvTypePresent(14))
				widthHint = adTlv.getTlvDataAsU16(14);

			if (adTlv.tlvTypePresent(15))
				heightHint = adTlv.getTlvDataAsU16(15);

			if (adTlv.tlvTypePresent(16))
				activeDelay = adTlv.getTlvDataAsU16(16);
		}
		catch (NumberFormatException e)
		{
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

	/**
	 * Decodes data once and caches the result. Default ads arrive with image already set, so their
	 * null data is never decoded.
	 */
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

package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import component.Tools;

import java.util.Vector;

import org.junit.Test;

import snac.SnacTlvBlock;
import snac.TLV;

import uiutil.MediaFixture;

import util.KeyBindings;

/**
 * J39's ad rules: the default ad until the server's arrive; ads with a minimum display time take
 * turns, least shown first; an expired ad is taken down and never comes back.
 */
public class AdCoreTest implements AdListener
{
	private Vector shown = new Vector();
	private long start;

	public synchronized void displayAd(int spot, Ad ad)
	{
		shown.addElement(new long[] {ad.id, System.currentTimeMillis() - start});
	}

	private static SnacTlvBlock ad(int id, int expireSecs)
	{
		TLV t = new TLV();
		t.addTlv(1, new byte[] {0, 0, 0, (byte)id});
		t.addTlv(2, new byte[] {0, (byte)0xe5, 0x01, 0x00});
		t.addTlv(3, "text/plain");
		t.addTlv(5, "http://ads.example/" + id);
		t.addTlv(6, "ad " + id);
		if (expireSecs > 0)
			t.addTlv(7, new byte[] {0, 0, 0, (byte)expireSecs});
		t.addTlvU16(9, 1);
		return new SnacTlvBlock(t.size(), t);
	}

	/** A second place on screen: the last ad it was shown, and how many it was. */
	static class Board implements AdListener
	{
		Ad ad;
		int shown;

		public void displayAd(int spot, Ad ad)
		{
			this.ad = ad;
			shown++;
		}
	}

	private AdCore core()
	{
		MediaFixture.load();
		Oscar.config = new KeyBindings();
		new BOSCore(new ClientDispatcher(), new Tools(), false);
		AdCore core = new AdCore(new ClientDispatcher(), new Tools());
		start = System.currentTimeMillis();
		core.registerSpot(15008000, 2);
		return core;
	}

	/** Ads 1 and 2, each shown for at least a second, neither expiring on its own. */
	private static Vector twoAds()
	{
		Vector ads = new Vector();
		ads.addElement(ad(1, 0));
		ads.addElement(ad(2, 0));
		return ads;
	}

	@Test
	public void adsRotateAndExpire() throws Exception
	{
		AdCore core = core();
		core.spotAvailable(15008000, this);

		Vector ads = new Vector();
		ads.addElement(ad(1, 3));
		ads.addElement(ad(2, 0));
		core.advertAds(null, null, null, 0, ads);
		for (long end = System.currentTimeMillis() + 20000; shown.size() < 6; Thread.sleep(100))
			assertTrue("ads shown " + shown.size(), System.currentTimeMillis() < end);

		synchronized (this) {
			assertEquals(8, ((long[])shown.elementAt(0))[0]);
			long[] order = {1, 2, 1, 2, 2};
			for (int i = 0; i < order.length; i++) {
				long[] s = (long[])shown.elementAt(i + 1);
				assertEquals("ad shown at " + s[1], order[i], s[0]);
				assertTrue("ad shown at " + s[1], s[1] > i * 1000 - 500);
			}
		}
	}

	@Test
	public void anExpiredAdIsReplacedOnEveryPlaceShowingIt() throws Exception
	{
		AdCore core = core();
		core.advertAds(null, null, null, 0, twoAds());
		Board[] boards = { new Board(), new Board(), new Board() };
		for (int i = 0; i < boards.length; i++)
			core.spotAvailable(15008000, boards[i]);
		core.timerEvent("Ad", 1, boards[0].ad);	// ad 1, shown on boards 0 and 2, expires
		for (int i = 0; i < boards.length; i++)
			assertEquals("board " + i, 2, boards[i].ad.id);
	}

	@Test
	public void aPlaceThatGaveUpItsSpotIsShownNoMoreAds() throws Exception
	{
		AdCore core = core();
		core.advertAds(null, null, null, 0, twoAds());
		Board board = new Board();
		core.spotAvailable(15008000, board);
		core.spotUnavailable(15008000, board, board.ad);
		Thread.sleep(2000);	// past the ad's minimum display time
		assertEquals(1, board.shown);
		assertEquals(0, core.waitingAds.size());
	}
}

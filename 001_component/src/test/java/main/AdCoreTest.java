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

	@Test
	public void adsRotateAndExpire() throws Exception
	{
		MediaFixture.load();
		Oscar.config = new KeyBindings();
		new BOSCore(new ClientDispatcher(), new Tools(), false);
		AdCore core = new AdCore(new ClientDispatcher(), new Tools());
		start = System.currentTimeMillis();
		core.registerSpot(15008000, 2);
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
}

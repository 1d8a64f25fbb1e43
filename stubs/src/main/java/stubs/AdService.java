package stubs;

import flap.FLAPSock;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;

import snac.Listener;
import snac.SNACHeader;
import snac.SnacConstants;
import snac.SnacHandler;
import snac.SnacTlvBlock;
import snac.TLV;

import util.OutputBuffer;

/**
 * Part of the stand-in server (the real one no longer exists): a plain ad service (family 5) on
 * its own connection. It serves the ads listed in ads.txt of the data folder, one a line, fields
 * split by "|":
 * <pre>
 * id|spots (numbers and first-last ranges, split by ",")|MIME type|image file or -|click URL|caption|seconds to expire|minimum seconds shown
 * </pre>
 * The last field may be left out; when given, the client rotates the spot's ads that often.
 * A request names the spots waiting for an ad (TLV 12, u32 each); each spot gets the ads listed
 * for it, one TLV block each.
 */
class AdService extends SnacHandler implements SnacConstants
{
	private Server server;

	AdService(Server server)
	{
		this.server = server;
		dispatcher = server;
		server.registerSNACHandler(5, 1, this);
	}

	public void decodeSNAC(FLAPSock sock, SNACHeader head, DataInputStream in, Listener l,
						   Object cb, Vector extra)
		throws IOException
	{
		if (head.subtype != SNAC_ADVERT_REQUEST_ADS)
		{
			if (head.subtype != SNAC_SNAC_ERR)
				server.error(sock, 5, head.reqID, SNAC_ERR_INVALID_SNAC);
			return;
		}
		TLV tlv = new TLV();
		tlv.readTlvVector(in, in.available());
		Vector spots = new Vector();
		byte[] b = tlv.getTlvData(ADVERT_TLV_TAGS_AD_TYPE_NORMAL);
		for (int i = 0; b != null && i + 3 < b.length; i += 4)
		{
			Integer spot = new Integer(((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff));
			if (!spots.contains(spot))
				spots.addElement(spot);
		}
		OutputBuffer out = new OutputBuffer(1000);
		BufferedReader r = new BufferedReader(new FileReader(new File(server.data, "ads.txt")));
		String line;
		while ((line = r.readLine()) != null)
		{
			String[] f = Accounts.split(line, 8);
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			for (int i = 0; i < spots.size(); i++)
			{
				int spot = ((Integer) spots.elementAt(i)).intValue();
				if (listed(f[1], spot))
					ad(f, spot).write(out);
			}
		}
		r.close();
		server.send(sock, 5, SNAC_ADVERT_ADS, head.reqID, out.bytes());
	}

	/** One ad for one spot: id, spot, MIME type, image, URL, caption, expiry and minimum display time. */
	private SnacTlvBlock ad(String[] f, int spot)
		throws IOException
	{
		TLV ad = new TLV();
		ad.addTlv(ADVERT_TLV_TAGS_AD_ID, Server.s32(Integer.parseInt(f[0].trim())));
		ad.addTlv(ADVERT_TLV_TAGS_SPOT_NUMBER, Server.s32(spot));
		ad.addTlv(ADVERT_TLV_TAGS_AD_MIME_TYPE, f[2]);
		if (!f[3].equals("-"))
		{
			ad.addTlv(ADVERT_TLV_TAGS_AD_DATA, Files.readAllBytes(new File(server.data, f[3]).toPath()));
		}
		ad.addTlv(ADVERT_TLV_TAGS_AD_URL, f[4]);
		ad.addTlv(ADVERT_TLV_TAGS_AD_CAPTION, f[5]);
		ad.addTlv(ADVERT_TLV_TAGS_EXPIRE_SECS, Server.s32(Integer.parseInt(f[6].trim())));
		if (f[7].trim().length() > 0)
			ad.addTlvU16(ADVERT_TLV_TAGS_MIN_DISPLAY_SECS, Integer.parseInt(f[7].trim()));
		return new SnacTlvBlock(ad.size(), ad);
	}

	/** Whether the spot is in a list such as "15008000,15008128-15008220". */
	private static boolean listed(String list, int spot)
	{
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreTokens())
		{
			String t = st.nextToken().trim();
			int dash = t.indexOf('-');
			int first = Integer.parseInt(dash < 0 ? t : t.substring(0, dash));
			int last = (dash < 0) ? first : Integer.parseInt(t.substring(dash + 1));
			if (spot >= first && spot <= last)
				return true;
		}
		return false;
	}
}

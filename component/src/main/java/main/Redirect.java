package main;

import snac.TLV;

/**
 * Where the authorizer's sign-off sends us: TLV 5 "host[:port]" and TLV 6 the cookie, or on
 * failure TLV 8 an AUTH_ERR code and TLV 4 a url. A null TLV is a failure with nothing known.
 */
public class Redirect
{
	public static int undefinedPort = -1;

	public String host;
	public int port = undefinedPort;
	public byte[] cookie;
	public String fail;
	public int failCode;

	public Redirect(TLV signoffTlv)
	{
		if (signoffTlv == null)
			return;
		host = signoffTlv.getTlvDataAsString(5);
		cookie = signoffTlv.getTlvData(6);
		fail = signoffTlv.getTlvDataAsString(4);
		if (signoffTlv.tlvTypePresent(8))
			failCode = signoffTlv.getTlvDataAsU16(8);
		if (host != null && host.indexOf(':') >= 0)
		{
			port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
			host = host.substring(0, host.indexOf(':'));
		}
	}

	public String toString()
	{
		return "Redirect host=" + host + " port=" + port + " fail=" + fail + " failCode=" + failCode;
	}
}

/*
 * Static helpers for parsing and formatting. getPassword and putPassword store a password in a
 * KeyBindings value through bytesToHexString and bytesFromHexString, so each reverses the other.
 */
package util;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Small static helpers shared by the whole program.
 */
public class JUtil
{
    static final String HEX = "0123456789abcdef";

    /**
     * isTrue and isFalse both return false for null or for any other word, so callers can tell an
     * unset value from an explicit false.
     */
    public static boolean isTrue(String s)
    {
	return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")
			     || s.equalsIgnoreCase("on") || s.equals("1"));
    }

    public static boolean isFalse(String s)
    {
	return s != null && (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no")
			     || s.equalsIgnoreCase("off") || s.equals("0"));
    }

    public static boolean isInteger(String s)
    {
	// Surrounding blanks are trimmed; null or a number outside the int range returns false through
	// the caught exception.
	try {
	    Integer.parseInt(s.trim());
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    /** The password is kept in the config as hex of its bytes, each xor'd with 0x5a. */
    public static String getPassword(KeyBindings kb, String key)
    {
	String v = kb.getValue(key);
	if (v == null)
	    return null;
	// A missing key, odd length or non-hex text all return null.
	try {
	    byte b[] = bytesFromHexString(v);
	    for (int i = 0; i < b.length; i++)
		b[i] ^= 0x5a;
	    return new String(b, "UTF8");
	} catch (Exception e) {
	    return null;
	}
    }

    public static void putPassword(KeyBindings kb, String password, String key)
    {
	byte b[];
	try {
	    b = password.getBytes("UTF8");
	} catch (java.io.UnsupportedEncodingException e) {
	    // Falls back to the platform charset only if UTF-8 is unsupported.
	    b = password.getBytes();
	}
	// The same 0x5a xor is applied in getPassword, which undoes it.
	for (int i = 0; i < b.length; i++)
	    b[i] ^= 0x5a;
	kb.setValue(key, bytesToHexString(b));
    }

    public static String toBase64(String s)
    {
	// Encodes the platform-charset bytes of s.
	return java.util.Base64.getEncoder().encodeToString(s.getBytes());
    }

    public static String bytesToHexString(byte b[])
    {
	// The text "null" is returned, not a null reference.
	if (b == null)
	    return "null";
	StringBuffer sb = new StringBuffer(b.length * 2);
	for (int i = 0; i < b.length; i++)
	    sb.append(HEX.charAt(b[i] >> 4 & 15)).append(HEX.charAt(b[i] & 15));
	return sb.toString();
    }

    public static String toHexString(byte b[])
    {
	return bytesToHexString(b);
    }

    public static byte[] bytesFromHexString(String s)
    {
	if (s.length() % 2 != 0)
	    throw new NumberFormatException("odd length hex string: " + s);
	byte b[] = new byte[s.length() / 2];
	for (int i = 0; i < b.length; i++) {
	    // Character.digit accepts both cases and returns -1 for any other character.
	    int hi = Character.digit(s.charAt(2 * i), 16);
	    int lo = Character.digit(s.charAt(2 * i + 1), 16);
	    if (hi < 0 || lo < 0)
		throw new NumberFormatException("bad hex string: " + s);
	    // "1f" gives 1 << 4 | 15 = 31.
	    b[i] = (byte) (hi << 4 | lo);
	}
	return b;
    }

    public static String bytesToString(byte b[])
    {
	return new String(b);
    }

    public static String htmlize(String s)
    {
	return escapeHtml(new StringBuffer("<HTML><BODY>"), s).append("</BODY></HTML>").toString();
    }

    /** Appends s to sb as HTML text: <, > and & as entities, line breaks as BR. */
    public static StringBuffer escapeHtml(StringBuffer sb, String s)
    {
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '<') sb.append("&lt;");
	    else if (c == '>') sb.append("&gt;");
	    else if (c == '&') sb.append("&amp;");
	    else if (c == '\n') sb.append("<BR>");
	    else sb.append(c);
	}
	return sb;
    }

    /** Free and total memory, after a garbage collection when gc is true. */
    public static String memAvail(boolean gc)
    {
	Runtime r = Runtime.getRuntime();
	if (gc)
	    r.gc();
	return "memory " + r.freeMemory() / 1024 + "K free of " + r.totalMemory() / 1024 + "K";
    }

    public static long readU32(DataInputStream in)
	throws IOException
    {
	// Masking turns a read of -1 into 4294967295.
	return in.readInt() & 0xffffffffL;
    }

    /** secs is seconds since the epoch, as the server sends it. */
    public static String shortDate(long secs)
    {
	return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
	    .format(new Date(secs * 1000));
    }

    /** Idle minutes as hours and minutes. */
    public static String timeString(int minutes)
    {
	if (minutes < 60)
	    return minutes + " min";
	// 135 minutes gives "2 hr 15 min".
	return minutes / 60 + " hr " + minutes % 60 + " min";
    }

    /** Splits on sep, skipping empty tokens; a "quoted group" stays one token, without its quotes. */
    public static String[] smartSplit(String s, char sep)
    {
	Vector v = new Vector();
	StringBuffer sb = new StringBuffer();
	boolean quoted = false, any = false;
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Setting any here keeps a "" token as an empty string: a,"b,c",,"" gives a, b,c and an
	    // empty string.
	    if (c == '"') {
		quoted = !quoted;
		any = true;
	    } else if (c == sep && !quoted) {
		if (any)
		    v.addElement(sb.toString());
		sb.setLength(0);
		any = false;
	    } else {
		sb.append(c);
		any = true;
	    }
	}
	if (any)
	    v.addElement(sb.toString());
	String ret[] = new String[v.size()];
	v.copyInto(ret);
	return ret;
    }

    public static void sleep(int ms)
    {
	// An interrupt ends the sleep early and is dropped.
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	}
    }
}

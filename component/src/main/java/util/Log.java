/*
 * Prints a message to System.err as "module: message" only when its level is at or below one
 * shared level, which starts at INFO; the setters report a bad level by returning the exception
 * rather than throwing it, and return null on success.
 */
package util;

/**
 * Log lines go to System.err as "module: message" when their level is at or below the
 * current level. Level 1 is the least verbose, MAXLEVEL the most.
 */
public class Log
{
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int NOTICE = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;
    public static final int DB0 = 6;
    public static final int DB1 = 7;
    public static final int DB2 = 8;
    public static final int DB3 = 9;
    public static final int MAXLEVEL = 9;

    static int level = INFO;

    public static int getLogLevel()
    {
	return level;
    }

    public static Exception setLogLevel(int l)
    {
	// Out-of-range values such as 0 or 10 leave level as it was.
	if (l < 1 || l > MAXLEVEL)
	    return new IllegalArgumentException("log level " + l + " is not between 1 and " + MAXLEVEL);
	level = l;
	return null;
    }

    /**
     * A null string or non-numeric text fails inside the try, and that exception is returned.
     */
    public static Exception setLogLevel(String l)
    {
	try {
	    return setLogLevel(Integer.parseInt(l.trim()));
	} catch (Exception e) {
	    return e;
	}
    }

    public static void log(String msg)
    {
	log("Log", DEBUG, msg, null);
    }

    public static void log(String module, int l, String msg)
    {
	log(module, l, msg, null);
    }

    public static synchronized void log(String module, int l, String msg, Throwable t)
    {
	// At the default INFO (4), DEBUG (5) messages are dropped and WARNING (2) is printed.
	if (l > level)
	    return;
	System.err.println(module + ": " + msg);
	if (t != null)
	    t.printStackTrace();
    }
}

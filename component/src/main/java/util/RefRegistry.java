package util;

import java.util.Hashtable;

/**
 * Finds a live object by its class name. Objects register themselves while they are shown.
 */
public class RefRegistry
{
    static Hashtable refs = new Hashtable();

    public static void register(Object o)
    {
	refs.put(o.getClass().getName(), o);
    }

    public static synchronized void remove(Object o)
    {
	if (refs.get(o.getClass().getName()) == o)
	    refs.remove(o.getClass().getName());
    }

    public static Object getReference(String className)
    {
	return refs.get(className);
    }
}

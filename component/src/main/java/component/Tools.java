package component;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import util.Log;

/**
 * The registry of named tools. Tools are visited in the order they registered; a tool
 * registered under two names is visited once.
 */
public class Tools
{
	private Hashtable tools = new Hashtable();
	private Vector order = new Vector();

	private static Tools instance;

	public Tools()
	{
		instance = this;
	}

	public synchronized void register(String name, Tool tool)
	{
		// A tool replaced under its only name (the login tool after sign-off) is dropped.
		Tool old = (Tool)tools.put(name, tool);
		if (old != null && !tools.contains(old))
			order.removeElement(old);
		if (!order.contains(tool))
			order.addElement(tool);
	}

	public Tool get(String name)
	{
		return ((Tool)tools.get(name));
	}

	public static Tool getTool(String name)
	{
		return ((instance != null) ? instance.get(name) : null);
	}

	public Enumeration elements()
	{
		return (((Vector)order.clone()).elements());
	}

	public void shutdown()
	{
		for (Enumeration e = elements(); e.hasMoreElements();) {
			try {
				((Tool)e.nextElement()).shutdown();
			} catch (Exception ex) {
				Log.log("Tools", Log.ERROR, "shutdown: " + ex);
			}
		}
	}
}

package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * The registry as BOSCore, Oscar and ExportProps use it.
 */
public class ToolsTest
{
	private Vector shutdowns = new Vector();

	private Tool tool(final String name, final boolean failing)
	{
		return (Tool)Proxy.newProxyInstance(Tool.class.getClassLoader(), new Class[] {Tool.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					if (m.getName().equals("equals"))
						return Boolean.valueOf(proxy == args[0]);
					if (m.getName().equals("hashCode"))
						return Integer.valueOf(System.identityHashCode(proxy));
					if (m.getName().equals("shutdown")) {
						shutdowns.addElement(name);
						if (failing)
							throw new IllegalStateException(name);
					}
					return m.getName().equals("toString") ? name : null;
				}
			});
	}

	// One tool under two names (the buddy list is also the permission tool) is visited once, in
	// the order registered; a name registered again (the login tool after sign-off) is replaced;
	// shutdown goes on past a failing tool.
	@Test
	public void registryLookupsAndShutdown()
	{
		Tools tools = new Tools();
		Tool buddy = tool("buddy", true), login = tool("login", false), login2 = tool("login2", false);
		tools.register("tool.buddylist", buddy);
		tools.register("tool.permission", buddy);
		tools.register("tool.login", login);
		tools.register("tool.login", login2);
		assertSame(buddy, tools.get("tool.permission"));
		assertSame(login2, Tools.getTool("tool.login"));
		assertNull(tools.get("tool.locate"));

		Vector seen = new Vector();
		for (Enumeration e = tools.elements(); e.hasMoreElements();)
			seen.addElement(e.nextElement().toString());
		tools.shutdown();
		assertEquals("[buddy, login2]", seen.toString());
		assertEquals(seen, shutdowns);
	}
}

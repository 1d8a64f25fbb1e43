package jobs;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.text.JTextComponent;

/**
 * One copy of the program, started as a user starts it (main.Oscar with -root on the install
 * folder and -config on a folder of its own) in a class loader of its own, so two of them can
 * be signed on in one test VM. AWT types are shared; the program's own types are reached by
 * reflection.
 */
public class Client {
	public static final File DIST = new File(System.getProperty("dist", "../dist")).getAbsoluteFile();

	public final ClassLoader loader;
	public final File configDir;

	public Client(StandIn server, String name, String password, String cfg) throws Exception {
		this(server, name, password, cfg, new String[0]);
	}

	/**
	 * Writes a config that signs on name/password at the stand-in at once; cfg holds more
	 * config text (sections such as im { AolImModules { ... } }); files are more files of the
	 * config folder, name then content. With name null nothing is saved: the login window waits.
	 */
	public Client(StandIn server, String name, String password, String cfg, String[] files) throws Exception {
		configDir = File.createTempFile("client", "");
		configDir.delete();
		configDir.mkdir();
		for (int i = 0; i + 1 < files.length; i += 2) {
			new File(configDir, files[i]).getParentFile().mkdirs();
			FileWriter f = new FileWriter(new File(configDir, files[i]));
			f.write(files[i + 1]);
			f.close();
		}
		StringBuffer hex = new StringBuffer();
		byte[] b = (password == null) ? new byte[0] : password.getBytes("UTF8");
		for (int i = 0; i < b.length; i++)
			hex.append(Integer.toHexString(0x100 | ((b[i] ^ 0x5a) & 0xff)).substring(1));
		FileWriter w = new FileWriter(new File(configDir, "AIM.cfg"));
		w.write("Login {\n" + ((name == null) ? "" : " nickname = \"" + name + "\"\n password = " + hex + "\n autoLogin = true\n")
			+ " authorizer {\n  hostname = 127.0.0.1\n  port = " + server.port + "\n }\n}\n" + cfg + "\n");
		w.close();
		loader = new URLClassLoader(new URL[] { new File(DIST, "component.jar").toURI().toURL() },
			ClassLoader.getPlatformClassLoader());
		loader.loadClass("main.Oscar").getMethod("main", String[].class).invoke(null, (Object)new String[] {
			"-root", DIST.getPath(), "-config", configDir.getPath() });
	}

	/** Waits until the main service is online and the IM channel module is running. */
	public Client online() throws Exception {
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) {
			Object bos = get("main.Oscar", "bosCore");
			Object channel = call(loader.loadClass("module.Modules"), "lookup", "icbm.aolim");
			if (bos != null && ((Boolean)call(bos, "isOnline")).booleanValue()
				&& window("component.MainUI", null) != null
				&& channel != null && field(channel, "moduleBus") != null)
				return this;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not signed on");
		}
	}

	/** True when o's class comes from this client (its loader or a module jar's below it). */
	public boolean owns(Object o) {
		for (ClassLoader l = o.getClass().getClassLoader(); l != null; l = l.getParent())
			if (l == loader)
				return true;
		return false;
	}

	/** A showing window of this client whose class is cls (any if null) and title is title (any if null). */
	public Window window(String cls, String title) {
		Window[] w = Window.getWindows();
		for (int i = 0; i < w.length; i++)
			if (w[i].isShowing() && owns(w[i]) && (cls == null || w[i].getClass().getName().equals(cls))
				&& (title == null || title.equals(w[i] instanceof Frame ? ((Frame)w[i]).getTitle()
					: ((java.awt.Dialog)w[i]).getTitle())))
				return w[i];
		return null;
	}

	public Window waitWindow(String cls, String title) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			Window w = window(cls, title);
			if (w != null)
				return w;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no window " + cls + " \"" + title + "\"");
		}
	}

	/**
	 * Waits for a message dialog of this client titled text or showing it, answers it with its
	 * first button and returns all it showed.
	 */
	public String answer(String text) throws Exception {
		return answer(text, 30000);
	}

	/** Answers the dialogs showing text until none comes for a second; returns how many. */
	public int answerAll(String text) throws Exception {
		for (int n = 0; ; n++)
			try {
				answer(text, 1000);
			} catch (AssertionError e) {
				return n;
			}
	}

	String answer(String text, long ms) throws Exception {
		Window d = dialog(text, ms);
		String t = text(d);
		click(find(d, "component.OscarLabelButton"));
		return t;
	}

	/**
	 * A message dialog of this client titled text or showing it, once it was showing at the poll
	 * before too: a modal one hidden before its show() waits blocks the thread that showed it for
	 * good (no user is that quick), and with it the dialogs that thread shows after.
	 */
	public Window dialog(String text, long ms) throws Exception {
		Window seen = null;
		for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(100)) {
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i].isShowing() && owns(w[i]) && w[i].getClass().getName().equals("uiutil.ChoiceUI")
					&& (text == null || text.equals(((java.awt.Dialog)w[i]).getTitle()) || text(w[i]).indexOf(text) >= 0)) {
					if (w[i] == seen)
						return seen;
					seen = w[i];
					break;
				}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no dialog showing \"" + text + "\"");
		}
	}

	/** Waits until the text shown in c contains s. */
	public static String waitText(Container c, String s) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			String t = text(c);
			if (t.indexOf(s) >= 0)
				return t;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("\"" + s + "\" not in: " + t);
		}
	}

	/** All text c and its children show, one piece a line. */
	public static String text(Component c) {
		StringBuffer b = new StringBuffer();
		String s = null;
		if (c instanceof Label)
			s = ((Label)c).getText();
		else if (c instanceof TextComponent)
			s = ((TextComponent)c).getText();
		else if (c instanceof JTextComponent)
			s = ((JTextComponent)c).getText();
		else if (c instanceof Button)
			s = ((Button)c).getLabel();
		else {
			Object lines = field(c, "lines");
			if (lines instanceof String[])
				for (int i = 0; i < ((String[])lines).length; i++)
					if (((String[])lines)[i] != null)
						b.append(((String[])lines)[i]).append(' ');
			s = label(c);
			if (s == null && field(c, "text") instanceof String)
				s = (String)field(c, "text");	// an ImageLabel's
		}
		if (s != null)
			b.append(s).append('\n');
		if (c instanceof Container) {
			Component[] k = ((Container)c).getComponents();
			for (int i = 0; i < k.length; i++)
				b.append(text(k[i]));
		}
		return b.toString();
	}

	/** The first showing component under c of class type (a name of it or of a superclass). */
	public static Component find(Container c, String type) {
		java.util.Vector v = findAll(c, type);
		return v.isEmpty() ? null : (Component)v.elementAt(0);
	}

	/** The showing components under c of class type (or a subclass), in the order they were added. */
	public static java.util.Vector findAll(Container c, String type) {
		java.util.Vector v = new java.util.Vector();
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			for (Class t = k[i].getClass(); t != null; t = t.getSuperclass())
				if (t.getName().equals(type) && k[i].isShowing()) {
					v.addElement(k[i]);
					break;
				}
			if (k[i] instanceof Container)
				v.addAll(findAll((Container)k[i], type));
		}
		return v;
	}

	/** The showing button under c with this label (an AWT Button or one of the program's). */
	public static Component button(Container c, String label) {
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (k[i].isShowing() && label.equals(label(k[i])))
				return k[i];
			if (k[i] instanceof Container) {
				Component f = button((Container)k[i], label);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** The label of a button or checkbox (AWT's or the program's), else null. */
	public static String label(Component c) {
		Object l;
		try {
			l = c.getClass().getMethod("getLabel").invoke(c);
		} catch (NoSuchMethodException e) {
			l = field(c, "label");
		} catch (Exception e) {
			l = null;
		}
		return l instanceof String ? (String)l : null;
	}

	/** A click on the button, as the mouse gives it (on the event thread, as a user's). */
	public static void click(final Component c) throws Exception {
		if (c == null)
			throw new AssertionError("no such button");
		final long t = System.currentTimeMillis();
		onEventThread(new Runnable() {
			public void run() {
				if (c instanceof Button) {
					c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button)c).getActionCommand()));
					return;
				}
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Types text where the caret is, as the keyboard does. */
	public static void type(final JTextComponent c, final String text) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				c.replaceSelection(text);
			}
		});
	}

	public static void onEventThread(Runnable r) throws Exception {
		java.awt.EventQueue.invokeAndWait(r);
	}

	/** Chooses the item with this label in the frame's menus (submenus too), as the mouse does. */
	public static void menu(Frame f, String label) throws Exception {
		final MenuItem m = menuItem(f.getMenuBar(), label);
		if (m == null)
			throw new AssertionError("no menu item " + label);
		onEventThread(new Runnable() {
			public void run() {
				m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel()));
			}
		});
	}

	static MenuItem menuItem(MenuBar bar, String label) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			MenuItem m = menuItem(bar.getMenu(i), label);
			if (m != null)
				return m;
		}
		return null;
	}

	static MenuItem menuItem(MenuItem m, String label) {
		if (label.equals(m.getLabel()))
			return m;
		for (int i = 0; m instanceof Menu && i < ((Menu)m).getItemCount(); i++) {
			MenuItem k = menuItem(((Menu)m).getItem(i), label);
			if (k != null)
				return k;
		}
		return null;
	}

	/** Chooses the item of the buddy window's menu bar found by its labels, e.g. "People", "Away", "New Message". */
	public void menu(String... path) throws Exception {
		java.awt.MenuBar bar = ((Frame)waitWindow("component.MainUI", null)).getMenuBar();
		java.awt.MenuItem item = null;
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getLabel().equals(path[0]))
				item = bar.getMenu(i);
		for (int p = 1; p < path.length && item != null; p++) {
			java.awt.Menu m = (java.awt.Menu)item;
			item = null;
			for (int i = 0; i < m.getItemCount(); i++)
				if (m.getItem(i).getLabel().equals(path[p]))
					item = m.getItem(i);
		}
		if (item == null)
			throw new AssertionError("no menu item " + java.util.Arrays.asList(path));
		final java.awt.MenuItem chosen = item;
		onEventThread(new Runnable() {
			public void run() {
				chosen.dispatchEvent(new ActionEvent(chosen, ActionEvent.ACTION_PERFORMED, chosen.getActionCommand()));
			}
		});
	}

	/** A static field of one of the program's classes. */
	public Object get(String cls, String name) throws Exception {
		Field f = loader.loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A field of o (declared in its class or a superclass), or null when it has none. */
	public static Object field(Object o, String name) {
		for (Class t = o.getClass(); t != null; t = t.getSuperclass())
			try {
				Field f = t.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (Exception e) {
				return null;
			}
		return null;
	}

	/** Calls a public method of o by name and argument count; a static one when o is a Class. */
	public static Object call(Object o, String name, Object... args) throws Exception {
		Method[] m = (o instanceof Class ? (Class)o : o.getClass()).getMethods();
		for (int i = 0; i < m.length; i++)
			if (m[i].getName().equals(name) && m[i].getParameterTypes().length == args.length)
				return m[i].invoke(o instanceof Class ? null : o, args);
		throw new NoSuchMethodException(name);
	}
}

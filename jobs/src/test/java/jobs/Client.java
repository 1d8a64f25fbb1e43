package jobs;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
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

	/**
	 * Writes a config that signs on name/password at the stand-in at once; cfg holds more
	 * config text (sections such as im { AolImModules { ... } }).
	 */
	public Client(StandIn server, String name, String password, String cfg) throws Exception {
		configDir = File.createTempFile("client", "");
		configDir.delete();
		configDir.mkdir();
		StringBuffer hex = new StringBuffer();
		byte[] b = password.getBytes("UTF8");
		for (int i = 0; i < b.length; i++)
			hex.append(Integer.toHexString(0x100 | ((b[i] ^ 0x5a) & 0xff)).substring(1));
		FileWriter w = new FileWriter(new File(configDir, "AIM.cfg"));
		w.write("Login {\n nickname = \"" + name + "\"\n password = " + hex + "\n autoLogin = true\n"
			+ " authorizer {\n  hostname = 127.0.0.1\n  port = " + server.port + "\n }\n}\n" + cfg + "\n");
		w.close();
		loader = new URLClassLoader(new URL[] { new File(DIST, "component.jar").toURI().toURL() },
			ClassLoader.getPlatformClassLoader());
		loader.loadClass("main.Oscar").getMethod("main", String[].class).invoke(null, (Object)new String[] {
			"-root", DIST.getPath(), "-config", configDir.getPath() });
	}

	/** Waits until the main service is online. */
	public Client online() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			Object bos = get("main.Oscar", "bosCore");
			if (bos != null && ((Boolean)call(bos, "isOnline")).booleanValue()
				&& window("component.MainUI", null) != null)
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
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			Window w = window(cls, title);
			if (w != null)
				return w;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no window " + cls + " \"" + title + "\"");
		}
	}

	/**
	 * Waits for a message dialog of this client titled title (any title if null), answers it
	 * with its first button and returns its text.
	 */
	public String answer(String title) throws Exception {
		Window w = waitWindow("uiutil.ChoiceUI", title);
		String t = text(w);
		click(button(w, label(find(w, "component.OscarLabelButton"))));
		return t;
	}

	/** Waits until the text shown in c contains s. */
	public static String waitText(Container c, String s) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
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
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			for (Class t = k[i].getClass(); t != null; t = t.getSuperclass())
				if (t.getName().equals(type) && k[i].isShowing())
					return k[i];
			if (k[i] instanceof Container) {
				Component f = find((Container)k[i], type);
				if (f != null)
					return f;
			}
		}
		return null;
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

	/** The label of a button (an AWT Button or one of the program's), else null. */
	public static String label(Component c) {
		try {
			Object l = c.getClass().getMethod("getLabel").invoke(c);
			return l instanceof String ? (String)l : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** A click on the button, as the mouse gives it (on the event thread, as a user's). */
	public static void click(final Component c) throws Exception {
		if (c == null)
			throw new AssertionError("no such button");
		final long t = System.currentTimeMillis();
		onEventThread(new Runnable() {
			public void run() {
				if (c instanceof Button) {
					c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button)c).getLabel()));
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

	/** Calls a public method of o by name and argument count. */
	public static Object call(Object o, String name, Object... args) throws Exception {
		Method[] m = o.getClass().getMethods();
		for (int i = 0; i < m.length; i++)
			if (m[i].getName().equals(name) && m[i].getParameterTypes().length == args.length)
				return m[i].invoke(o, args);
		throw new NoSuchMethodException(name);
	}
}

package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import component.SLCommandHandler;
import component.Tools;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import uiutil.IUtil;
import uiutil.MediaFixture;
import uiutil.MultiLineLabel;
import uiutil.PasswordField;
import uiutil.SuperLayout;

import util.KeyBindings;

/**
 * The login window as loginwindow.lay lays it out: signing on locks the controls and talks to
 * the authorizer, Cancel gives them back, Help and the version on the logo open their dialogs.
 */
public class LoginUITest
{
	private ServerSocket authorizer;
	private Socket client;

	@After
	public void tearDown() throws Exception
	{
		if (client != null)
			client.close();
		authorizer.close();
		Thread.sleep(200);
		for (Window w : Window.getWindows())
			w.dispose();
	}

	private static void click(final Component c) throws Exception
	{
		EventQueue.invokeAndWait(new Runnable() {
			public void run()
			{
				c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}

	private static String message(SuperLayout sl) throws Exception
	{
		java.lang.reflect.Field f = MultiLineLabel.class.getDeclaredField("lines");
		f.setAccessible(true);
		String[] lines = (String[])f.get(sl.getLayoutComponent("MessageArea"));
		StringBuffer s = new StringBuffer();
		for (int i = 0; lines != null && i < lines.length && lines[i] != null; i++)
			s.append(lines[i].trim()).append(i + 1 < lines.length ? " " : "");
		return s.toString().trim();
	}

	/**
	 * The dialog once it was visible at the poll before too: a modal one hidden before its show()
	 * waits blocks the thread that showed it, and the dialogs that thread shows after.
	 */
	private static Dialog dialog(String title) throws Exception
	{
		Window seen = null;
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog)w).getTitle())) {
					if (w == seen)
						return (Dialog)w;
					seen = w;
				}
			Thread.sleep(50);
		}
		return null;
	}

	// J15 J16 J18 J21
	@Test
	public void signOnCancelHelpAndVersion() throws Exception
	{
		MediaFixture.load();
		SuperLayout.setDefaultHandler(new SLCommandHandler());
		IUtil.playSounds = false;
		authorizer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Oscar.config = new KeyBindings();
		Oscar.config.setValue("Login.authorizer.hostname", "127.0.0.1");
		Oscar.config.setValue("Login.authorizer.port", String.valueOf(authorizer.getLocalPort()));

		new LoginCore(new ClientDispatcher(), new Tools(), false, false, null, false);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && "Login".equals(f.getTitle()))
				frame = f;
		SuperLayout sl = (SuperLayout)((Container)frame.getComponent(0)).getLayout();
		TextField name = (TextField)sl.getLayoutComponent("ScreenName");
		Button login = (Button)sl.getLayoutComponent("Login");
		Button stop = (Button)sl.getLayoutComponent("Stop");

		name.setText("Some Body");
		((PasswordField)sl.getLayoutComponent("Password")).setPassword("secret");
		click(login);
		assertTrue(stop.isVisible());
		assertFalse(login.isVisible());
		assertFalse(name.isEnabled());
		assertFalse(sl.getLayoutComponent("Setup").isEnabled());
		client = authorizer.accept();
		for (int i = 0; i < 100 && !message(sl).equals("Talking to Authorizer"); i++)
			Thread.sleep(50);
		assertEquals("Talking to Authorizer", message(sl));

		click(stop);
		assertEquals("Login cancelled.", message(sl));
		assertTrue(login.isVisible());
		assertFalse(stop.isVisible());
		assertTrue(name.isEnabled());

		click(sl.getLayoutComponent("Help"));
		Dialog help = dialog("Help");
		assertNotNull(help);
		help.dispose();

		// The version is drawn at the foot of the logo, which sits in the window's corner; the
		// press goes to the window, as a mouse press on the lightweight panel does.
		Component logo = sl.getLayoutComponent("Logo");
		final Frame f = frame;
		final int x = frame.getInsets().left + logo.getWidth() / 2;
		final int y = frame.getInsets().top + logo.getHeight() - 5;
		EventQueue.invokeAndWait(new Runnable() {
			public void run()
			{
				f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertNotNull(dialog("Version"));

		// Once signed on the window is disposed, and its native window goes with it.
		frame.dispose();
		assertFalse(frame.isDisplayable());
	}
}

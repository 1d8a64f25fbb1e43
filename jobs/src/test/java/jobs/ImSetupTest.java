/*
 * Drives a client's setup window with synthetic AWT events and checks that the IM preference
 * sheets take effect, both in the saved AIM.cfg and in open IM windows. The static server and the
 * two clients are signed on once for the class. Tests run in name order and share state: `sheet`
 * stores the open setup window in `setup`, and each test then presses Apply there. `conversation`
 * reuses Alice's window with Bob if an earlier test left one open.
 */
package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The setup sheets of the IM parts: IM Visual, General, Responder and Modules > IM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImSetupTest {
	static final String IM = "module.aolim.ui.ImUI";
	static StandIn server;
	static Client alice, bob;
	/**
	 * Set by every `sheet` call, so it holds the most recently opened setup window.
	 */
	static Window setup;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		// Alice starts with both IM sub-modules listed, which `t4Modules` expects to find ticked.
		alice = new Client(server, "Alice Smith", "alice1",
			"im {\n AolImModules {\n  \"aolim.ui.jar\"\n  \"aolim.responder.jar\"\n }\n}");
		bob = new Client(server, "Bob Jones", "bob1", "");
		alice.online();
		bob.online();
	}

	/** Opens setup (once) and shows the folder tab of the group. */
	static Window sheet(Client c, String group, int tab) throws Exception {
		c.menu("File", "Options", "Edit Preferences");
		setup = c.waitWindow("component.OscarSetup", null);
		final List groups = (List)find(setup, "java.awt.List");
		final int index = java.util.Arrays.asList(groups.getItems()).indexOf(group);
		onEventThread(new Runnable() {
			public void run() {
				groups.select(index);
				// `select` on its own notifies no item listeners, so the event is dispatched by
				// hand to make the setup window switch groups.
				groups.dispatchEvent(new ItemEvent(groups, ItemEvent.ITEM_STATE_CHANGED, new Integer(index), ItemEvent.SELECTED));
			}
		});
		final Component folders = find(setup, "component.Folders");
		onEventThread(new Runnable() {
			public void run() {
				// The release lands at x = 10 + 80 * tab and y = 5 on the folder strip; for
				// example, tab 2 gives x 170.
				folders.dispatchEvent(new MouseEvent(folders, MouseEvent.MOUSE_RELEASED, 0, 0, 10 + 80 * tab, 5, 1, false));
			}
		});
		return setup;
	}

	static void choose(final Choice c, final String item) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				c.select(item);
				// As in `sheet`, the event is dispatched by hand because `select` alone informs no
				// listener.
				c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
			}
		});
	}

	static String config(Client c) throws Exception {
		// Reads the whole config file back as UTF-8 so the tests can search it for what Apply
		// saved.
		return new String(Files.readAllBytes(new File(c.configDir, "AIM.cfg").toPath()), "UTF8");
	}

	/** A conversation window of Alice with Bob, Respond pressed. */
	static Window conversation() throws Exception {
		// A window left open by an earlier test is returned as is; otherwise Bob sends an IM and
		// Alice presses Respond in the window that arrives.
		Window w = alice.window(IM, "IM From: Bob Jones");
		if (w != null)
			return w;
		ImTest.send(ImTest.compose(bob, "Alice Smith"), "hi Alice");
		w = alice.waitWindow(IM, "IM From: Bob Jones");
		click(button(w, "Respond"));
		return w;
	}

	/** Picks a colour in the colour window that opens. */
	static void pickColour(Client c, Color colour) throws Exception {
		Window w = c.waitWindow("uiutil.ColorSelector", null);
		Component[] k = ((Container)w.getComponent(0)).getComponents();
		// Every swatch whose background equals the colour is clicked, then OK closes the selector.
		for (int i = 0; i < k.length; i++)
			if (k[i].getBackground().equals(colour))
				click(k[i]);
		click(button(w, "OK"));
	}

	/** J53: IM Visual: the name colour and font size chosen show in the open IM window. */
	@Test
	public void t1Visual() throws Exception {
		Window im = conversation();
		Container sheet = (Container)find(sheet(alice, "IM", 0), "module.aolim.ui.ImWindowProps");
		// Sets the third Choice on the visual sheet to 18; the HTML check below then expects
		// SIZE=4.
		choose((Choice)findAll(sheet, "java.awt.Choice").elementAt(2), "18");
		click((Component)findAll(sheet, "uiutil.ImageButton").elementAt(2));
		pickColour(alice, Color.green);
		click(button(setup, "Apply"));
		String cfg = config(alice);
		// Either the quoted or the unquoted form of the value is accepted.
		assertTrue(cfg, cfg.indexOf("localNameColor = \"#00FF00\"") > 0 || cfg.indexOf("localNameColor = #00FF00") > 0);

		ImTest.send(im, "in green");
		waitText(im, "in green");
		String html = ImTest.shownHTML(im);
		// Alice's own name must appear inside a tag carrying both the green colour and SIZE=4.
		assertTrue(html, html.matches(".*COLOR=\"#00FF00\" SIZE=4[^>]*>Alice Smith.*"));
	}

	/** J54: IM General: with time stamps on, each line shows the time it came. */
	@Test
	public void t2General() throws Exception {
		Window im = conversation();
		Container sheet = (Container)find(sheet(alice, "IM", 1), "module.aolim.ui.ImProps");
		click(button(sheet, "Display time stamps"));
		click(button(setup, "Apply"));
		assertTrue(config(alice).indexOf("viewTimestamp = true") > 0);
		click(button(bob.waitWindow(IM, "IM From: Alice Smith"), "Respond"));
		ImTest.send(bob.waitWindow(IM, "IM From: Alice Smith"), "what time is it?");
		String shown = waitText(im, "what time is it?");
		// The time in brackets may be written as 9:05 or 9.05, with other text allowed before the
		// closing bracket.
		assertTrue(shown, shown.matches("(?s).*Bob Jones \\(\\d{1,2}[:.]\\d\\d[^)]*\\):\\s+what time is it\\?.*"));
	}

	/** J55: IM Responder: a message added here is on the People > Away menu. */
	@Test
	public void t3Responder() throws Exception {
		Container sheet = (Container)find(sheet(alice, "IM", 2), "module.aolim.responder.ResponderProps");
		final TextField field = (TextField)find(sheet, "java.awt.TextField");
		onEventThread(new Runnable() {
			public void run() {
				field.setText("Gone fishing.");
				field.dispatchEvent(new java.awt.event.ActionEvent(field, java.awt.event.ActionEvent.ACTION_PERFORMED, "Gone fishing."));
			}
		});
		click(button(setup, "Apply"));
		alice.menu("People", "Away", "Gone fishing.");
		Window away = alice.waitWindow(null, "Away");
		waitText(away, "Gone fishing.");
		click(button(away, "I'm back!"));
	}

	/** J56: Modules > IM: the sub-modules to load, saved for the next start. */
	@Test
	public void t4Modules() throws Exception {
		Container sheet = (Container)find(sheet(alice, "Modules", 0), "module.ModuleSelector");
		Component responder = button(sheet, "aolim.responder.jar");
		assertEquals(Boolean.TRUE, call(responder, "getState"));
		assertEquals(Boolean.TRUE, call(button(sheet, "aolim.ui.jar"), "getState"));
		click(responder);
		click(button(setup, "Apply"));
		String cfg = config(alice);
		// Once the responder is unticked, the saved line lists only the UI module.
		assertTrue(cfg, cfg.indexOf("AolImModules = aolim.ui.jar\n") > 0);
	}
}

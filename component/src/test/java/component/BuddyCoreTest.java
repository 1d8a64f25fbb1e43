package component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.util.Vector;

import main.Nickname;
import main.Oscar;
import main.Permissions;

import org.junit.Before;
import org.junit.Test;

import uiutil.IUtil;
import uiutil.MediaFixture;
import uiutil.SuperLayout;
import uiutil.TreeNode;

import util.KeyBindings;

/**
 * The buddy list as BuddyCore keeps and shows it, and the permissions it builds from the config.
 */
public class BuddyCoreTest
{
	private BuddyCore core;
	private BuddyDisplay display;

	@Before
	public void setUp() throws Exception
	{
		MediaFixture.load();
		SuperLayout.setDefaultHandler(new SLCommandHandler());
		IUtil.playSounds = false;
		Oscar.config = new KeyBindings();
		KeyBindings lists = Oscar.config.addKeyBindings(BuddyCore.BUDDY_LIST_KEY);
		lists.appendValue("Friends", "Alice Smith");
		lists.appendValue("Friends", "bob");
		lists.appendValue("Family", "Bob");
		core = new BuddyCore(null, new Tools());
		core.initiate(null, null);
		display = core.getUI().getDisplay();
	}

	private TreeNode buddy(String group, String name)
	{
		return display.get(display.get(group), name);
	}

	// J23 J24: groups with online/total counts; a buddy in two groups shows in both with the
	// server's info; signing off dims it, then it leaves; the upload names each buddy once.
	@Test
	public void buddyListShowsArrivalsAndDepartures()
	{
		assertEquals("Friends 0/2", display.get("Friends").getFirstString());
		assertArrayEquals(new String[] {"Alice Smith", "bob"}, core.getBuddyList());

		core.buddyListPrefs.setValue(BuddyCore.SHOW_IDLE_TIME, "true");
		Nickname bob = new Nickname("B ob");
		bob.idleTime = 20;
		core.buddiesArrived(new Nickname[] {bob, new Nickname("stranger")});
		assertEquals("Friends 1/2", display.get("Friends").getFirstString());
		assertEquals("Family 1/1", display.get("Family").getFirstString());
		TreeNode row = buddy("Family", "bob");
		assertEquals(" B ob", row.getFirstString());
		assertTrue(row.getItems().lastElement() instanceof Image);
		assertEquals(20, core.getBuddy("bob").idle);
		assertNull(buddy("Friends", "alicesmith"));

		core.buddiesDeparted(new Nickname[] {bob});
		assertTrue(buddy("Friends", "bob").isDim());
		assertEquals("Friends 0/2", display.get("Friends").getFirstString());
		core.timerEvent("System", 2, core.getBuddy("bob"));
		assertNull(buddy("Friends", "bob"));
		assertNull(buddy("Family", "bob"));
	}

	// J32: after a lost or closed connection nobody is shown online.
	@Test
	public void disconnectTakesEveryoneOffline()
	{
		core.buddiesArrived(new Nickname[] {new Nickname("bob"), new Nickname("alicesmith")});
		core.disconnect();
		assertNull(buddy("Friends", "bob"));
		assertEquals("Friends 0/2", display.get("Friends").getFirstString());
	}

	// J23: the buddy list window is built from mainwindow.lay around the buddy list.
	@Test
	public void mainWindowHoldsTheBuddyList()
	{
		MainUI ui = new MainUI(new MainTool(null, new Tools()), new Tools(), core.getUI());
		try {
			ui.setVisible(true);
			ui.validate();
			assertTrue(core.getUI().getSize().height > 0);
		} finally {
			ui.dispose();
		}
	}

	// The permissions sent at sign-on come from what PermitProps saved under "Privacy".
	@Test
	public void permissionsFollowThePrivacyConfig()
	{
		Permissions p = core.getPermissions();
		assertFalse(p.isPermit);
		assertNull(p.names);
		assertTrue(p.permitAOLUser && p.permitOscarPayUser && p.permitOscarFreeUser && p.permitDT);

		KeyBindings privacy = Oscar.config.getKeyBindings("Privacy");
		privacy.setValue("pref", "allowSome");
		privacy.appendValue("allowList", "carol");
		privacy.setValues("allowClassList", null);
		privacy.appendValue("allowClassList", "aol");
		p = core.getPermissions();
		assertTrue(p.isPermit);
		assertEquals("carol", p.names.elementAt(0));
		assertTrue(p.permitAOLUser);
		assertFalse(p.permitOscarPayUser || p.permitOscarFreeUser || p.permitDT);

		privacy.setValue("pref", "blockAll");
		p = core.getPermissions();
		assertTrue(p.isPermit);
		assertNull(p.names);

		// a blocked buddy online is shown signed off
		core.buddiesArrived(new Nickname[] {new Nickname("bob")});
		p.isPermit = false;
		p.names = new Vector();
		p.names.addElement("Bob");
		core.updateBuddyLists(p);
		assertTrue(buddy("Friends", "bob").isDim());
	}
}

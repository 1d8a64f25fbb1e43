package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import main.BOSCore;
import main.ClientDispatcher;
import main.Oscar;
import main.PermissionAPI;
import main.Permissions;

import org.junit.Before;
import org.junit.Test;

import uiutil.ACheckbox;
import uiutil.ChangeListener;
import uiutil.IUtil;
import uiutil.MediaFixture;
import uiutil.MultiLineLabel;
import uiutil.SuperLayout;

import util.KeyBindings;

/**
 * The rules the permit sheet (and the buddy list sheet) rest on: the mode the server gets follows
 * the policy picked, only valid screen names are saved, and a list longer than the server takes
 * is saved with a warning.
 */
public class PermitPropsTest implements ChangeListener
{
	private Tools tools;

	public void setChanged(boolean changed)
	{
	}

	@Before
	public void setUp()
	{
		MediaFixture.load();
		SuperLayout.setDefaultHandler(new SLCommandHandler());
		IUtil.playSounds = false;
		Oscar.config = new KeyBindings();
		Oscar.config.setValue("Privacy.dontExplainBlocking", "true");
		Oscar.config.appendValue("Privacy.allowList", "carol");
		Oscar.config.appendValue("Privacy.blockList", "bob");
		tools = new Tools();
		new BOSCore(new ClientDispatcher(), tools, false);
		Oscar.permit = (PermissionAPI)tools.get("tool.permission");
	}

	private static ACheckbox box(PermitProps sheet, String name) throws Exception
	{
		Field f = PermitProps.class.getDeclaredField(name);
		f.setAccessible(true);
		return (ACheckbox)f.get(sheet);
	}

	private static void click(Component c)
	{
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
	}

	private static String message(String title) throws Exception
	{
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			Window[] w = Window.getWindows();
			for (int j = 0; j < w.length; j++)
				if (w[j] instanceof Dialog && w[j].isShowing() && title.equals(((Dialog)w[j]).getTitle())) {
					Field f = MultiLineLabel.class.getDeclaredField("lines");
					f.setAccessible(true);
					String text = String.join(" ", (String[])f.get(find((Container)w[j])));
					((Dialog)w[j]).dispose();
					return text.replaceAll("\\s+", " ");
				}
		}
		return null;
	}

	private static Component find(Container c)
	{
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++) {
			if (k[i] instanceof MultiLineLabel)
				return k[i];
			Component f = (k[i] instanceof Container) ? find((Container)k[i]) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	// J49: allow all and block only are deny mode, block all and allow only permit mode, each with
	// the list of its own policy; a sheet opened again shows the policy saved. An unchecked class
	// is not allowed.
	@Test
	public void policyGivesTheModeSent() throws Exception
	{
		String[] policies = {"permitAllCheck", "denyAllCheck", "permitCheck", "denyCheck"};
		boolean[] permit = {false, true, true, false};
		String[] names = {null, null, "carol", "bob"};
		for (int i = 0; i < policies.length; i++) {
			PermitProps sheet = new PermitProps(tools, this);
			click(box(sheet, policies[i]));
			assertTrue(sheet.save());
			Permissions p = Oscar.permit.getPermissions();
			assertEquals(policies[i], permit[i], p.isPermit);
			assertEquals(policies[i], names[i], (p.names == null) ? null : p.names.elementAt(0));
			assertTrue(policies[i], box(new PermitProps(tools, this), policies[i]).getState());
		}

		PermitProps sheet = new PermitProps(tools, this);
		click(box(sheet, "aolCheck"));
		assertTrue(sheet.save());
		Permissions p = Oscar.permit.getPermissions();
		assertFalse(p.permitAOLUser);
		assertTrue(p.permitOscarPayUser && p.permitOscarFreeUser && p.permitDT);
	}

	// A name that is no screen name stops the save before the policy is written, and the sheet
	// stays changed; the buddy list sheet saves no group with such a name either.
	@Test
	public void invalidNamesAreNotSaved() throws Exception
	{
		Oscar.config.appendValue("Privacy.allowList", "x_");
		PermitProps sheet = new PermitProps(tools, this);
		click(box(sheet, "permitCheck"));
		assertFalse(sheet.save());
		assertTrue(sheet.changed());
		assertNull(Oscar.config.getValue("Privacy.pref"));

		Oscar.config.appendValue(BuddyCore.BUDDY_LIST_KEY + ".Friends", "Alice Smith");
		Oscar.config.appendValue(BuddyCore.BUDDY_LIST_KEY + ".Friends", "b@d");
		BuddyListProps lists = new BuddyListProps((BuddyCore)tools.get("tool.buddylist"), this);
		assertFalse(lists.save());
		assertEquals(2, Oscar.config.getValues(BuddyCore.BUDDY_LIST_KEY + ".Friends").size());
	}

	// A list longer than the server's limit is saved whole; the warning tells by how much.
	@Test
	public void listOverTheLimitWarns() throws Exception
	{
		Oscar.config.appendValue("Privacy.blockList", "dave");
		Oscar.permit.setMaxPermitDeny(5, 1);
		PermitProps sheet = new PermitProps(tools, this);
		click(box(sheet, "denyCheck"));
		assertTrue(sheet.save());
		String said = message("Save Permit");
		assertNotNull("no warning", said);
		assertTrue(said, said.indexOf("Your block list exceeds the limit of 1 names by 1.") >= 0);
		assertEquals(2, Oscar.permit.getPermissions().names.size());
	}
}

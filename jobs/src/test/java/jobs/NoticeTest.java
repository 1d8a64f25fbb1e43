package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Window;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the server tells the user: its popup (J73), the News page (J27), a warning received (J28). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticeTest {
	static final String IM = "module.aolim.ui.ImUI";
	static StandIn server;
	static Client alice, bob;

	@BeforeClass
	public static void signOn() throws Exception {
		server = new StandIn();
		alice = new Client(server, "Alice Smith", "alice1", Browser.CFG);
		bob = new Client(server, "Bob Jones", "bob1", "");
		alice.online();
		bob.online();
	}

	/** J73: the stand-in's popup shows its HTML; More Info opens its page and closes it. */
	@Test
	public void t1Popup() throws Exception {
		Window popup = alice.waitWindow("component.PopupUI", null);
		waitText(popup, "Welcome! This notice comes from the stand-in");
		click(button(popup, "More Info"));
		Browser.waitFor("http://news.example/welcome.html");
		assertFalse(popup.isShowing());
		click(button(bob.waitWindow("component.PopupUI", null), "Cancel"));
	}

	/** J27: News opens the page the stand-in named at sign-on. */
	@Test
	public void t2News() throws Exception {
		click(button(alice.waitWindow("component.MainUI", null), "News"));
		Browser.waitFor("http://news.example/today.html");
	}

	/** J28: an anonymous warning shows the warning icon and a notice without a name. */
	@Test
	public void t3WarnedAnonymously() throws Exception {
		Object evil = field(alice.waitWindow("component.MainUI", null), "evilIcon");
		assertNull(call(evil, "getImage"));
		ImTest.send(ImTest.compose(alice, "Bob Jones"), "warn me");
		Window atBob = bob.waitWindow(IM, "IM From: Alice Smith");
		click(button(atBob, "Zap"));
		Window zap = bob.waitWindow("module.aolim.ui.ZapUI", "Zap Alice Smith");
		click(find(zap, "uiutil.ACheckbox"));
		click(button(zap, "Warn"));
		bob.answer("units");
		alice.answer("You were just warned anonymously.");
		assertNotNull(call(evil, "getImage"));
	}
}

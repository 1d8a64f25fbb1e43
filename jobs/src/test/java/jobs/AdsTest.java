package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import org.junit.Test;

/** J39: the billboard and the menu entries (a submenu's too) show the stand-in's ads; the billboard rotates; clicks open them and are counted; a new sign-on gets ads again. */
public class AdsTest {
	@Test
	public void adsShownOpenedAndCounted() throws Exception {
		ServerLog.keep();
		Client alice = new Client(new StandIn(), "Alice Smith", "alice1", Browser.CFG).online();
		Frame main = (Frame)alice.waitWindow("component.MainUI", null);
		Component billboard = find(main, "component.BillBoard");
		Object ad = null;
		// The ad is null before the first poll, so the body always fetches it at least once; the
		// deadline check comes before each fetch.
		for (long end = System.currentTimeMillis() + 10000; ad == null || !"Stand-in billboard".equals(field(ad, "text")); Thread.sleep(100)) {
			assertTrue("the billboard shows " + ad, System.currentTimeMillis() < end);
			ad = field(billboard, "ad");
		}
		assertNotNull(call(ad, "getImage"));
		click(billboard);
		Browser.waitFor("http://ads.example/1");
		for (long end = System.currentTimeMillis() + 20000; !"Second billboard".equals(field(field(billboard, "ad"), "text")); Thread.sleep(100))
			assertTrue("the billboard rotates", System.currentTimeMillis() < end);

		menu(main, "Visit the stand-in");
		Browser.waitFor("http://ads.example/3");
		alice.menu("People", "Find a Buddy", "Visit the stand-in");
		// The first ad object is kept so the wait after signing on again can compare by identity:
		// only a new object ends it, even one with the same content.
		Vector ads = (Vector)field(menuItem(main.getMenuBar(), "Find a Buddy"), "ads");
		Object shown = ads.elementAt(0);

		menu(main, "Sign Off");
		alice.answer("sign off");
		ServerLog.waitFor("stats: event 2 of ad 1: 1");
		ServerLog.waitFor("stats: event 2 of ad 3: 2");
		click(button(alice.waitWindow("main.LoginUI", null), "Sign On"));
		alice.online();
		for (long end = System.currentTimeMillis() + 10000; ads.elementAt(0) == shown; Thread.sleep(100))
			assertTrue("the submenu gets an ad again after signing on again", System.currentTimeMillis() < end);
	}
}

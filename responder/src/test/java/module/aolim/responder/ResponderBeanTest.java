package module.aolim.responder;

import static org.junit.Assert.*;

import component.MainTool;
import component.Tools;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import main.Nickname;
import main.Oscar;

import org.junit.BeforeClass;
import org.junit.Test;

import tool.icbm.AolImEvent;
import tool.icbm.AolImListener;

import uiutil.OFrame;

import util.EventBus;
import util.KeyBindings;

public class ResponderBeanTest {
	static ResponderBean responder;
	static Vector replies = new Vector();
	static Object marker = new Object();

	@BeforeClass
	public static void makeResponder() throws Exception {
		File dir = File.createTempFile("responder", "");
		dir.delete();
		dir.mkdir();
		FileWriter w = new FileWriter(new File(dir, "Idle.msg"));
		w.write("Hi %n,\n%N is idle%(n=carol;, again; now).");
		w.close();
		Oscar.CONFIG_DIR = dir.getPath() + File.separator;
		Oscar.config = new KeyBindings();
		Oscar.nickname = "Me";
		Oscar.mainTool = new MainTool(null, new Tools());
		responder = new ResponderBean();
		responder.initiate(null, "ResponderTest");
		EventBus.joinBus("ResponderTest").addListenerFor(new AolImListener() {
			public void sendMessage(AolImEvent e) {
				synchronized (replies) {
					replies.addElement(e.getSource() == marker ? (Object)marker : e);
					replies.notifyAll();
				}
			}
			public void receiveMessage(AolImEvent e) { }
			public void initiateMessage(AolImEvent e) { }
			public void payloadError(AolImEvent e) { }
			public void channelError(AolImEvent e) { }
		}, AolImEvent.class);
	}

	static void idleFor(int seconds) {
		OFrame.lastEventTime = System.currentTimeMillis() - seconds * 1000L;
	}

	static void receive(String from, boolean auto) {
		responder.receiveMessage(new AolImEvent("peer", 1102, 1, new Nickname(from), "hello", null, auto));
	}

	/** The replies posted so far; the marker posted after them arrives last. */
	static Vector takeReplies() throws InterruptedException {
		EventBus.joinBus("ResponderTest").postEvent(new AolImEvent(marker, 1101, 1, new Nickname("x"), ""));
		synchronized (replies) {
			long end = System.currentTimeMillis() + 5000;
			while (!replies.contains(marker) && System.currentTimeMillis() < end)
				replies.wait(100);
			Vector v = new Vector(replies);
			replies.removeAllElements();
			v.removeElement(marker);
			return v;
		}
	}

	static String reply(Vector v, int i) {
		AolImEvent e = (AolImEvent)v.elementAt(i);
		assertTrue(e.isAutoResponse());
		return e.getNickname().nickname + ": " + e.getMessage();
	}

	/** J72: after 20 idle minutes each sender gets Idle.msg once; activity starts a new round. */
	@Test
	public void idleReplyGoesOncePerSenderPerIdleSpell() throws Exception {
		idleFor(10 * 60);
		receive("Dave", false);
		assertEquals(0, takeReplies().size());

		idleFor(21 * 60);
		receive("Bob", false);
		receive("Bob", false);
		receive("Carol", true);
		receive("Carol", false);
		Vector v = takeReplies();
		assertEquals(2, v.size());
		assertEquals("Bob: <HTML>Hi Bob,Me is idle now.</HTML>", reply(v, 0));
		assertEquals("Carol: <HTML>Hi Carol,Me is idle, again.</HTML>", reply(v, 1));

		// less idle than at the last reply: the user was back in between, and the next
		// reply starts a new round
		idleFor(20 * 60 + 30);
		receive("Dave", false);
		receive("Bob", false);
		assertEquals(2, takeReplies().size());
	}

	/** J72: a sender answered in one idle spell is answered again in the next. */
	@Test
	public void sameSenderIsAnsweredAgainAfterActivity() throws Exception {
		idleFor(40 * 60);
		receive("Erin", false);
		idleFor(21 * 60);
		receive("Erin", false);
		assertEquals(2, takeReplies().size());
	}

	static String expand(String template) {
		responder.currentMessage = template.getBytes();
		StringBuffer b = new StringBuffer();
		responder.process(b, new Nickname("Bob"), "hello", 0, responder.currentMessage.length);
		return b.toString();
	}

	/** J14: a bracket left open, or a conditional without its else, ends the expansion, not restarts it. */
	@Test(timeout = 5000)
	public void brokenElementEndsTheExpansion() {
		assertEquals("hi ", expand("hi %[a;b"));
		assertEquals("hi ", expand("hi %(n=x;a;b"));
		assertEquals("hi :) ", expand("hi :) %(n=x;a)"));
	}

	/** J14: the away message's accented letters come out as typed. */
	@Test
	public void accentedTextKeepsItsLetters() {
		assertEquals("Caf\u00e9 Bob", expand("Caf\u00e9 %n"));
	}

	/** J14: the %-codes of the away and idle template. */
	@Test
	public void templateCodesExpand() {
		idleFor(25 * 60);
		responder.currentMessage =
			"100%% %n/%N %imin %(n=BOB;yes;no) %(N=bob;yes;no) %[one;one] %(n=bob;a%;b;c)\nend".getBytes();
		StringBuffer b = new StringBuffer();
		responder.process(b, new Nickname("Bob"), "hello", 0, responder.currentMessage.length);
		assertEquals("100% Bob/Me 25min yes no one a;bend", b.toString());
	}
}

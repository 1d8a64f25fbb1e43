/*
 * Opens a chat room connection through ChatLoopback, finds the room window it brings up, and
 * drives that window both ways. Host-side ChatHostHandler calls push room info, joins, leaves,
 * messages and warning replies into it, while the window's say, whisper and warn actions are read
 * back as recorded host listener calls. Results are checked by reading the window's private
 * widgets through reflection and by polling, since updates arrive on other threads.
 */
package component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import flap.FLAPSock;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import snac.ChatRoomDesc;
import snac.ChatRoomID;
import snac.SnacIcbmCookie;
import snac.SnacNickname;
import snac.SnacNicknameWinfo;
import snac.SnacTlvBlock;
import snac.TLV;

import uiutil.MultiLineLabel;

import util.KeyBindings;
import util.OutputBuffer;

/**
 * A chat room window on a room connection, the host end being the project's ChatHostHandler:
 * room info and occupants shown, say / whisper / warn encoded as the host reads them, incoming
 * room text and whispers shown.
 */
public class ChatProtoToolTest
{
	private ChatLoopback net;
	private FLAPSock room;
	private ChatProtoRoomUI ui;

	@Before
	public void setUp() throws Exception
	{
		net = new ChatLoopback(new KeyBindings(), null);
		room = net.open(0x0e);
		// Polls up to 50 times at 100 ms for a showing ChatProtoRoomUI, the window the room
		// connection opens.
		for (int i = 0; i < 50 && ui == null; i++)
		{
			Window[] w = Window.getWindows();
			for (int j = 0; j < w.length; j++)
				if (w[j] instanceof ChatProtoRoomUI && w[j].isShowing())
					ui = (ChatProtoRoomUI) w[j];
			Thread.sleep(100);
		}
		assertNotNull("no room window", ui);
	}

	@After
	public void tearDown() throws Exception
	{
		ui.dispose();
		net.close();
	}

	private static SnacNicknameWinfo who(String name)
	{
		return new SnacNicknameWinfo(new SnacNickname(name), 0, new TLV());
	}

	/**
	 * Subtype 3 reports the users as joined; any other value reports them as having left.
	 */
	private void send(int subtype, SnacNicknameWinfo[] users)
	{
		Vector v = new Vector();
		for (int i = 0; i < users.length; i++)
			v.addElement(users[i]);
		if (subtype == 3)
			net.hostChat.usersJoined(room, null, null, v);
		else
			net.hostChat.usersLeft(room, null, null, v);
	}

	/** Sends a message from the host as the room would pass it on. */
	private void deliver(String from, byte[] data, int[] flags) throws Exception
	{
		// TLV 3 carries the sender's written nickname info, TLV 5 the message bytes, and each flag
		// becomes an empty TLV of that type.
		OutputBuffer sender = new OutputBuffer(50);
		who(from).write(sender);
		TLV tlv = new TLV();
		tlv.addTlv(3, sender.bytes());
		tlv.addTlv(5, data);
		for (int i = 0; i < flags.length; i++)
			tlv.addTlv(flags[i]);
		net.hostChat.channelMsgToclient(room, null, null, new SnacIcbmCookie(new byte[8]), 1, tlv);
	}

	private String dialog() throws Exception
	{
		return ((TextArea) ChatLoopback.field(ui, "chatDialog")).getText();
	}

	private String waitFor(String text) throws Exception
	{
		// Waits up to about five seconds for the text, and on failure shows the whole dialog.
		for (int i = 0; i < 50 && dialog().indexOf(text) < 0; i++)
			Thread.sleep(100);
		assertTrue("not shown: " + text + " in\n" + dialog(), dialog().indexOf(text) >= 0);
		return dialog();
	}

	private String label(String name) throws Exception
	{
		return ((Label) ChatLoopback.field(ui, name)).getText();
	}

	@Test
	public void roomInfoAndOccupantsAreShownArrivalsOnlyAfterTheFirstSeconds() throws Exception
	{
		TLV info = new TLV();
		info.addTlv(0xd3, "Lobby");
		// These four-byte values, 7 and 3, are what the labels below must show.
		info.addTlv(0x68, new byte[] { 0, 0, 0, 7 });
		info.addTlv(0x75, new byte[] { 0, 0, 0, 3 });
		net.hostChat.roomInfoUpdate(room, null, null,
			new ChatRoomDesc(new ChatRoomID(4, 2, new byte[] { 1, 2 }, 0), 2, new SnacTlvBlock(info.size(), info)));
		// "me" and "bob" join while the window is still in its quiet time after entering, so they
		// are listed but get no arrival line.
		send(3, new SnacNicknameWinfo[] { who("me"), who("bob") });
		List occupants = (List) ChatLoopback.field(ui, "occupantList");
		for (int i = 0; i < 50 && occupants.getItemCount() < 2; i++)
			Thread.sleep(100);
		assertEquals("Lobby", ui.getTitle());
		assertEquals("7", label("evilGeneratedLabel"));
		assertEquals("3", label("roomActivityLabel"));
		assertArrayEquals(new String[] { "me", "bob" }, occupants.getItems());
		assertEquals("2 Occupant(s)", label("occupantLabel"));
		assertTrue(dialog().indexOf("*** You are in") >= 0);
		assertTrue("arrival shown while entering", dialog().indexOf("has arrived") < 0);

		// Event id 0 on the "System" timer ends that quiet time; later joins and leaves print
		// lines.
		ui.timerEvent("System", 0, null);	// the quiet time after entering is over
		send(3, new SnacNicknameWinfo[] { who("cy") });
		waitFor("\tcy has arrived!\n");
		send(4, new SnacNicknameWinfo[] { who("bob") });
		waitFor("\tbob has left.\n");
		assertArrayEquals(new String[] { "me", "cy" }, occupants.getItems());
		// the count is set after the last "has left" line is shown
		for (int i = 0; i < 50 && !label("occupantLabel").equals("2 Occupant(s)"); i++)
			Thread.sleep(100);
		assertEquals("2 Occupant(s)", label("occupantLabel"));
	}

	@Test
	public void sayGoesToTheRoomWithReflectionWhisperToOneAndIncomingIsShown() throws Exception
	{
		send(3, new SnacNicknameWinfo[] { who("me"), who("bob") });
		TextField input = (TextField) ChatLoopback.field(ui, "chatInput");
		input.setText("hello all");
		ui.sayAction();
		Object[] a = net.next(net.calls, "chatChannelMsgTohost");
		// a[6] holds the message TLVs that the checks below inspect.
		TLV tlv = (TLV) a[6];
		assertEquals(1, a[5]);
		assertTrue(tlv.tlvTypePresent(1));
		assertTrue("no reflection asked", tlv.tlvTypePresent(6));
		// An absent TLV 2 means no whisper target, and TLV 6 asks the room to reflect the text
		// back.
		assertFalse(tlv.tlvTypePresent(2));
		byte[] said = tlv.getTlvData(5);
		// capability block (text), then the text block: u16 length, u16 encoding, u16 language, text
		assertArrayEquals(new byte[] { 5, 1, 0, 1, 1, 1, 1, 0, 13, 0, 0, 0, 0 },
			java.util.Arrays.copyOf(said, 13));
		assertEquals("hello all", new String(said, 13, said.length - 13));
		// The window does not echo what it says; the text appears only once the room sends it back
		// from "me".
		assertTrue("own text shown before the room reflected it", dialog().indexOf("hello all") < 0);
		deliver("me", said, new int[0]);	// the reflection
		waitFor("me:\thello all\n");

		List occupants = (List) ChatLoopback.field(ui, "occupantList");
		for (int i = 0; i < 50 && occupants.getItemCount() < 2; i++)
			Thread.sleep(100);
		// Index 1 is "bob", so the whisper goes to him.
		occupants.select(1);
		input.setText("psst");
		ui.whisperAction();
		tlv = (TLV) net.next(net.calls, "chatChannelMsgTohost")[6];
		assertEquals("bob", tlv.getTlvDataAsString(2));
		assertFalse(tlv.tlvTypePresent(6));
		// The text again starts at offset 13, so the 4 bytes of "psst" follow the same fixed
		// prefix.
		assertEquals("psst", new String(tlv.getTlvData(5), 13, 4));
		waitFor("You Whisper to bob:\tpsst\n");

		// Empty TLVs 2 and 7 on the incoming copy make the window show it as bob's whisper, marked
		// (auto).
		deliver("bob", tlv.getTlvData(5), new int[] { 2, 7 });
		waitFor("bob Whispers (auto):\tpsst\n");
	}

	@Test
	public void warnSendsTheAnonymousFlagAndConfirmsUnitsAndNewLevel() throws Exception
	{
		send(3, new SnacNicknameWinfo[] { who("me"), who("bob") });
		List occupants = (List) ChatLoopback.field(ui, "occupantList");
		for (int i = 0; i < 50 && occupants.getItemCount() < 2; i++)
			Thread.sleep(100);
		// Index 1 is "bob", so both warnings name him.
		occupants.select(1);
		ui.evilAction();
		Object[] a = net.next(net.calls, "chatEvilRequest");
		// a[4] is 0 with the anonymous box cleared and 1 once it is checked.
		assertEquals("named warning", 0, a[4]);
		assertEquals("bob", ((SnacNickname) a[5]).nickname);
		((Checkbox) ChatLoopback.field(ui, "evilCheck")).setState(true);
		ui.evilAction();
		a = net.next(net.calls, "chatEvilRequest");
		assertEquals("anonymous warning", 1, a[4]);

		// a[2] is the id of the second warn request, so this reply answers that one.
		net.hostChat.evilReply(room, null, a[2], 30, 10);	// new level 30, 10 units applied
		Dialog d = null;
		for (int i = 0; i < 50 && d == null; i++)
		{
			Window[] w = Window.getWindows();
			for (int j = 0; j < w.length; j++)
				if (w[j] instanceof Dialog && w[j].isShowing() && "Warning Confirmation".equals(((Dialog) w[j]).getTitle()))
					d = (Dialog) w[j];
			Thread.sleep(100);
		}
		assertNotNull("no confirmation", d);
		// The confirmation text is read from the private lines field of the first MultiLineLabel
		// found in the dialog.
		String text = String.join(" ", (String[]) field(MultiLineLabel.class, find(d, MultiLineLabel.class), "lines"));
		d.dispose();
		// Line breaks are turned into spaces, so the sentence matches however the label split it.
		assertTrue(text, text.replace('\n', ' ').indexOf("bob with 10 units of Warning for a total Warning level of 30.") >= 0);
	}

	/**
	 * Depth-first search that returns the first component of the given type; a matching subtree is
	 * searched twice, once to test and once to return.
	 */
	private static Component find(Container c, Class type)
	{
		Component[] k = c.getComponents();
		for (int i = 0; i < k.length; i++)
		{
			if (type.isInstance(k[i]))
				return k[i];
			if (k[i] instanceof Container && find((Container) k[i], type) != null)
				return find((Container) k[i], type);
		}
		return null;
	}

	private static Object field(Class type, Object o, String name) throws Exception
	{
		// Looks the field up on the given class rather than on o's runtime class, so a field
		// declared on a superclass can be read.
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

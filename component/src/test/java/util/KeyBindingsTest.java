/*
 * Checks that KeyBindings written with text() and read back gives the same text and the same
 * values, including sections, lists, keys added under other separators and an empty section. A
 * second test parses hand-written text with a comment and braces, and expects an IOException for
 * each malformed input.
 */
package util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** The config round trip (J86) and the export file (ExportProps writes with '{', '}'). */
public class KeyBindingsTest
{
    static String text(KeyBindings kb)
	throws IOException
    {
	StringWriter w = new StringWriter();
	kb.write(w, '{', '}', 0, false);
	return w.toString();
    }

    @Test
    public void writtenConfigReadsBackWhole()
	throws IOException
    {
	KeyBindings kb = new KeyBindings();
	kb.setValue("Login.authorizer.hostname", "localhost");
	kb.setValue("Login.authorizer.port", "5190");
	kb.setValue("Login.nickname", "joe smith");
	KeyBindings channels = kb.getKeyBindingsOrAdd("ICBM.Channels");
	// With '#' as the separator, the dotted jar names are added as whole keys instead of nested
	// paths; the separator goes back to '.' afterwards.
	channels.setKeySeparator('#');
	channels.addKeyBindings("icbm.aolim.jar");
	channels.addKeyBindings("icbm.rendezvous.jar");
	channels.setKeySeparator('.');
	KeyBindings away = kb.addKeyBindings("im.responder.messages");
	// The separator char 1 lets a message containing dots, quotes, braces, '#', '=' and a newline
	// stand as one key, which tests the writer's escaping.
	away.setKeySeparator('\1');
	away.setValue("I'm away.\nBack \"soon\" = {later} #1", "");
	away.setValue("Out to lunch", "");
	kb.appendValue("Privacy.allowList", "bob");
	kb.appendValue("Privacy.allowList", "al ice");
	kb.addKeyBindings("ImportExport.export.BuddyList");
	kb.setValue("Config.version", "1");

	KeyBindings back = new KeyBindings(new StringReader(text(kb)));
	assertEquals(text(kb), text(back));
	assertEquals("localhost", back.getValue("Login.authorizer.hostname"));
	assertNull("a section has no single value", back.getValue("Login.authorizer"));
	assertEquals("joe smith", back.getValue("Login.nickname"));
	assertEquals("icbm.rendezvous.jar", back.getKeyBindings("ICBM.Channels").getKeyAt(1));
	KeyBindings msgs = back.getKeyBindings("im.responder.messages");
	assertEquals("I'm away.\nBack \"soon\" = {later} #1", msgs.getKeyAt(0));
	// The read-back section uses '.' again, so the separator is reset before a lookup by a key
	// that itself contains a dot.
	msgs.setKeySeparator('\1');
	assertEquals("", msgs.getValue(msgs.getKeyAt(0)));
	assertEquals(2, back.getValues("Privacy.allowList").size());
	assertEquals("al ice", back.getValue("Privacy.allowList", 1));
	assertNotNull(back.getKeyBindings("ImportExport.export.BuddyList"));
	assertEquals(0, back.getValues("ImportExport.export.BuddyList").size());

	// LoginCore's export copy: single values by setValue, the rest through getValues/setValues
	KeyBindings export = new KeyBindings();
	KeyBindings login = back.getKeyBindings("Login");
	for (int i = 0; i < login.size(); i++) {
	    String key = login.getKeyAt(i);
	    String value = login.getValue(key);
	    // A null value marks a section or a list, whose entries are copied with getValues and
	    // setValues instead.
	    if (value != null)
		export.setValue("Login." + key, value);
	    else
		export.setValues("Login." + key, login.getValues(key));
	}
	assertEquals("5190", export.getValue("Login.authorizer.port"));
	login.setValue("authorizer.port", "1");
	assertEquals("the copy is not shared", "5190", export.getValue("Login.authorizer.port"));
    }

    @Test
    public void handWrittenLiteralKeysAndMalformedFiles()
	throws IOException
    {
	KeyBindings kb = new KeyBindings(new StringReader(
	    "# comment\ndebug.loglevel = 9\nLogin {\n\tnickname = joe\n}\n"));
	assertEquals("9", kb.getValue("debug.loglevel"));
	assertEquals("joe", kb.getValue("Login.nickname"));
	// In order: an unclosed brace, a stray closing brace, a line with no '=', and a missing key.
	String bad[] = { "Login {\n\tnickname = joe\n", "a = b\n}\n", "a b\n", "= b\n" };
	for (int i = 0; i < bad.length; i++) {
	    try {
		new KeyBindings(new StringReader(bad[i]));
		fail("malformed file accepted: " + bad[i]);
	    } catch (IOException expected) {
	    }
	}
    }
}

package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

import uiutil.SuperLayout;

/**
 * The '*' lines of a layout script.
 */
public class SLCommandHandlerTest
{
	// J13: commands add named components with their options (quoted values, alignment, colour of
	// a named component); a command missing what it needs is refused.
	@Test
	public void layoutCommandsBuildComponents()
	{
		Panel p = new Panel();
		SLCommandHandler handler = new SLCommandHandler();
		SuperLayout sl = new SuperLayout(p, handler, null);
		p.setLayout(sl);
		sl.setInput(new BufferedReader(new StringReader(
			"*ADD_BUTTON Go ButtonType=Button Label=Go URL=http://localhost/\n"
			+ "*ADD_AWT Name Label=\"Screen Name\" Alignment=right\n"
			+ "*SET_BGCOLOR red Name\n"
			+ "Go    south=SIDE west=SIDE\n"
			+ "Name  north=SIDE west=SIDE\n")));
		Label name = (Label)sl.getLayoutComponent("Name");
		assertEquals("Screen Name", name.getText());
		assertEquals(Label.RIGHT, name.getAlignment());
		assertEquals(Color.red, name.getBackground());
		assertEquals("Go", ((Button)sl.getLayoutComponent("Go")).getLabel());

		assertFalse(handler.processCommand(sl, null, p, "*ADD_BUTTON Other Label=x"));
		assertFalse(handler.processCommand(sl, null, p, "*ADD_AD Ad Width=10"));
		assertFalse(handler.processCommand(sl, null, p, "*ADD_LABEL"));
	}

	// J13: *SET_FDEFSIZE gives the frame its default size.
	@Test
	public void defaultSizeCommandSizesTheFrame()
	{
		Frame f = new Frame();
		Panel p = new Panel();
		f.add(p);
		SuperLayout sl = new SuperLayout(p, null, null);
		assertTrue(new SLCommandHandler().processCommand(sl, null, p, "*SET_FDEFSIZE 240 100"));
		assertEquals(new Dimension(240, 100), f.getSize());
		f.dispose();
	}
}

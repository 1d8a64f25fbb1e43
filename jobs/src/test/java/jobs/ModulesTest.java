package jobs;

import static jobs.Client.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** J83: the IM parts are loaded by name from the module folders; bad names are reported. */
public class ModulesTest {

	@Test
	public void loadsModulesAndReportsBadOnes() throws Exception {
		StandIn server = new StandIn();
		// a broken jar in the config folder's modules/, searched before the install folder's
		String dir = "modules" + File.separator + "aolim.broken.jar";
		Client alice = new Client(server, "Alice Smith", "alice1",
			"ICBM {\n Channels {\n  \"icbm.aolim.jar\"\n  \"aolim.ui.jar\"\n }\n}\n"
			+ "im {\n AolImModules {\n  \"aolim.ui.jar\"\n  \"aolim.missing.jar\"\n  \"aolim.notes.txt\"\n"
			+ "  \"aolim.broken.jar\"\n }\n}",
			new String[] { dir, "not a jar" });

		alice.answer("The module contained in aolim.ui.jar does not implement the correct interface.");
		alice.answer("The module aolim.missing.jar could not found.");
		alice.answer("The module aolim.notes.txt could not be loaded because it is an unknown file type.");
		alice.answer("The module aolim.broken.jar could not be fully loaded.");
		alice.online();

		// the good ones run: the IM window of aolim.ui.jar, with its layout from the jar
		click(button(alice.waitWindow("component.MainUI", null), "IM"));
		assertNotNull(button(alice.waitWindow("module.aolim.ui.ImUI", "IM"), "Send"));
	}
}

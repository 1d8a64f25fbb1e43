package uiutil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J84: UrlViewer hands the URL to the configured browser command.
 */
public class UrlViewerTest {
	@Test
	public void configuredBrowserGetsTheUrl() throws Exception {
		File dir = Files.createTempDirectory("browser").toFile();
		File got = new File(dir, "got");
		File script = new File(dir, "browser");
		FileWriter w = new FileWriter(script);
		w.write("#!/bin/sh\necho \"$1\" > " + got.getPath() + "\n");
		w.close();
		script.setExecutable(true);
		String saved = UrlViewer.defaultBrowser;
		UrlViewer.defaultBrowser = script.getPath();
		try {
			UrlViewer viewer = new UrlViewer("http://localhost/help page.html");
			viewer.join(10000);
		} finally {
			UrlViewer.defaultBrowser = saved;
		}
		assertEquals("http://localhost/help page.html\n", new String(Files.readAllBytes(got.toPath())));
	}
}

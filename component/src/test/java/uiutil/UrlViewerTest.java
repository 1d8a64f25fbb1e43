/*
 * Checks that UrlViewer starts the browser command with the URL as its argument, once through the
 * static defaultBrowser and once through a command given to the constructor. Each test points it
 * at a shell script that writes its first argument to a file, then compares that file's contents.
 */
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
	/** A browser script that writes the URL it is given into got. */
	private static File browser(File got) throws Exception {
		File script = new File(got.getParentFile(), "browser");
		FileWriter w = new FileWriter(script);
		// Quoting $1 keeps the URL with its space as one argument, and echo adds the trailing
		// newline the assertions expect.
		w.write("#!/bin/sh\necho \"$1\" > " + got.getPath() + "\n");
		w.close();
		script.setExecutable(true);
		return script;
	}

	@Test
	public void configuredBrowserGetsTheUrl() throws Exception {
		File got = new File(Files.createTempDirectory("browser").toFile(), "got");
		String saved = UrlViewer.defaultBrowser;
		UrlViewer.defaultBrowser = browser(got).getPath();
		try {
			UrlViewer viewer = new UrlViewer("http://localhost/help page.html");
			viewer.join(10000);
		} finally {
			UrlViewer.defaultBrowser = saved;
		}
		assertEquals("http://localhost/help page.html\n", new String(Files.readAllBytes(got.toPath())));
	}

	@Test
	public void browserGivenToTheViewerGetsTheUrl() throws Exception {
		File got = new File(Files.createTempDirectory("browser").toFile(), "got");
		new UrlViewer(browser(got).getPath(), "http://localhost/a.html").join(10000);
		assertEquals("http://localhost/a.html\n", new String(Files.readAllBytes(got.toPath())));
	}
}

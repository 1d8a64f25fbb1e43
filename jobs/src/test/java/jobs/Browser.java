package jobs;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * A browser command for the clients' config (Browser = ...): a shell script that writes each
 * page it is handed to a file, so a test can see which pages the program opened.
 */
public class Browser {
	public static final File PAGES;
	public static final String CFG;

	static {
		try {
			PAGES = File.createTempFile("pages", ".txt");
			File script = File.createTempFile("browser", ".sh");
			FileWriter w = new FileWriter(script);
			w.write("#!/bin/sh\necho \"$1\" >> " + PAGES.getPath() + "\n");
			w.close();
			script.setExecutable(true);
			CFG = "Browser = " + script.getPath() + "\n";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the browser was handed a page starting with url; returns that page. */
	public static String waitFor(String url) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			String[] pages = new String(Files.readAllBytes(PAGES.toPath())).split("\n");
			for (int i = 0; i < pages.length; i++)
				if (pages[i].startsWith(url))
					return pages[i];
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the browser never got " + url);
		}
	}
}

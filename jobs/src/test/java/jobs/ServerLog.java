package jobs;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * What the stand-in logs (to System.err of the test VM, as the clients do), kept from keep() on
 * so that a test can see what reached the server.
 */
public class ServerLog {
	private static final ByteArrayOutputStream kept = new ByteArrayOutputStream();

	public static void keep() {
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				err.write(b);
				synchronized (kept) {
					kept.write(b);
				}
			}

			public void write(byte[] b, int off, int len) {
				err.write(b, off, len);
				synchronized (kept) {
					kept.write(b, off, len);
				}
			}
		}, true));
	}

	/** Waits until the stand-in has logged a line holding s. */
	public static void waitFor(String s) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			synchronized (kept) {
				if (kept.toString().indexOf("Stand-in: " + s) >= 0)
					return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the stand-in never logged \"" + s + "\"");
		}
	}
}

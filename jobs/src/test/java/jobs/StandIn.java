package jobs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The stand-in server (stubs.Server) run inside the test VM on a free loopback port, over a
 * copy of stubs/data so that what it writes back stays out of the tree.
 */
public class StandIn {
	public final int port;

	public StandIn() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		port = s.getLocalPort();
		s.close();
		final File data = File.createTempFile("standin", "");
		data.delete();
		data.mkdir();
		File[] files = new File("../stubs/data").listFiles();
		for (int i = 0; i < files.length; i++)
			copy(files[i], new File(data, files[i].getName()));
		Thread t = new Thread("stand-in") {
			public void run() {
				try {
					stubs.Server.main(new String[] { "-port", "" + port, "-data", data.getPath() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	static void copy(File from, File to) throws Exception {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; )
			out.write(b, 0, n);
		in.close();
		out.close();
	}
}

/*
 * Writes a pack folder and a pack jar under a temporary base, each holding a layout, a 7x5 GIF and
 * a short sound file, then starts Probe in a child JVM. Probe builds the store over that base and
 * prints the first layout line, the image size and the sound bytes for each pack. The parent
 * compares the whole output, so a lookup that misses or reads the wrong pack shows up as a
 * mismatch.
 */
package uiutil;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import util.KeyBindings;

/**
 * J90: MediaStore finds a layout, an image and a sound in a pack folder and in a pack jar under
 * <base>uipacks/<pack>.<creator>[.jar]. The store can be made once per process, so the lookups
 * run in a process of their own.
 */
public class MediaStoreTest {
	/**
	 * A real 7x5 GIF, so the printed size proves the image was decoded and not just found.
	 */
	private static byte[] gif() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "gif", out);
		return out.toByteArray();
	}

	private static void write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	@Test
	public void findsMediaInPackFolderAndJar() throws Exception {
		File base = Files.createTempDirectory("uipacks").toFile();
		// The folder name is <pack>.<creator>: pack test.dir, creator aol.
		File dir = new File(base, "uipacks/test.dir.aol");
		write(new File(dir, "layouts/a.lay"), "Top north=SIDE\n".getBytes());
		write(new File(dir, "images/a.gif"), gif());
		// The sound bytes are plain text so the probe can print them back and show which pack they
		// came from.
		write(new File(dir, "sounds/a.au"), ".snd-dir".getBytes());
		// The jar is named the same way plus .jar: pack test.jar, creator aol.
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(base, "uipacks/test.jar.aol.jar")));
		String[] names = { "layouts/b.lay", "images/b.gif", "sounds/b.au" };
		byte[][] data = { "Bottom south=SIDE\n".getBytes(), gif(), ".snd-jar".getBytes() };
		for (int i = 0; i < names.length; i++) {
			jar.putNextEntry(new ZipEntry(names[i]));
			jar.write(data[i]);
		}
		jar.close();

		// The base goes in with a trailing separator, because the store joins it directly with the
		// uipacks path.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), Probe.class.getName(), base.getPath() + File.separator)
			.redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuffer out = new StringBuffer();
		// Reads the child's combined output up to end of stream before waiting, so a full pipe
		// cannot stall the child.
		for (String line; (line = in.readLine()) != null; ) out.append(line).append('\n');
		p.waitFor();
		assertEquals("dir: Top north=SIDE 7x5 .snd-dir\njar: Bottom south=SIDE 7x5 .snd-jar\n", out.toString());
	}

	/** Makes the store over the given base and prints what it finds in each pack. */
	public static class Probe {
		public static void main(String[] args) throws Exception {
			// Same store arguments as MediaFixture, but over the temporary base.
			MediaStore.createMediaStore(new KeyBindings(), new String[] { args[0] },
				new String[] { "aol" }, null, new String[] { "tool.share" });
			// Each row: the label to print, the pack name and the base name of its files.
			String[][] packs = { { "dir", "test.dir", "a" }, { "jar", "test.jar", "b" } };
			for (int i = 0; i < packs.length; i++) {
				final String[] names = { packs[i][1] };
				String name = packs[i][2];
				// Names are given without the layouts, images or sounds folder; the store adds it,
				// and the image name also lacks its extension.
				String layout = MediaStore.getLayout(names, name + ".lay").readLine();
				Image image = new ImageStore().getImage(new UIPack() {
					public String[] getUIPackNames() { return names; }
				}, name, null, true);
				InputStream sound = MediaStore.getSound(names, name + ".au");
				System.out.println(packs[i][0] + ": " + layout + " " + image.getWidth(null) + "x"
					+ image.getHeight(null) + " " + new String(sound.readAllBytes()));
			}
			// Ends the child so the parent's read loop reaches end of stream and waitFor returns.
			System.exit(0);
		}
	}
}

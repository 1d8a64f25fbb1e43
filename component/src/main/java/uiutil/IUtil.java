package uiutil;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Interface helpers: text wrapping, sounds from the UI packs, idle time and colour names.
 */
public class IUtil {
	/** Cleared by -nosound; no sound plays while false. */
	public static boolean playSounds = true;

	/**
	 * Wraps text at spaces so no line is longer than columns characters; a longer word gets a
	 * line of its own. Existing line breaks stay.
	 */
	public static String format(String text, int columns) {
		if (text == null) return "";
		StringBuffer out = new StringBuffer(text.length() + 16);
		StringTokenizer lines = new StringTokenizer(text, "\n", true);
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			if (line.equals("\n")) { out.append('\n'); continue; }
			int len = 0;
			StringTokenizer words = new StringTokenizer(line, " ");
			if (line.startsWith(" ")) { out.append(' '); len = 1; }
			while (words.hasMoreTokens()) {
				String w = words.nextToken();
				if (len > 0 && len + 1 + w.length() > columns) { out.append('\n'); len = 0; }
				else if (len > 0 && out.charAt(out.length() - 1) != ' ') { out.append(' '); len++; }
				out.append(w);
				len += w.length();
			}
		}
		return out.toString();
	}

	/** Plays the named sound (".au" is added) of the pack once, without waiting; missing sounds are silent. */
	public static void playSound(UIPack pack, String name) {
		final byte[] data = soundData(pack, name);
		if (data == null) return;
		new Thread("Sound " + name) {
			public void run() {
				try {
					Clip clip = openClip(data);
					clip.start();
					Thread.sleep(clip.getMicrosecondLength() / 1000 + 100);
					clip.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/** Plays the named sound over and over until stopLoopingSound; null when there is nothing to play. */
	public static Thread playLoopingSound(UIPack pack, String name) {
		final byte[] data = soundData(pack, name);
		if (data == null) return null;
		Thread t = new Thread("Sound loop " + name) {
			public void run() {
				Clip clip = null;
				try {
					clip = openClip(data);
					clip.loop(Clip.LOOP_CONTINUOUSLY);
					while (true) Thread.sleep(1000);
				} catch (Exception e) {
				}
				if (clip != null) clip.close();
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static void stopLoopingSound(Thread loop) {
		if (loop != null) loop.interrupt();
	}

	private static byte[] soundData(UIPack pack, String name) {
		if (!playSounds) return null;
		try {
			InputStream in = MediaStore.getSound(pack == null ? null : pack.getUIPackNames(), name + ".au");
			if (in == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	private static Clip openClip(byte[] data) throws Exception {
		AudioInputStream ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
		AudioFormat f = ais.getFormat();
		if (f.getEncoding() != AudioFormat.Encoding.PCM_SIGNED)
			ais = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16,
				f.getChannels(), true, false), ais);
		Clip clip = AudioSystem.getClip();
		clip.open(ais);
		return clip;
	}

	/** Seconds since the user last used the program. */
	public static int getIdleTime() {
		return (int) ((System.currentTimeMillis() - OFrame.lastEventTime) / 1000);
	}

	/** The colour as "#RRGGBB", which ColorSelector.getColor reads back; null for null. */
	public static String getStringFromColor(Color c) {
		if (c == null) return null;
		String hex = Integer.toHexString(c.getRGB() & 0xffffff).toUpperCase();
		return "#000000".substring(0, 7 - hex.length()) + hex;
	}
}

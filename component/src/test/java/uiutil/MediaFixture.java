package uiutil;

import util.KeyBindings;

/** For tests: the media store over the UI packs of the source tree, made once a VM. */
public class MediaFixture {
	public static void load() {
		if (MediaStore.keys == null)
			MediaStore.createMediaStore(new KeyBindings(), new String[] { "src/main/" },
				new String[] { "aol" }, null, new String[] { "tool.share" });
	}
}

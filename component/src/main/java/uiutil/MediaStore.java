/*
 * Keeps a process-wide index of sounds, images and layouts from UI packs, keyed as pack/type/name,
 * and hands them out as Image, InputStream or BufferedReader. createMediaStore must run once first
 * to supply the key bindings, search directories and creator suffixes. getMSI then loads each pack
 * lazily on its first lookup. It tries the configured leading packs, then the caller's packs, then
 * the trailing packs, and returns the first match. Loading scans jar files and folders and records
 * MediaStoreItem entries in the shared media table; images and jar sounds are created on first use
 * and cached on their item.
 */
package uiutil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;

import util.JarFile;
import util.KeyBindings;
import util.Log;

//========================================================================
	/**
	* Store for sounds, images and layouts loaded from uiPack jars and
	* directories, keyed as uiPack/type/name.
	*/
//========================================================================


    public class MediaStore
    {
		private static final String   MODULE             = "MediaStore";
		/**
		 * Maps pack/type/name keys to MediaStoreItem; static, so all callers share it.
		 */
		protected static Hashtable    media              = new Hashtable();
		/**
		 * Packs already scanned, so getMSI scans each one only once until unloadUIPack removes it.
		 */
		protected static Hashtable    loadedUIPacks      = new Hashtable();
		/**
		 * Defaults that createMediaStore replaces.
		 */
		protected static String[]     preUIPacks         = new String[0];
		protected static String[]     postUIPacks        =
									  new String[]{"tool.share"};
		protected static String[]     uiPackCreators     = new String[]{"aol"};
		/**
		 * Must be set before any lookup; each entry is joined directly to "uipacks", so it needs a
		 * trailing separator.
		 */
		protected static String[]     searchDirs;
		protected static KeyBindings  keys;

    	/**
    	 * Type bitmask for loading; ALL includes all three type bits.
    	 */
    	public final static int       ALL  		     = 0xff;
    	public final static int       SOUNDS 		     = 0x01;
		public final static int       IMAGES 	         = 0x02;
		public final static int   	  LAYOUTS		     = 0x04;
		
//------------------------------------------------------------------------
	/** 
	* collect necessary config info for initial setup and 
	    optimization of media store
	*/
//------------------------------------------------------------------------
	public static void createMediaStore(KeyBindings kb, 
										String[] priorityDirs, 
										String[] uiSuffixes,
										String[] preUI, 
										String[] postUI)
	{
		// A non-null keys means the store already exists; a second call ends the process with
		// status 1.
		if (keys != null) {
			System.out.println("Someone tried to create the MediaStore again!");
			System.exit(1);
		}
		keys               = kb;
		searchDirs         = priorityDirs;
		uiPackCreators     = uiSuffixes;

		// A null argument becomes an empty array, so the loops in getMSI need no null check.
		if (preUI == null) {
			preUIPacks = new String[0];
		} else {
			preUIPacks = preUI;
		}

		if (postUI == null) {
			postUIPacks = new String[0];
		} else {
			postUIPacks = postUI;
		}
	}

//------------------------------------------------------------------------
	public static void addMedia(String directory, String prefix, int type)
	{
		try {
			// The .jar is tried first, then a folder of the same name; both may load, and folder
			// entries put later replace jar entries with the same key. Failures are printed and
			// otherwise ignored.
			File f = new File(directory + ".jar");
			if (f.exists()) {
				loadJarFileInfo(f, prefix, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {		
			File f = new File(directory);
			if (!f.exists() || !f.isDirectory()) {
				return;
			}
			loadDirInfo(f, prefix, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

//------------------------------------------------------------------------
	/** 
	* drop the cached object of an image so it is reloaded on next use
	*/
//------------------------------------------------------------------------
		
	public static boolean unloadMedia(String[] uiPacks, 
							          String type, 
							          String itemName)
	{
		boolean ok = true;
		
		// Only images are looked up; clearing object makes the next getImage build it again, and
		// false means no pack held the name.
		MediaStoreItem msi = getMSI(uiPacks, "images", itemName);
		if (msi == null) {
			return false;
		}
		msi.object = null;
		
		return ok;
	}

//------------------------------------------------------------------------
	public static void unloadUIPack(String uiPack)
	{
		// Removing the pack from loadedUIPacks makes the next lookup that names it scan it again.
		loadedUIPacks.remove(uiPack);

		// wipe out media entries for this uiPack
		Enumeration  keys      = media.keys();
		String       uiPrefix  = uiPack;

		while (keys.hasMoreElements()) {
			String         key  = (String)keys.nextElement();
			// Removed items also have their fields cleared, so code still holding one sees no
			// file, jar or cached object.
			if (key.startsWith(uiPrefix)) {
				MediaStoreItem  item = (MediaStoreItem)media.remove(key);
				item.filename = null;
				item.object   = null;
				item.jarFile  = null;
			}
		}
	}


						
		
//------------------------------------------------------------------------
	/** 
	* get an image
	*/
//------------------------------------------------------------------------
	public static Image getImage(String[] uiPacks, String itemName)
	{
		return getImage(uiPacks, itemName, true);
	}

//------------------------------------------------------------------------
	public static Image getImage(String[] uiPacks, 
								 String itemName, 
								 boolean cache)
	{
		MediaStoreItem msi  = getMSI(uiPacks, "images", itemName);
		if (msi == null) {
			return null;
		}
		// The image is built on first request, either from the file path or from the jar's bytes.
		if (msi.object == null) {
			Image   image     = null;
			
			if (msi.jarFile == null) {
				image = Toolkit.getDefaultToolkit().getImage(msi.filename);
			} else {
				byte[] imageData = msi.jarFile.getBytes(msi.filename);
				image = Toolkit.getDefaultToolkit().createImage(imageData);
			}
			// With cache false the new image is returned without being stored, but an image
			// already cached is still returned as is.
			if (!cache) {
				return image;
			}
			msi.object = image;
		}
		return (Image)msi.object;
	}

//------------------------------------------------------------------------
	/** 
	* get a sound
	*/
//------------------------------------------------------------------------
	public static InputStream getSound(String[] uiPacks, String itemName)
	{
		MediaStoreItem msi = getMSI(uiPacks, "sounds", itemName);
		if (msi == null) {
			return null;
		}

		// A cached jar sound is one shared stream, rewound with reset to its start, so all callers
		// share its read position.
		if (msi.object != null) {
			ByteArrayInputStream  stream = (ByteArrayInputStream)msi.object;
			stream.reset();
			return stream;
		} else {
			try {
				if (msi.jarFile == null) {
					// Folder sounds are never cached: each call opens a new file stream, which the
					// caller must close.
					return new FileInputStream(msi.filename);
				} else {
					byte[]                soundData = 
						msi.jarFile.getBytes(msi.filename);
					ByteArrayInputStream  audio =
						new ByteArrayInputStream(soundData);
					msi.object = audio;
					return audio;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

//------------------------------------------------------------------------
	/** 
	* get a layout
	*/
//------------------------------------------------------------------------
	public static BufferedReader getLayout(String[] uiPacks, String itemName)
	{
		MediaStoreItem msi  = getMSI(uiPacks, "layouts", itemName);
		if (msi == null) {
			return null;
		}

		try {
			// Layouts are opened fresh on each call and never cached; on failure the error is
			// printed and null returned.
			if (msi.jarFile == null) {
				return new BufferedReader(new FileReader(msi.filename));
			} else {
				return (new BufferedReader(
							   new InputStreamReader(
									  msi.jarFile.getInputStream(msi.filename))));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

//------------------------------------------------------------------------
	public static void loadJarFileUIPack(JarFile jf, 
					  String directory, 
					  String prefix, 
					  int type) 
	{
		// Entry names are cut after directory and prefixed with prefix; with directory "" an entry
		// images/logo.gif gets the key prefix/images/logo.gif.
		int                start = directory.length();
		String             sounds = directory+"sounds/";
		String             images = directory+"images/";
		String             layouts = directory+"layouts/";
		
		try {
			Enumeration jfEnum = jf.getEntries();
			while (jfEnum.hasMoreElements()) {
				String e = ((ZipEntry)jfEnum.nextElement()).getName();
				
				// Only .au sounds, .gif images and .lay layouts under the matching folder are
				// indexed, and only for types set in the mask.
				if ((type & SOUNDS) == SOUNDS &&
						e.startsWith(sounds) && e.endsWith(".au")) {
					media.put(prefix+'/'+e.substring(start),
							  new MediaStoreItem(e, jf));
				} else if ((type & IMAGES) == IMAGES &&
						e.startsWith(images) && e.endsWith(".gif")) {
					media.put(prefix+'/'+e.substring(start),
							  new MediaStoreItem(e, jf));
				} else if ((type & LAYOUTS) == LAYOUTS &&
						e.startsWith(layouts) && e.endsWith(".lay")) {
					media.put(prefix+'/'+e.substring(start),
							  new MediaStoreItem(e, jf));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

//------------------------------------------------------------------------
    private static void loadJarFileInfo(File f, String prefix, int type)
    {
		try {
			loadJarFileUIPack(new JarFile(f.getPath()), "", prefix, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
     }

//------------------------------------------------------------------------
    private static void loadDirInfo(File uipack, String prefix, int type)
    {
		File      dir;
		String[]  files;
    
		if ((type & SOUNDS) == SOUNDS) {
			dir   = new File(uipack, "sounds");
			// list returns null when the folder is missing, which the loop condition handles;
			// every file is indexed, with no extension check, unlike the jar case.
			files = dir.list();
			for (int i=0; files != null && i<files.length; i++) {
				media.put(prefix+"/sounds/"+files[i], 
						  new MediaStoreItem(dir.getPath()+File.separator
											 +files[i]));
			}
		}
		
		if ((type & IMAGES) == IMAGES) {
			dir   = new File(uipack, "images");
			files = dir.list();
			for (int i=0; files != null && i<files.length; i++) {
				media.put(prefix+"/images/"+files[i], 
						  new MediaStoreItem(dir.getPath()+File.separator
											 +files[i]));
			}
		}

		if ((type & LAYOUTS) == LAYOUTS) {
			dir   = new File(uipack, "layouts");
			files = dir.list();
			for (int i=0; files != null && i<files.length; i++) {
				media.put(prefix+"/layouts/"+files[i], 
						  new MediaStoreItem(dir.getPath()+File.separator
											 +files[i]));
			}
		}
    }

//------------------------------------------------------------------------
	/** Load the media of one uiPack from every search dir
	*/
//------------------------------------------------------------------------
    private static void loadUIPack(String uiPack)
    {
		KeyBindings values;
		
		// Lookups before createMediaStore end the process with status 0.
		if (keys == null) {
			System.out.println("Media Store not created!");
			System.exit(0);
		}
		
		Log.log(MODULE, Log.DB0, "Loading UIPack "+uiPack);

		String separator = File.separator;

		/*
			* Load both the uipack filename and the
			* the dir denoted by the uiPack entry
			* if defined.
			*/
		keys.setKeySeparator('#');
		// Bindings are read with '#' as the key separator, and the separator is reset to '.' after
		// the scan because keys is shared.
		values = keys.getKeyBindings(uiPack);
		
		String dir;
		
		for (int i=0; i<searchDirs.length; i++) {
			for (int j=0; j<uiPackCreators.length; j++) {
				// Example: search dir base/, pack tool.share and creator aol give
				// base/uipacks/tool.share.aol, tried as a .jar and as a folder; a later search dir
				// overwrites entries with the same key.
				addMedia(searchDirs[i] 
						 + "uipacks" 
						 + separator 
						 + uiPack
						 + "."
						 + uiPackCreators[j],
						 uiPack,
						 ALL);
			}
			/*
					* images = foo.dir
			*/

			if (values != null && (dir = values.getValue("images")) != null) {
				// Optional bindings name extra folders that are loaded for one media type only.
				addMedia(searchDirs[i] 
						 + "uipacks" 
						 + separator 
						 + uiPack
						 + "."
						 + dir,
						 uiPack,
						 IMAGES);
			}

			if (values != null && (dir = values.getValue("sounds")) != null) {
				addMedia(searchDirs[i] 
						 + "uipacks" 
						 + separator 
						 + uiPack
						 + "."
						 + dir,
						 uiPack,
						 SOUNDS);
			}
			
			if (values != null && (dir = values.getValue("layouts")) != null) {
				addMedia(searchDirs[i] 
						 + "uipacks" 
						 + separator 
						 + uiPack
						 + "."
						 + dir,
						 uiPack,
						 LAYOUTS);
			}
			
		}
		keys.setKeySeparator('.');
		// The pack is marked loaded even if nothing was found, so it is not scanned again.
		loadedUIPacks.put(uiPack, uiPack);
    }

//------------------------------------------------------------------------
   private static MediaStoreItem getMSI(String[] uiPacks, 
								   String type, 
								   String entry)
    {	
		MediaStoreItem  msi    = null;
		String          key    = null;

		// Each pack is loaded on first use; the first pack that holds the key wins.
		for (int i=0; i<preUIPacks.length; i++) {
			key = preUIPacks[i]+"/"+type+"/"+entry;

			if (loadedUIPacks.get(preUIPacks[i]) == null) {
				loadUIPack(preUIPacks[i]);
			}

			msi = (MediaStoreItem)media.get(key);
			if (msi != null) {
				return msi;
			}
		}

		// A null uiPacks skips the caller's packs and goes straight to the trailing packs.
		if (uiPacks != null) {
			for (int i=0; i<uiPacks.length; i++) {
				key = uiPacks[i]+"/"+type+"/"+entry;
				if (loadedUIPacks.get(uiPacks[i]) == null) {
					loadUIPack(uiPacks[i]);
				}

				msi = (MediaStoreItem)media.get(key);
				if (msi != null) {
					return msi;
				}
			}
		}

		for (int i=0; i<postUIPacks.length; i++) {
			key = postUIPacks[i]+"/"+type+"/"+entry;

			if (loadedUIPacks.get(postUIPacks[i]) == null) {
				loadUIPack(postUIPacks[i]);
			}

			msi = (MediaStoreItem)media.get(key);
			if (msi != null) {
				return msi;
			}
		}

		return null;
    }
}

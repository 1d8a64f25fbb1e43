/*
 * Holds one media entry: its path, on disk or inside jarFile when that is set, plus the object
 * created on first use.
 */
package uiutil;

import util.JarFile;

	class MediaStoreItem
	{
	    String    filename;
	    Object    object;
      	JarFile   jarFile;

		// used for the directory case
      	MediaStoreItem(String filename)
	    {
			this.filename = filename;
			this.object   = null;
	    }
		
		MediaStoreItem(String filename, JarFile jf)
		{
			this.filename = filename;
			this.object   = null;
			this.jarFile  = jf;
		}

		public String toString() {
			return "MSI: "+filename+" "+object+" "+jarFile;
		}
  	}

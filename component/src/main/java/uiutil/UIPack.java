package uiutil;

/** This interface is for classes that are aware of the tags, covers, etc
	provided in the UIPack scheme.  It simply is able to produce an array of
	search tags used to load resources.
*/
public interface UIPack extends UIPackConstants {
	/**
	 * These search tags are what SuperLayout.loadLayout passes to MediaStore.getLayout.
	 */
	public String[] getUIPackNames();
}

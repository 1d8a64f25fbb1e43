package component;

import module.Module;

import uiutil.PropertySheet;

/**
 * FolderInfo describes aspects of tabs within a folder for the layout manager.
 *
 * @see Folders
 * @see PropertySheet
 * @see Module
 */
public class FolderInfo {

    Module module;
    int folderId;
    String groupName;
    /**
     * The folder name is also the CardLayout card name and the key for showTab and hideTab, so
     * each folder needs a distinct name.
     */
    String folderName;
    /**
     * This field has package access because Folders stores the lazily created sheet here directly.
     */
    PropertySheet propertySheet;
    boolean enabled;
    int userLevel;

    /**
     * Only these two user levels are named. Constructors that take no level use BEGINNER.
     */
    public static final int BEGINNER = 0, EXPERT = 2;

    /**
     * Constructs aspects of a folder tab, first dispatching to the full
     * constructor.
     */
    public FolderInfo(Module module, int folderId,
            String groupName, String folderName) {
        // A missing property sheet is created by Folders.selectCard the first time its tab is
        // chosen.
        this(module, folderId, groupName, folderName, null, true, BEGINNER);
    } // FolderInfo(Module, int, String, String)

    /**
     * Constructs aspects of a folder tab, first dispatching to the full
     * constructor.
     */
    public FolderInfo(Module module, int folderId,
            String groupName, String folderName, int userLevel) {
        this(module, folderId, groupName, folderName, null, true, userLevel);
    } // FolderInfo(Module, int, String, String, int)

    /**
     * Constructs aspects of a folder tab, first dispatching to the full
     * constructor.
     */
    public FolderInfo(Module module, int folderId,
            String groupName, String folderName,
            PropertySheet propertySheet, boolean enabled) {
        this(module, folderId, groupName, folderName, propertySheet, enabled,
            BEGINNER);
    } // FolderInfo(Module, int, String, String, PropertySheet, boolean)

    /**
     * Constructs aspects of a folder tab. All arguments are saved.
     */
    public FolderInfo(Module module, int folderId,
            String groupName, String folderName,
            PropertySheet propertySheet, boolean enabled, int userLevel) {
        this.module = module;
        this.folderId = folderId;
        this.groupName = groupName;
        this.folderName = folderName;
        this.propertySheet = propertySheet;
        this.enabled = enabled;
        this.userLevel = userLevel;
    } // FolderInfo(Module, int, String, String, PropertySheet, boolean, int)

    /**
     * Sets the enabled mode.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    } // setEnabled(boolean)

    /** Returns the module. */
    public Module getModule() {return module;}

    /** Returns the folder id. */
    public int getFolderId() {return folderId;}

    /** Returns the group name. */
    public String getGroupName() {return groupName;}

    /** Returns the folder name that will be used as the tab label. */
    public String getFolderName() {return folderName;}

    /** Returns the property sheet. */
    public PropertySheet getPropertySheet() {return propertySheet;}

    /** Returns the enabled mode. */
    public boolean isEnabled() {return enabled;}

    /** Returns the user level. */
    public int getUserLevel() {return userLevel;}

} // FolderInfo

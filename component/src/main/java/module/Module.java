package module;

import component.FolderInfo;
import component.SetupUI;

import uiutil.PropertySheet;

/**
 * Language and (possibly) OS independent interface for Modules.  Used
 * to abstract away some of the details of the UI elements of a module.
 * Currently, used for Modules and Servers.
 */

public interface Module
{
    /**
     * Called to get the "code" name for the Module.  This is how the config
     * file identifies the module.  The name should be unique.
     *
     * @return the name identifying the Module
     */

    public String getModuleName();

    /**
     * Called to return the displayable name of the Module.  This is used
     * to prompt the user for configuration information.
     * 
     * @return description of the Module's name
     */

    public String getDisplayName();

    /**
     * Called to have the Module configure itself.  The Module is passed
     * a SetupUI object, which the Module uses to communicate the 
     * PropertySheet to the application, gets back any resulting UI actions,
     * and communicates back to the application.
     *
     * @param manager object to communicate with the setup UI
     *
     * @return array of FolderInfo objects, one for each folder the module needs
     * to function; used to create folders, if the Module doesn't or shouldn't
     * create any port directories, it should return null
     */

    public FolderInfo[] configure(SetupUI manager);

    /**
     * Gets a PropertySheet for the given folder.
     *
     */

    public PropertySheet getPropertySheet(FolderInfo info, SetupUI ui);
}

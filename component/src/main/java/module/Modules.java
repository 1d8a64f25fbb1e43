package module;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Oscar;

import uiutil.ErrorMgr;
import uiutil.MediaStore;
import uiutil.UIPack;

import util.JarFile;
import util.KeyBindings;

/**
 * This object loads new Modules at runtime.  This object keeps track of
 * all of the modules loaded, and provides a mechanism for other objects to
 * obtain these modules.
 */

public class Modules
{
    /** String the name of this module (used for logging) */
    private final static String MODULE = "Modules";

    /** The table of properly register modules's loaded */
    static Hashtable loadedModules = new Hashtable();

    /** Possible errors */
    protected final static int FILENOTFOUND_ERROR = 1;
    protected final static int FILENOTREAD_ERROR = 2;
    protected final static int INTERFACE_ERROR = 3;
    protected final static int FILETYPEUNKNOWN_ERROR = 4;
    protected final static int UNKNOWN_ERROR = 5;

    /**
     * A second module with the same name replaces the first in the table. The name must not be
     * null, since Hashtable rejects null keys.
     */
    static void register(Module m)
    {
        loadedModules.put(m.getModuleName(), m);
    }

    /**
     * Enumerates all of the Module names currently installed.
     *
     * @return
     *   Enumeration that, when nextElement() is called on it, returns the next
     *   key of type String in the set of all keys for the modules
     */

    public static Enumeration keys()
    {
        // The enumeration order follows the Hashtable and is not the load order.
        return loadedModules.keys();
    }

    /**
     * Gets all of the currently installed Modules.
     *
     * @return
     *   Enumeration that, when nextElement() is called on it, returns the next
     *   module of type Module in the set of all Modules installed
     */

    public static Enumeration elements()
    {
        return loadedModules.elements();
    }

    /**
     * Gets a specific module.  If the module is not valid, <CODE>null</CODE>
     * is returned.
     *
     * @param key key of the Module to get
     *
     * @return the module with that String key (module name); <CODE>null</CODE>
     *   if no such module exists
     */

    public static Module lookup(String key)
    {
        // A null key throws NullPointerException from Hashtable instead of returning null.
        return (Module) loadedModules.get(key);
    }

    /*
     * displays an error message given the error type and the name of the
     * module that the error happened.
     *
     * @param error integer indicating what error occured when
     *     loading/executing the module
     * @param name name of the module giving the error
     */

    protected static void displayError(int error, String name)
    {
        String msg = null;

        switch (error)
        {
            case FILENOTFOUND_ERROR:
            {
                msg =
                    (new StringBuffer("The module ")).append(name).
                        append(" could not found.").toString();

                break;
            }
            case FILENOTREAD_ERROR:
            {
                msg =
                    (new StringBuffer("The module ")).append(name).
                        append(" was found, however aim doesn't ").
                        append("have permission to read it.  Please use ").
                        append("chmod to change the file ").
                        append("permissions.").toString();

                break;
            }
            case INTERFACE_ERROR:
            {
                msg =
                    (new StringBuffer("The module contained in ")).
                    append(name).append(" does not implement ").
                    append("the correct interface.  It can not be loaded.  ").
                    append("You may ").
                    append("need to upgrade to a newer version of the ").
                    append("modules.").toString();

                break;
            }
            case FILETYPEUNKNOWN_ERROR:
            {
                msg =
                    (new StringBuffer("The module ")).append(name).
                        append(" could not be loaded because it ").
                        append("is an unknown file type.").toString();

                break;
            }
            default:
            // Any unrecognised error code falls into the generic UNKNOWN_ERROR message, so msg is
            // never null when it reaches the warning.
            case UNKNOWN_ERROR:
            {
                msg =
                    (new StringBuffer("The module ")).append(name).
                        append(" could not be fully loaded.   It ").
                        append("might not be packaged correctly, or you ").
                        append("need to upgrade it ").
                        append("to a newer version.").toString();

                break;
            }
        }

        ErrorMgr.warn("Module Loader", msg);
    }

    /**
     * Loads a new Module.
     * 
     * @param name file name of the module to load (with its .class or .jar
     *     extension)
     * @param clazz the class of the object that should be implemented, callers
     *     use this to verify they are getting the correct type.   May be
     *     <CODE>null</CODE>.
     * 
     * @return new Module if one was loaded or <CODE>null</CODE> if no Module
     *     was loaded
     */

    public static Module loadModule(String name, Class clazz)
    {
        // A ".class" name is resolved through the class path, not the module folders, so no
        // existence or read checks apply. Dropping the 6 characters of ".class" gives the class
        // name, so "pkg.Foo.class" becomes "pkg.Foo".
        if (name.endsWith(".class"))
        {
            try
            {
                Class moduleClass =
                    Class.forName(name.substring(0, name.length() - 6));

                // The type is checked before newInstance, so a class of the wrong type is rejected
                // without running its constructor.
                if (clazz != null && !clazz.isAssignableFrom(moduleClass))
                {
                    displayError(INTERFACE_ERROR, name);
                    return null;
                }

                // With clazz null, a class that is not a Module fails this cast, and the
                // ClassCastException is reported below as UNKNOWN_ERROR.
                Module newModule = (Module)moduleClass.newInstance();
                register(newModule);
                return newModule;
            }
            catch (Throwable t)
            {
                // Every Throwable, including linkage errors from a missing dependency, is reported
                // as UNKNOWN_ERROR and yields null.
                displayError(UNKNOWN_ERROR, name);

                // Translate exception to string and print to stderr
                t.printStackTrace();
            }

            return null;
        }

        if (name.endsWith(".jar"))
        {
            // The config directory is searched before ROOT, so a jar there takes precedence. The
            // path is built by plain concatenation, so each directory value must already end with
            // a separator.
            File f = new 
                File((new StringBuffer(String.valueOf(Oscar.CONFIG_DIR))).
                    append("modules").toString(), name);

            if (!f.exists())
            {
                f = new
                    File((new StringBuffer(String.valueOf(Oscar.ROOT))).
                        append("modules").toString(), name);
            }

            if (!f.exists())
            {
                displayError(FILENOTFOUND_ERROR, name);
                return null;
            }

            if (!f.canRead())
            {
                displayError(FILENOTREAD_ERROR, name);
                return null;
            }

            try
            {
                JarFile jf = new JarFile(f.getPath());
                jf.loadEntireJar();

                Vector beans = jf.getBeanNames();

                // A jar with no beans yields null and displays no warning.
                if (beans.size() < 1)
                {
                    // No beans registered in this jarfile --- error!
                    return null;
                }

                // Assume that we're just going to get the first bean.
                String beanName = (String)beans.elementAt(0);

                // Only the first bean is loaded, and any others in the jar are ignored.
                Class moduleClass = jf.loadClass(beanName);

                if (clazz != null && !clazz.isAssignableFrom(moduleClass))
                {
                    displayError(INTERFACE_ERROR, name);
                    return null;
                }

                Module newModule = (Module)moduleClass.newInstance();
                register(newModule);

                if (newModule instanceof UIPack)
                {
                    // Load any UI elements in the Jar file.
                    String actualPath = beanName.substring(0,
                        beanName.lastIndexOf('.') + 1).replace('.', '/');
                    MediaStore.loadJarFileUIPack(jf, actualPath, 
                        newModule.getModuleName(), 255);
                }   // end if the module is a UI Pack

                return newModule;
            }
            catch (Throwable t)
            {
                displayError(UNKNOWN_ERROR, name);

                // Translate exception to string and print to stderr.
                t.printStackTrace();

                return null;
            }
        }   // end if .jar
        else
        {
            // This is reached only for names ending in neither ".class" nor ".jar", because the
            // ".class" branch always returns.
            displayError(FILETYPEUNKNOWN_ERROR, name);
            return null;
        }
    }

    /**
     * Loads new Modules.  This method expects keyBindings to contain a list
     * of all of the Modules to load.
     * 
     * @param keyBindings object that stores all the Modules to laod
     * @param clazz the class that the modules should implement, callers
     *     use this to verify they are getting the correct type
     *     (should extend the Module interface anyway)
     * 
     * @return new vector with all of the Modules that were actually loaded
     */

    public static Vector loadModules(KeyBindings keyBindings, Class clazz)
    {
        // This value is returned instead of NULL, so that we don't
        // need to check for a valid return value.
        Vector registeredModules = new Vector();
        Module tempModule;
        
        if (keyBindings == null) {
            // Null bindings give an empty vector, never null.
            return (registeredModules);
        }

        for (int i = 0; i < keyBindings.size(); i++) {
            // Each key is a module file name. Modules that fail to load are skipped after their
            // warning, so the result may hold fewer entries than keyBindings.
            tempModule = loadModule(keyBindings.getKeyAt(i), clazz);
            if (tempModule != null) {
                registeredModules.addElement(tempModule);
            }
        }

        return (registeredModules);
    }
}

package util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
    System to handle several jar files in one directory.
    Jar files are named (prefix)*.jar
*/

public class JarDir implements FilenameFilter {

    JarFile jars[];
    String dir;
    String prefix;
    
    /**
     * Loads every file in dirName that accept() approves. If the directory cannot be listed, jars
     * stays null. Exceptions are printed, not thrown.
     */
    public JarDir(String dirName, String prefix) {
	super();
	try {
	this.dir = dirName;
	this.prefix = prefix;
	
	Log.log("JAR", Log.DB2, "jar dir = " + dirName);
	
	File dirf = new File(dirName);
	String files[] = dirf.list(this);
	if (files == null)
	    return;

	jars = new JarFile[files.length];
	
	// A jar that cannot be read is printed and skipped; the others still load.
	for (int i = 0; i < jars.length; i ++)
	{
	    try {
		jars[i] = new JarFile(dirName +  File.separatorChar + files[i]);
		jars[i].loadEntireJar();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /** 
     * Return all the non-interface classes in the jar files that are
     * assignable to Class <code>c</code>.  Returns null if no jar files
     * were loaded.
     */
    public Vector findClasses(Class c) {
	if (jars == null)
	    return null;
	
	Vector ret = new Vector();
	
	for (int i = 0; i < jars.length; i ++) {
	    JarFile jf = jars[i];
	    if (jf == null)
		continue;
	    // A class that fails to load is printed and skipped.
	    for (int j = 0; j < jf.classList.size(); j++) {
		try {
		    Class c2 = jf.loadClass((String) jf.classList.elementAt(j));
		    if (!c2.isInterface()) {
			if (c.isAssignableFrom(c2)) {
			    Log.log("JAR", Log.DB3, 
				"Found a matching class " + c2);
			    ret.addElement(c2);
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	return ret;
    }
 
    /**
     * The match is case-sensitive. With prefix "mod", "mod1.jar" passes, but "Mod1.jar" and
     * "mod1.zip" do not.
     */
    public boolean accept(File dir, String name) {
	if (!name.endsWith(".jar"))
	    return false;
	
	if (name.startsWith(prefix)) { // if the file starts WITH prefix.
	    return true;
	}
	
	return false;
    }
}

package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A jar of a module or UI pack. Its entries are read from the jar itself. Classes are loaded
 * through one loader shared by every loaded jar, so the classes of different module jars and
 * of the program see each other.
 */
public class JarFile extends ClassLoader
{
    static class SharedLoader extends URLClassLoader
    {
	SharedLoader()
	{
	    super(new URL[0], JarFile.class.getClassLoader());
	}

	public void addURL(URL u)
	{
	    super.addURL(u);
	}
    }

    static SharedLoader shared = new SharedLoader();

    String path;
    ZipFile zip;
    Vector classList = new Vector();
    Vector beanNames = new Vector();

    public JarFile(String path)
	throws IOException
    {
	super(shared);
	this.path = path;
	zip = new ZipFile(path);
    }

    /** Lists the classes and the beans of the jar and makes its classes loadable. */
    public void loadEntireJar()
	throws IOException
    {
	Enumeration e = zip.entries();
	while (e.hasMoreElements()) {
	    String name = ((ZipEntry) e.nextElement()).getName();
	    if (name.endsWith(".class"))
		classList.addElement(name.substring(0, name.length() - 6).replace('/', '.'));
	}
	InputStream in = getInputStream("META-INF/MANIFEST.MF");
	if (in != null) {
	    java.util.jar.Manifest mf = new java.util.jar.Manifest(in);
	    in.close();
	    Enumeration names = classList.elements();
	    while (names.hasMoreElements()) {
		String name = (String) names.nextElement();
		java.util.jar.Attributes a = mf.getAttributes(name.replace('.', '/') + ".class");
		if (a != null && "true".equalsIgnoreCase(a.getValue("Java-Bean")))
		    beanNames.addElement(name);
	    }
	}
	shared.addURL(new File(path).toURI().toURL());
    }

    public Vector getBeanNames()
    {
	return beanNames;
    }

    public Enumeration getEntries()
    {
	return zip.entries();
    }

    public InputStream getInputStream(String entryName)
	throws IOException
    {
	ZipEntry ze = zip.getEntry(entryName);
	return ze == null ? null : zip.getInputStream(ze);
    }

    /** The bytes of an entry, or null when it cannot be read. */
    public byte[] getBytes(String entryName)
    {
	try {
	    InputStream in = getInputStream(entryName);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte buf[] = new byte[4096];
	    int n;
	    while ((n = in.read(buf)) > 0)
		out.write(buf, 0, n);
	    in.close();
	    return out.toByteArray();
	} catch (Exception e) {
	    Log.log("JAR", Log.WARNING, "can't read " + entryName + " from " + path, e);
	    return null;
	}
    }

    public String toString()
    {
	return "JarFile[" + path + "]";
    }
}

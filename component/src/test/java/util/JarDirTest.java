/*
 * Puts a file that is not a zip and a valid jar holding one entry named after this test class into
 * a temp folder. It then checks that JarDir with the prefix proxy. still returns this class.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/** J83: the proxy jars of a folder, found through util.JarDir. */
public class JarDirTest
{
    @Test
    public void aCorruptJarLeavesTheOthersFound()
	throws Exception
    {
	File dir = Files.createTempDirectory("jars").toFile();
	Files.write(new File(dir, "proxy.bad.jar").toPath(), "not a jar".getBytes());
	JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, "proxy.good.jar")));
	out.putNextEntry(new ZipEntry("util/JarDirTest.class"));
	out.close();
	assertEquals("[" + JarDirTest.class + "]",
		     new JarDir(dir.getPath(), "proxy.").findClasses(JarDirTest.class).toString());
    }
}

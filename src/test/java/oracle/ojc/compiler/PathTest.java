/*
 * Builds jars, with optional manifest Class-Path entries, and directories inside a temporary
 * folder. It then runs a compile with -verbosepath and every path option, and checks the order of
 * the combined class path printed. It also checks that a jar named in a manifest is added and that
 * a missing entry raises a warning. A second test uses JarStorage and DirectoryStorage directly,
 * opening entries by path, reading bytes, creating directories and writing a file.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.DirectoryStorage;
import oracle.ojc.storage.JarStorage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Class and source paths as -verbosepath shows them, and the storages they are made of. */
public class PathTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a jar with a manifest, optionally naming other jars in Class-Path, and with at most
     * one entry holding the bytes 1, 2, 3.
     */
    private File jar(String name, String classPath, String entry) throws Exception {
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (classPath != null)
            m.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
        File f = new File(tmp.getRoot(), name);
        // Names such as "lib/a.jar" need their parent folder created first.
        f.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m)) {
            if (entry != null) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(new byte[] {1, 2, 3});
            }
        }
        return f;
    }

    private String dir(String name) {
        File f = new File(tmp.getRoot(), name);
        f.mkdirs();
        return f.getPath();
    }

    /**
     * a.jar's manifest points to b.jar, so b.jar joins the class path without being named on the
     * command line. The classpath also names a missing folder.
     */
    private TestSupport.Result verbosepath(String... more) throws Exception {
        String ps = File.pathSeparator;
        File a = jar("lib/a.jar", "b.jar", null);
        jar("lib/b.jar", null, null);
        jar("ext/e.jar", null, null);
        jar("end/n.jar", null, null);
        String[] args = {"-verbosepath", "-bootclasspath", dir("boot"), "-Xbootclasspath/p:" + dir("pre"),
            "-Xbootclasspath/a:" + dir("app"), "-extdirs", dir("ext"), "-endorseddirs", dir("end"),
            "-classpath", dir("cp") + ps + a + ps + tmp.getRoot() + "/missing", "-sourcepath", dir("src"),
            TestSupport.write(tmp.getRoot(), "A.java", "class A {}").getPath()};
        // Extra options are placed before the fixed ones, so they appear first on the command
        // line.
        String[] all = new String[args.length + more.length];
        System.arraycopy(more, 0, all, 0, more.length);
        System.arraycopy(args, 0, all, more.length, args.length);
        return TestSupport.compile(all);
    }

    @Test
    public void verbosepathPrintsPaths() throws Exception {
        String t = tmp.getRoot().getPath(), ps = File.pathSeparator;
        String out = verbosepath().out;
        // The expected order is the endorsed jars, then -Xbootclasspath/p, -bootclasspath,
        // -Xbootclasspath/a, the extension jars, the -classpath entries, and finally b.jar from
        // a.jar's manifest. The missing entry is left out.
        assertTrue(out, out.contains("[classpath: " + t + "/end/n.jar" + ps + t + "/pre" + ps + t + "/boot" + ps
                                     + t + "/app" + ps + t + "/ext/e.jar" + ps + t + "/cp" + ps + t + "/lib/a.jar"
                                     + ps + t + "/lib/b.jar ]\n"));
        assertTrue(out, out.contains("[sourcepath: " + t + "/src ]\n"));
        assertTrue(out, out.contains("Dynamically adding entry to classpath: " + t + "/lib/b.jar\n"));
        assertTrue(out, out.contains("Warning: class path entry " + t + "/missing does not exist\n"));
        // -Xlint:-path turns off the warning about the missing class path entry.
        assertFalse(verbosepath("-Xlint:-path").out.contains("Warning:"));
    }

    @Test
    public void storagesOpenReadAndWrite() throws Exception {
        Storage jar = new JarStorage(jar("j.jar", null, "p/q/A.class"));
        // A directory is opened with or without a trailing slash, one level at a time.
        Storage q = jar.open("p/").open("q");
        assertEquals("q", q.getName());
        Storage a = q.open("A.class");
        assertArrayEquals(new byte[] {1, 2, 3}, a.read());
        assertEquals(1, q.listStorage().size());
        // q/ exists only under p/, so it cannot be opened from the jar's root.
        assertNull(jar.open("q/"));
        assertNull(q.open("B.class"));

        Storage d = new DirectoryStorage(new File(dir("out"))).createDir("x").createDir("y");
        Storage f = d.create("B.class");
        // Only the byte at offset 1, the 5, is written.
        f.write(new byte[] {4, 5}, 1, 1);
        f.close();
        // A new DirectoryStorage over the same folder reads the file back from disk.
        Storage g = new DirectoryStorage(new File(dir("out"))).open("x/").open("y").open("B.class");
        g.open();
        // The buffer is larger than the file, so read returns the count actually read, which is 1.
        byte[] b = new byte[g.size() + 2];
        assertEquals(1, g.read(b));
        assertEquals(5, b[0]);
        // A trailing slash asks for a directory, so a plain file is not found that way.
        assertNull(d.open("B.class/"));
    }
}

/*
 * Presents a zip or jar archive as a tree of Storage nodes: one root made from the File, plus
 * child nodes sharing that root for directories (entry null, name ending in '/') and for file
 * entries. The root lazily opens the ZipFile and builds dirs, a map from each directory prefix to
 * its file entries, and every node reaches both through root. Each node reads through its own
 * stream from root.zip; every write operation throws.
 */
package oracle.ojc.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import oracle.ojc.interfaces.Storage;

/**
 * A jar or zip archive (read only), a directory inside it ("p/q/") or one of its entries. The
 * archive is opened on first lookup; its directories are indexed then, so that a directory with
 * no entry of its own is found too.
 */
public class JarStorage implements Storage {
    private File file;
    private JarStorage root;
    private String name;        // "" for the archive, "p/q/" for a directory, the entry name otherwise
    private ZipEntry entry;
    private ZipFile zip;
    private Hashtable dirs;     // directory name -> ArrayList of the ZipEntries of its files
    private InputStream in;

    public JarStorage(File f) {
        file = f;
        // root points to itself, so this == root marks the archive node in getName, getPath and
        // getCanonicalPath.
        root = this;
        name = "";
    }

    private JarStorage(JarStorage root, String name, ZipEntry entry) {
        this.file = root.file;
        this.root = root;
        this.name = name;
        this.entry = entry;
    }

    private Hashtable dirs() {
        // The index is built once per archive, on the first call from any node, and then shared.
        if (root.dirs == null) {
            Hashtable d = new Hashtable();
            // The "" key makes the root listable even when the archive is empty or cannot be read.
            d.put("", new ArrayList());
            try {
                root.zip = new ZipFile(file);
                for (Enumeration e = root.zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry z = (ZipEntry)e.nextElement();
                    String n = z.getName();
                    // i is the index just after the last '/'; e.g. "a/b/C.class" gives i = 4, dir
                    // "a/b/" and file part "C.class".
                    int i = n.lastIndexOf('/') + 1;
                    String dir = n.substring(0, i);
                    ArrayList files = (ArrayList)d.get(dir);
                    if (files == null) {
                        d.put(dir, files = new ArrayList());
                        // Adds every ancestor prefix of a new directory; for "a/b/" j starts at 1
                        // and adds "a/", then lastIndexOf gives -1 and the loop ends. An existing
                        // key already has its ancestors, so this runs only for new ones.
                        for (int j = dir.lastIndexOf('/', i - 2); j >= 0; j = dir.lastIndexOf('/', j - 1))
                            if (d.get(dir.substring(0, j + 1)) == null)
                                d.put(dir.substring(0, j + 1), new ArrayList());
                    }
                    // An entry naming a directory (ending in '/', so i equals its length) only
                    // ensures the key and is not listed as a file.
                    if (i < n.length())
                        files.add(z);
                }
            } catch (IOException e) {
                // an archive that cannot be read holds nothing
            }
            root.dirs = d;
        }
        return root.dirs;
    }

    public String getName() {
        if (this == root)
            return file.getName();
        // A directory name ends in '/', which end leaves out; "p/q/" gives end 3 and "q", while
        // "p/q/R.class" gives "R.class", and a top-level entry starts at index 0.
        int end = entry == null ? name.length() - 1 : name.length();
        return name.substring(name.lastIndexOf('/', end - 1) + 1, end);
    }

    public String getPath() {
        // A node inside the archive reads as "archive path(p/q/R.class)".
        return this == root ? file.getPath() : file.getPath() + "(" + name + ")";
    }

    public String getCanonicalPath() {
        try {
            String p = file.getCanonicalPath();
            return this == root ? p : p + "(" + name + ")";
        } catch (IOException e) {
            return null;
        }
    }

    private IOException notAnEntry() {
        return new IOException(getPath() + " is not a file");
    }

    public void open() throws IOException {
        if (entry == null)
            throw notAnEntry();
        close();
        // Called to make sure the shared ZipFile has been opened.
        dirs();
        in = root.zip.getInputStream(entry);
    }

    /** "name/" or "name" opens a directory, "name" also an entry; null when there is none. */
    public Storage open(String n) {
        if (entry != null)
            return null;
        Hashtable d = dirs();
        // "q" and "q/" both map to the key name + "q/"; inside "p/", open("q") looks up "p/q/".
        String dirName = name + (n.endsWith("/") ? n : n + "/");
        if (d.get(dirName) != null)
            return new JarStorage(root, dirName, null);
        // A name ending in '/' matches only a directory; otherwise the full path name + n is
        // looked up, and entries that are directories are refused.
        ZipEntry z = n.endsWith("/") || root.zip == null ? null : root.zip.getEntry(name + n);
        return z == null || z.isDirectory() ? null : new JarStorage(root, name + n, z);
    }

    public void close() throws IOException {
        InputStream i = in;
        in = null;
        if (i != null)
            i.close();
    }

    public byte[] read() throws IOException {
        if (in == null)
            open();
        return in.readAllBytes();
    }

    public int read(byte[] b) throws IOException {
        if (in == null)
            open();
        return in.readNBytes(b, 0, b.length);
    }

    public int size() throws IOException {
        if (entry == null)
            throw notAnEntry();
        // ZipEntry.getSize gives -1 when the archive does not record the size.
        return (int)entry.getSize();
    }

    public void write(byte[] b, int o, int l) throws IOException {
        throw new IOException(file + " is read only");
    }

    public Storage create(String n) throws IOException {
        throw new IOException(file + " is read only");
    }

    public Storage createDir(String n) throws IOException {
        throw new IOException(file + " is read only");
    }

    /** The entries directly in this directory; null for an entry. */
    public ArrayList listStorage() {
        if (entry != null)
            return null;
        // The node's own name is the key: "" for the root, "p/q/" for a directory; each child
        // keeps its full entry name.
        ArrayList files = (ArrayList)dirs().get(name);
        ArrayList l = new ArrayList(files.size());
        for (int i = 0; i < files.size(); i++) {
            ZipEntry z = (ZipEntry)files.get(i);
            l.add(new JarStorage(root, z.getName(), z));
        }
        return l;
    }

    public long modDate() {
        // Directories have no entry, so they report the archive file's time.
        return entry == null ? file.lastModified() : entry.getTime();
    }

    public String toString() {
        return getPath();
    }
}

/*
 * Exposes a file-system directory as Storage: open(String), create, createDir and listStorage hand
 * out FileStorage or DirectoryStorage children, while the byte-level operations throw because a
 * directory holds no bytes. A null dir means the working directory, and its children then carry
 * bare relative names. Nothing is held open, so close does nothing.
 */
package oracle.ojc.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import oracle.ojc.interfaces.Storage;

/** A directory; null stands for the current directory, its children then named without a parent. */
public class DirectoryStorage implements Storage {
    private File dir;

    public DirectoryStorage(File f) {
        dir = f;
    }

    public String getName() {
        return dir == null ? "." : dir.getName();
    }

    public String getPath() {
        return dir == null ? "." : dir.getPath();
    }

    public String getCanonicalPath() {
        try {
            // A null dir resolves through new File("."); a failed canonicalisation yields null
            // instead of throwing.
            return (dir == null ? new File(".") : dir).getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    private IOException notAFile() {
        return new IOException(getPath() + " is a directory");
    }

    public void open() throws IOException {
        throw notAFile();
    }

    /** "name/" or "name" opens a subdirectory, "name" also a file; null when there is none. */
    public Storage open(String n) {
        boolean dirOnly = n.endsWith("/");
        // The trailing slash is stripped before building the File; with a null dir, new File(null,
        // n) is just n relative to the working directory. E.g. open("lib/") returns null when lib
        // is a plain file.
        File f = new File(dir, dirOnly ? n.substring(0, n.length() - 1) : n);
        if (f.isDirectory())
            return new DirectoryStorage(f);
        return !dirOnly && f.isFile() ? new FileStorage(f) : null;
    }

    public void close() {
    }

    public byte[] read() throws IOException {
        throw notAFile();
    }

    public int read(byte[] b) throws IOException {
        throw notAFile();
    }

    public int size() throws IOException {
        throw notAFile();
    }

    public void write(byte[] b, int o, int l) throws IOException {
        throw notAFile();
    }

    /** Creates or empties the file, open for writing. */
    public Storage create(String n) throws IOException {
        File f = new File(dir, n);
        FileStorage s = new FileStorage(f);
        // The stream opens at once, creating or truncating the file, and is stored in the
        // package-private field so later write calls go to it; a missing parent directory makes
        // this throw.
        s.out = new FileOutputStream(f);
        return s;
    }

    public Storage createDir(String n) throws IOException {
        File f = new File(dir, n);
        // An existing directory is accepted as is; mkdirs also creates missing parents.
        if (!f.isDirectory() && !f.mkdirs())
            throw new IOException("cannot create directory " + f);
        return new DirectoryStorage(f);
    }

    /** The files directly in the directory, by name; null when it cannot be read. */
    public ArrayList listStorage() {
        // listFiles gives null when the path is not a readable directory.
        File[] files = (dir == null ? new File(".") : dir).listFiles();
        if (files == null)
            return null;
        // Sorting by pathname gives a stable order; subdirectories are skipped, and with a null
        // dir each child is rebuilt from its bare name, so the path reads "A.java" rather than
        // "./A.java".
        Arrays.sort(files);
        ArrayList l = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++)
            if (files[i].isFile())
                l.add(new FileStorage(dir == null ? new File(files[i].getName()) : files[i]));
        return l;
    }

    public long modDate() {
        return (dir == null ? new File(".") : dir).lastModified();
    }

    public String toString() {
        return getPath();
    }
}

/*
 * Wraps a single file as Storage with at most one input and one output stream, each opened on
 * first use: read opens the input, write opens the output and truncates the file. close releases
 * both, and open() restarts reading from the first byte. Directory operations throw or return
 * null.
 */
package oracle.ojc.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import oracle.ojc.interfaces.Storage;

/** A plain file: read after open(), written from the first write() (which truncates it). */
public class FileStorage implements Storage {
    private File file;
    private InputStream in;
    OutputStream out;

    public FileStorage(File f) {
        file = f;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public String getCanonicalPath() {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    public void open() throws IOException {
        // Closing first drops any earlier stream, a pending output stream included, so reading
        // restarts from byte 0.
        close();
        in = new FileInputStream(file);
    }

    /** A file holds no other storage. */
    public Storage open(String n) {
        return null;
    }

    public void close() throws IOException {
        InputStream i = in;
        OutputStream o = out;
        in = null;
        out = null;
        if (i != null)
            i.close();
        if (o != null)
            o.close();
    }

    public byte[] read() throws IOException {
        if (in == null)
            open();
        // Reads whatever remains from the current position; after read(byte[]) this is only the
        // rest of the file.
        return in.readAllBytes();
    }

    public int read(byte[] b) throws IOException {
        if (in == null)
            open();
        // Fills b until it is full or the file ends and returns the count, 0 at the end rather
        // than -1.
        return in.readNBytes(b, 0, b.length);
    }

    public int size() {
        // File.length gives 0 for a missing file.
        return (int)file.length();
    }

    public void write(byte[] b, int o, int l) throws IOException {
        if (out == null)
            out = new FileOutputStream(file);
        out.write(b, o, l);
    }

    public Storage create(String n) throws IOException {
        throw new IOException(file + " is not a directory");
    }

    public Storage createDir(String n) throws IOException {
        throw new IOException(file + " is not a directory");
    }

    /** A file has no entries. */
    public ArrayList listStorage() {
        return null;
    }

    public long modDate() {
        return file.lastModified();
    }

    public void setLastModified(long t) {
        file.setLastModified(t);
    }

    public String toString() {
        return getPath();
    }
}

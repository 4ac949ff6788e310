/*
 * Abstracts a file, directory or archive entry: naming, opening, reading or writing bytes,
 * creating children, listing files and modification time; the implementations here throw
 * IOException for operations their kind cannot do.
 */
package oracle.ojc.interfaces;

public interface Storage {
    String getName();
    String getPath();
    String getCanonicalPath();
    void open() throws java.io.IOException;
    Storage open(String n);
    void close() throws java.io.IOException;
    byte[] read() throws java.io.IOException;
    int read(byte[] b) throws java.io.IOException;
    int size() throws java.io.IOException;
    void write(byte[] b, int o, int l) throws java.io.IOException;
    Storage create(String n) throws java.io.IOException;
    Storage createDir(String n) throws java.io.IOException;
    java.util.ArrayList listStorage();
    long modDate();
}

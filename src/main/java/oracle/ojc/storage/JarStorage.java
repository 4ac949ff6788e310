package oracle.ojc.storage;

import oracle.ojc.interfaces.Storage;

public class JarStorage implements Storage {
    public JarStorage(java.io.File f) { throw new UnsupportedOperationException("gap"); }
    public String getName() { throw new UnsupportedOperationException("gap"); }
    public String getPath() { throw new UnsupportedOperationException("gap"); }
    public String getCanonicalPath() { throw new UnsupportedOperationException("gap"); }
    public void open() { throw new UnsupportedOperationException("gap"); }
    public Storage open(String n) { throw new UnsupportedOperationException("gap"); }
    public void close() { throw new UnsupportedOperationException("gap"); }
    public byte[] read() { throw new UnsupportedOperationException("gap"); }
    public int read(byte[] b) { throw new UnsupportedOperationException("gap"); }
    public int size() { throw new UnsupportedOperationException("gap"); }
    public void write(byte[] b,int o,int l) { throw new UnsupportedOperationException("gap"); }
    public Storage create(String n) { throw new UnsupportedOperationException("gap"); }
    public Storage createDir(String n) { throw new UnsupportedOperationException("gap"); }
    public java.util.ArrayList listStorage() { throw new UnsupportedOperationException("gap"); }
    public long modDate() { throw new UnsupportedOperationException("gap"); }
}

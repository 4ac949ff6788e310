package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class SystemLog implements Log {
    public void print(String s) { throw new UnsupportedOperationException("gap"); }
    public void println(String s) { throw new UnsupportedOperationException("gap"); }
    public void printError(Storage s, int pos, Message m) { throw new UnsupportedOperationException("gap"); }
    public void printWarning(Storage s, int pos, Message m) { throw new UnsupportedOperationException("gap"); }
    public void redirect(String f) { throw new UnsupportedOperationException("gap"); }
    int nerrors() { throw new UnsupportedOperationException("gap"); }
    int nwarnings() { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ClassFileReader {
    static void readClassFile(Parser p, int pos, RawClassSymbol c, boolean prune) { throw new UnsupportedOperationException("gap"); }
}

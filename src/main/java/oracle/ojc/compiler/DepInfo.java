package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class DepInfo {
    static java.util.ArrayList analyzeSources(java.util.ArrayList l, Options o) { throw new UnsupportedOperationException("gap"); }
    static void clear() { throw new UnsupportedOperationException("gap"); }
    static void addClass(RawClassSymbol c, ConstantPool cp, Parser p) { throw new UnsupportedOperationException("gap"); }
    static void addClassDate(RawClassSymbol c, long d) { throw new UnsupportedOperationException("gap"); }
    static void addReference(RawClassSymbol a, RawClassSymbol b) { throw new UnsupportedOperationException("gap"); }
}

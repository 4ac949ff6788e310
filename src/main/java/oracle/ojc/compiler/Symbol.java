package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class Symbol {
    Symbol(byte kind, int pos, Identifier identifier) {
        this.kind = kind;
        this.pos = pos;
        this.identifier = identifier;
    }
    byte kind;
    int pos;
    Identifier identifier;
    Scope scope;
    Symbol nextHashed;
    int symbolFlags;
    String errorName() { throw new UnsupportedOperationException("gap"); }
    String kindName() { throw new UnsupportedOperationException("gap"); }
    boolean isErroneous() { throw new UnsupportedOperationException("gap"); }
    void deprecate() { throw new UnsupportedOperationException("gap"); }
    Annotation getAnnotations() { throw new UnsupportedOperationException("gap"); }
    byte getAnnotationTarget() { throw new UnsupportedOperationException("gap"); }
    static void initializeSymbols() { throw new UnsupportedOperationException("gap"); }
    static void releaseSymbols() { throw new UnsupportedOperationException("gap"); }
    protected void toString(StringBuffer sb) { throw new UnsupportedOperationException("gap"); }
    void checkForAmbigousImport(Parser p, int pos, PackageScope s, short k) { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class Scope {
    byte kind;
    Parser parser;
    Object symbolTable;
    Scope(byte kind, int size, Parser parser) {
        this.kind = kind;
        this.symbolTable = new Symbol[size];
        this.parser = parser;
    }
    Symbol lookupSymbol(Identifier i, boolean b) { throw new UnsupportedOperationException("gap"); }
    Symbol lookupSymbolInScope(Identifier i, boolean b) { throw new UnsupportedOperationException("gap"); }
    Symbol lookupSpecificSymbol(Identifier i, int k, boolean b) { throw new UnsupportedOperationException("gap"); }
    Symbol lookupSpecificSymbolInScope(Identifier i, int k, boolean b) { throw new UnsupportedOperationException("gap"); }
    void enterSymbol(Symbol s) { throw new UnsupportedOperationException("gap"); }
    String errorName() { throw new UnsupportedOperationException("gap"); }
    boolean isSubScopeOf(Scope s) { throw new UnsupportedOperationException("gap"); }
    Scope getOuterScope() { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class StorageScope extends Scope {
    StorageScope(byte kind, int size, Parser parser) {
        super(kind, size, parser);
    }
    ImportSymbol lookupImportSymbol(Identifier i, byte k) { throw new UnsupportedOperationException("gap"); }
    void enterDeclarations(Symbol[] s) { throw new UnsupportedOperationException("gap"); }
    void recordDeclarations(java.util.ArrayList l) { throw new UnsupportedOperationException("gap"); }
    void removeDeclarations(Symbol[] s) { throw new UnsupportedOperationException("gap"); }
}

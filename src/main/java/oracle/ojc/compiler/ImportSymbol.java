package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ImportSymbol extends Symbol {
    Symbol importedSymbol;
    short flags;
    boolean used;
    ImportSymbol(int pos, Symbol s, ImportDescriptor d) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    RawClassSymbol getImportSymbolClass() { throw new UnsupportedOperationException("gap"); }
    Symbol importSymbolHidesOtherImport() { throw new UnsupportedOperationException("gap"); }
}

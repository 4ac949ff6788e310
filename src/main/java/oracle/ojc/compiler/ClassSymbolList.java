package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ClassSymbolList {
    ClassSymbol classSymbol;
    ClassSymbolList next;
    int getPos() { throw new UnsupportedOperationException("gap"); }
}

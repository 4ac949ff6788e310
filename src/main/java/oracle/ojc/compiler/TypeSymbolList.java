package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class TypeSymbolList {
    TypeSymbol typeSymbol;
    TypeSymbolList next;
    TypeSymbolList(TypeSymbol t) { throw new UnsupportedOperationException("gap"); }
}

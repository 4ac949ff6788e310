package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class UnresolvedSymbol extends Symbol {
    Object qualifierList;
    UnresolvedSymbol(int pos, Scope s, Identifier id) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
}

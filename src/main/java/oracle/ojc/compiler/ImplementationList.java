package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ImplementationList {
    ClassSymbol interfaceSymbol;
    ImplementationList next;
    ImplementationList(ClassSymbol c) { throw new UnsupportedOperationException("gap"); }
    ImplementationList() { throw new UnsupportedOperationException("gap"); }
}

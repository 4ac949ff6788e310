package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class CompiledImplementationList extends ImplementationList {
    short index;
    CompiledImplementationList(ClassSymbol c) { super(null); throw new UnsupportedOperationException("gap"); }
}

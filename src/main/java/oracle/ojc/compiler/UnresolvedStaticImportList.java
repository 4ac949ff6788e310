package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class UnresolvedStaticImportList {
    Identifier identifier;
    ImportDescriptor importDesc;
    UnresolvedStaticImportList next;
    UnresolvedClassSymbol unresolvedClass;
}

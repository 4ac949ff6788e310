package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class TypeVariableList {
    TypeVariableSymbol typeVariable;
    TypeVariableList next;
    TypeVariableList(TypeVariableSymbol t) { throw new UnsupportedOperationException("gap"); }
    static TypeVariableList newTypeVariableList(TypeParameterList l) { throw new UnsupportedOperationException("gap"); }
}

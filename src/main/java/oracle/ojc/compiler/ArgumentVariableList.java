package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ArgumentVariableList {
    ArgumentVariableSymbol argSymbol;
    ArgumentVariableList next;
    ArgumentVariableList(ArgumentVariableSymbol s) { throw new UnsupportedOperationException("gap"); }
    boolean identical(ArgumentVariableList l) { throw new UnsupportedOperationException("gap"); }
    boolean isErroneous() { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class MethodScope extends LocalScope {
    MethodSymbol methodSymbol;
    MethodScope() { super(); throw new UnsupportedOperationException("gap"); }
}

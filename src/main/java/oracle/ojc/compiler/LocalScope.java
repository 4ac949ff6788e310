package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class LocalScope extends Scope {
    Scope outerScope;
    LocalScope() { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    LocalScope(byte kind) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
}

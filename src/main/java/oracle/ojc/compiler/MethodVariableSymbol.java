package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class MethodVariableSymbol extends Symbol {
    MethodVariableSymbol(byte kind, int pos, Identifier id) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    TypeSymbol type;
    short varStackIndex;
    short startPC;
    short endPC;
    short flags;
    Annotation annotation;
    int tpos;
    short access;
    char[] getSignature() { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class LocalVariableSymbol extends MethodVariableSymbol {
    LocalVariableSymbol(int pos, MethodSymbol m, Identifier id, TypeSymbol t, int tpos, short access, Annotation a, short index) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    Expression initializer;
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class UnresolvedClassSymbol extends ClassSymbol {
    UnresolvedClassSymbol(int pos, Identifier id) { super(0, null, (byte) 0, (short) 0, null); throw new UnsupportedOperationException("gap"); }
    RawClassSymbol getClassSymbol() { throw new UnsupportedOperationException("gap"); }
    ClassSymbol getSuperClassSymbol() { throw new UnsupportedOperationException("gap"); }
    ImplementationList getImplementationList() { throw new UnsupportedOperationException("gap"); }
    void checkForOutOfPackageInnerClasses(ConstantPool c, RawClassSymbol r) { throw new UnsupportedOperationException("gap"); }
    Scope scope;
    Object qualifierList;
    TypeVariableList typeVariableList;
    void resolveActualTypeParameters(Parser p, int pos, boolean b) { throw new UnsupportedOperationException("gap"); }
}

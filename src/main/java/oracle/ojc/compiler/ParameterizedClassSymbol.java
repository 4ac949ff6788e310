package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ParameterizedClassSymbol extends ClassSymbol {
    RawClassSymbol getClassSymbol() { throw new UnsupportedOperationException("gap"); }
    ClassSymbol getSuperClassSymbol() { throw new UnsupportedOperationException("gap"); }
    ImplementationList getImplementationList() { throw new UnsupportedOperationException("gap"); }
    void checkForOutOfPackageInnerClasses(ConstantPool c, RawClassSymbol r) { throw new UnsupportedOperationException("gap"); }
    RawClassSymbol genericClassSymbol;
    TypeVariableList typeVariableList;
    ParameterizedClassSymbol outerClassSymbol;
    static RawClassSymbol errorClass;
    static ParameterizedClassSymbol getParameterizedClassSymbol(RawClassSymbol r, TypeVariableList l, ParameterizedClassSymbol outer) { throw new UnsupportedOperationException("gap"); }
    void checkActualTypeParameters(Parser p, int pos) { throw new UnsupportedOperationException("gap"); }
    void checkBounds(Parser p, int pos, ParameterizedClassSymbol c) { throw new UnsupportedOperationException("gap"); }
    boolean isErasedType() { throw new UnsupportedOperationException("gap"); }
    ParameterizedClassSymbol() { super(0, null, (byte) 0, (short) 0, null); throw new UnsupportedOperationException("gap"); }
}

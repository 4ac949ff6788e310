package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class FieldSymbol extends Symbol {
    short access;
    short flags;
    TypeSymbol type;
    Expression initializer;
    int index;
    FieldSymbol nextInClass;
    RawClassSymbol definingClass;
    int tpos;
    Annotation annotation;
    FieldSymbol(int pos, RawClassSymbol c, Identifier id, TypeSymbol t, int tpos, short access, Annotation a) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    char[] getSignature() { throw new UnsupportedOperationException("gap"); }
    char[] getFieldSignature() { throw new UnsupportedOperationException("gap"); }
    boolean involvesGenerics() { throw new UnsupportedOperationException("gap"); }
    boolean isSynthetic() { throw new UnsupportedOperationException("gap"); }
    boolean isDeprecated() { throw new UnsupportedOperationException("gap"); }
}

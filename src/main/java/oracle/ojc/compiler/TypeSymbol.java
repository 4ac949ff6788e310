package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class TypeSymbol extends Symbol {
    TypeSymbol(int pos, Identifier id, byte typeKind, short access, Annotation annotation) {
        super((byte) 32, pos, id);
        this.typeKind = typeKind;
        this.access = access;
        this.annotation = annotation;
    }
    byte typeKind;
    byte typeClass;
    short access;
    Annotation annotation;
    TypeSymbol[] arrayTypes;
    static TypeSymbol booleanSymbol;
    static TypeSymbol byteSymbol;
    static TypeSymbol charSymbol;
    static TypeSymbol shortSymbol;
    static TypeSymbol intSymbol;
    static TypeSymbol longSymbol;
    static TypeSymbol floatSymbol;
    static TypeSymbol doubleSymbol;
    static TypeSymbol voidSymbol;
    static TypeSymbol errorSymbol;
    static char[][] classInternalName;
    static char[][] typeKindToSignature;
    static boolean isWider(byte a, byte b) { throw new UnsupportedOperationException("gap"); }
    static boolean isWiderOrSame(byte a, byte b) { throw new UnsupportedOperationException("gap"); }
    static TypeSymbol binaryNumericPromotion(Parser p, TypeSymbol a, TypeSymbol b) { throw new UnsupportedOperationException("gap"); }
    static TypeSymbol unaryNumericPromotion(Parser p, TypeSymbol a) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol resolveType(Parser p,int pos,boolean a,boolean b,boolean c) { throw new UnsupportedOperationException("gap"); }
    boolean equalTo(TypeSymbol t) { throw new UnsupportedOperationException("gap"); }
    boolean equalTo(TypeSymbol t, TypeSymbol ctx) { throw new UnsupportedOperationException("gap"); }
    char[] getSignature() { throw new UnsupportedOperationException("gap"); }
    char[] getGenericSignature() { throw new UnsupportedOperationException("gap"); }
    char[] getInternalName() { throw new UnsupportedOperationException("gap"); }
    boolean isClass() { throw new UnsupportedOperationException("gap"); }
    boolean isArrayType() { throw new UnsupportedOperationException("gap"); }
    boolean isPrimitiveType() { throw new UnsupportedOperationException("gap"); }
    boolean isReferenceType() { throw new UnsupportedOperationException("gap"); }
    boolean isNumericType() { throw new UnsupportedOperationException("gap"); }
    boolean isTypeParameter() { throw new UnsupportedOperationException("gap"); }
    boolean isTypeVariable() { throw new UnsupportedOperationException("gap"); }
    boolean isParameterizedClass() { throw new UnsupportedOperationException("gap"); }
    boolean isRawClass() { throw new UnsupportedOperationException("gap"); }
    boolean isUnresolvedType() { throw new UnsupportedOperationException("gap"); }
    boolean isEnum() { throw new UnsupportedOperationException("gap"); }
    boolean isAnnotation() { throw new UnsupportedOperationException("gap"); }
    boolean isInterface() { throw new UnsupportedOperationException("gap"); }
    boolean isInnerClass() { throw new UnsupportedOperationException("gap"); }
    boolean isStaticInnerClass() { throw new UnsupportedOperationException("gap"); }
    boolean isNonStaticInnerClass() { throw new UnsupportedOperationException("gap"); }
    boolean isLocalInnerClass() { throw new UnsupportedOperationException("gap"); }
    boolean isAnonymousInnerClass() { throw new UnsupportedOperationException("gap"); }
    boolean isGenericType() { throw new UnsupportedOperationException("gap"); }
    boolean isDeprecated() { throw new UnsupportedOperationException("gap"); }
    boolean isSynthetic() { throw new UnsupportedOperationException("gap"); }
    boolean isIntersectionType() { throw new UnsupportedOperationException("gap"); }
    boolean isReifiable() { throw new UnsupportedOperationException("gap"); }
    boolean involvesGenerics() { throw new UnsupportedOperationException("gap"); }
    boolean involvesTypeParameter() { throw new UnsupportedOperationException("gap"); }
    boolean isAccessible(ClassSymbol c) { throw new UnsupportedOperationException("gap"); }
    boolean containsTypeParameterDefinedBy(Symbol s) { throw new UnsupportedOperationException("gap"); }
    boolean containsTypeParameter(TypeParameterSymbol t) { throw new UnsupportedOperationException("gap"); }
    void getTypeParameterSymbol(java.util.ArrayList l) { throw new UnsupportedOperationException("gap"); }
    void changeScope(Scope s) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList l) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol replaceTypeParameters(TypeParameterList l) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol replaceTypeParameters(RawClassSymbol c, TypeParameterList tpl, TypeVariableList tvl, Expression thisArg) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol applyTypeVariables(TypeParameterList tpl, TypeVariableList tvl, boolean b) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol applyTypeVariables(TypeParameterList tpl, TypeVariableList tvl) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol applyTypeVariable(TypeParameterSymbol tp, TypeVariableSymbol tv) { throw new UnsupportedOperationException("gap"); }
    TypeSymbol eraseType() { throw new UnsupportedOperationException("gap"); }
    void checkDeprecated(Parser p, int pos) { throw new UnsupportedOperationException("gap"); }
    void checkUncheckConversion(Parser p, int pos, TypeSymbol t, boolean cast) { throw new UnsupportedOperationException("gap"); }
    static short getAccessStrength(short a) { throw new UnsupportedOperationException("gap"); }
    static String accessToString(short a) { throw new UnsupportedOperationException("gap"); }
}

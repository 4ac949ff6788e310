package oracle.ojc.compiler;

import java.util.ArrayList;

/**
 * A type. typeKind: 0 error, 1 void, 2 boolean, 3 byte, 4 char, 5 short, 6 int, 7 long, 8 float,
 * 9 double, 10 class, 11 array (and the null type). typeClass is derived from it: 1 void,
 * 2 boolean, 4 byte/char/short/int, 8 long, 16 float, 32 double, 64 class, -128 array.
 * The primitive, void and error types are the singletons below; the base methods answer for them.
 */
class TypeSymbol extends Symbol {
    private static final byte[] TYPE_CLASS = { 0, 1, 2, 4, 4, 4, 4, 8, 16, 32, 64, -128 };
    // widening order: byte < char = short < int < long < float < double; no primitive is wider
    // than a reference type
    private static final byte[] RANK = { 0, 0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 7 };
    private static TypeSymbol[] primitives;

    TypeSymbol(int pos, Identifier id, byte typeKind, short access, Annotation annotation) {
        super((byte) 32, pos, id);
        this.typeKind = typeKind;
        this.typeClass = TYPE_CLASS[typeKind];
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
    static char[][] classInternalName = chars(null, "java/lang/Void", "java/lang/Boolean", "java/lang/Byte",
        "java/lang/Character", "java/lang/Short", "java/lang/Integer", "java/lang/Long", "java/lang/Float",
        "java/lang/Double");
    static char[][] typeKindToSignature = chars("", "V", "Z", "B", "C", "S", "I", "J", "F", "D",
        "Ljava/lang/Object;", "Ljava/lang/Object;");

    private static char[][] chars(String... s) {
        char[][] c = new char[s.length][];
        for (int i = s.length; --i >= 0; )
            if (s[i] != null)
                c[i] = s[i].toCharArray();
        return c;
    }

    static void initializeTypes() {
        String[] names = { "<error>", "void", "boolean", "byte", "char", "short", "int", "long", "float", "double" };
        primitives = new TypeSymbol[10];
        for (byte k = 0; k < 10; k++)
            primitives[k] = new TypeSymbol(0, Identifier.getIdentifier(names[k]), k, (short) 1, null);
        errorSymbol = primitives[0];
        voidSymbol = primitives[1];
        booleanSymbol = primitives[2];
        byteSymbol = primitives[3];
        charSymbol = primitives[4];
        shortSymbol = primitives[5];
        intSymbol = primitives[6];
        longSymbol = primitives[7];
        floatSymbol = primitives[8];
        doubleSymbol = primitives[9];
        ReferenceTypeSymbol.nullTypeSymbol = new ReferenceTypeSymbol(0, Identifier.getIdentifier("null"), (byte) 11, (short) 1, null) {};
    }

    static boolean isWider(byte a, byte b) {
        return RANK[a] > RANK[b];
    }

    static boolean isWiderOrSame(byte a, byte b) {
        return RANK[a] >= RANK[b];
    }

    /** From source 1.5 on a wrapper type stands for its primitive type. */
    private static TypeSymbol unbox(Parser parser, TypeSymbol t) {
        if (t.isReferenceType() && parser.options.sourceJDKVersion >= Options.JDK_1_5_0) {
            TypeSymbol primitive = BoxingExpression.getPrimitiveType(parser, t);
            if (primitive != null)
                return primitive;
        }
        return t;
    }

    /** The error type when either operand is not numeric. */
    static TypeSymbol binaryNumericPromotion(Parser parser, TypeSymbol a, TypeSymbol b) {
        a = unbox(parser, a);
        b = unbox(parser, b);
        if (!a.isNumericType() || !b.isNumericType())
            return errorSymbol;
        return primitives[Math.max(Math.max(a.typeKind, b.typeKind), 6)];
    }

    static TypeSymbol unaryNumericPromotion(Parser parser, TypeSymbol a) {
        a = unbox(parser, a);
        return a.isNumericType() ? primitives[Math.max(a.typeKind, 6)] : errorSymbol;
    }

    boolean isErroneous() {
        return typeKind == 0;
    }

    TypeSymbol resolveType(Parser parser, int pos, boolean a, boolean b, boolean suspendErrors) {
        return this;
    }

    boolean equalTo(TypeSymbol t) {
        return equalTo(t, null);
    }

    /**
     * typeVariableContext: null from the callers, passed on unchanged to the comparisons of
     * nested types.
     */
    boolean equalTo(TypeSymbol t, TypeSymbol typeVariableContext) {
        return this == t;
    }

    char[] getSignature() {
        return typeKindToSignature[typeKind];
    }

    char[] getGenericSignature() {
        return getSignature();
    }

    /** The descriptor, without 'L' and ';' for a class: "[I" for int[]. */
    char[] getInternalName() {
        char[] s = getSignature();
        if (s.length == 0 || s[0] != 'L')
            return s;
        char[] name = new char[s.length - 2];
        System.arraycopy(s, 1, name, 0, name.length);
        return name;
    }

    boolean isClass() { return false; }
    boolean isArrayType() { return false; }
    // the error type too: callers test isErroneous inside, to report nothing more
    boolean isPrimitiveType() { return typeKind <= 9; }
    boolean isReferenceType() { return (typeClass & ~0x3f) != 0; }
    boolean isNumericType() { return typeKind >= 3 && typeKind <= 9; }
    boolean isTypeParameter() { return false; }
    boolean isTypeVariable() { return false; }
    boolean isParameterizedClass() { return false; }
    boolean isRawClass() { return false; }
    boolean isUnresolvedType() { return false; }
    boolean isEnum() { return false; }
    boolean isAnnotation() { return false; }
    boolean isInterface() { return false; }
    boolean isInnerClass() { return false; }
    boolean isStaticInnerClass() { return false; }
    boolean isNonStaticInnerClass() { return false; }
    boolean isLocalInnerClass() { return false; }
    boolean isAnonymousInnerClass() { return false; }
    boolean isGenericType() { return false; }
    boolean isDeprecated() { return false; }
    boolean isSynthetic() { return false; }
    boolean isIntersectionType() { return false; }
    boolean isReifiable() { return true; }
    boolean involvesGenerics() { return false; }
    boolean involvesTypeParameter() { return false; }
    boolean isAccessible(ClassSymbol c) { return true; }
    boolean containsTypeParameterDefinedBy(Symbol s) { return false; }
    boolean containsTypeParameter(TypeParameterSymbol t) { return false; }

    /** Collects the type parameters this type mentions; a primitive mentions none. */
    void getTypeParameterSymbol(ArrayList list) {
    }

    /** Moves the unresolved names of this type to another scope; a primitive has none. */
    void changeScope(Scope scope) {
    }

    TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList typeParameters) {
        return this;
    }

    TypeSymbol replaceTypeParameters(TypeParameterList typeParameters) {
        return this;
    }

    /**
     * Substitutes typeVariables for typeParameters (of a class: then also, for the parameters of
     * currentClass's other supertypes, the arguments currentClass gives them); without type
     * arguments (a raw receiver or no inference) each parameter of the list is replaced by its
     * bound.
     */
    TypeSymbol replaceTypeParameters(RawClassSymbol currentClass, TypeParameterList typeParameters,
                                     TypeVariableList typeVariables, Expression thisArgument) {
        if (typeParameters == null && currentClass == null)
            return this;
        // no list: only the views currentClass has of its supertypes (a method of Comparable<T>
        // seen through interface I extends Comparable<I>)
        if (typeParameters == null || typeVariables != null && typeParameters.typeParameter.definingSymbol instanceof RawClassSymbol) {
            TypeSymbol t = typeParameters == null ? this : applyTypeVariables(typeParameters, typeVariables, true);
            ArrayList list = new ArrayList();
            t.getTypeParameterSymbol(list);
            ParameterizedClassSymbol c = null;
            for (int i = 0; i < list.size(); i++) {
                Symbol s = ((TypeParameterSymbol) list.get(i)).definingSymbol;
                if (!(s instanceof RawClassSymbol) || s == currentClass || currentClass == null)
                    continue;
                if (c == null)
                    c = ParameterizedClassSymbol.getParameterizedClassSymbol(currentClass,
                        TypeVariableList.newTypeVariableList(currentClass.cd.getTypeParameterList()), null);
                ParameterizedClassSymbol view = MemberExpression.getParameterizedSuperType(c, (RawClassSymbol) s);
                if (view != null && view.typeVariableList != null)
                    t = t.applyTypeVariables(view.genericClassSymbol.cd.getTypeParameterList(), view.typeVariableList, true);
            }
            return t;
        }
        if (typeVariables == null) {
            TypeVariableList last = null;
            for (TypeParameterList l = typeParameters; l != null; l = l.next) {
                TypeVariableList any = new TypeVariableList(new TypeVariableSymbol(0, TypeVariableSymbol.TVK_ANY, null));
                if (last == null)
                    typeVariables = any;
                else
                    last.next = any;
                last = any;
            }
        }
        return applyTypeVariables(typeParameters, typeVariables, true);
    }

    /** useBounds: a parameter whose argument is a bare ? becomes its bound instead of null. */
    TypeSymbol applyTypeVariables(TypeParameterList typeParameters, TypeVariableList typeVariables, boolean useBounds) {
        return this;
    }

    TypeSymbol applyTypeVariables(TypeParameterList typeParameters, TypeVariableList typeVariables) {
        return applyTypeVariables(typeParameters, typeVariables, true);
    }

    TypeSymbol applyTypeVariable(TypeParameterSymbol typeParameter, TypeVariableSymbol typeVariable) {
        return applyTypeVariables(new TypeParameterList(typeParameter), new TypeVariableList(typeVariable), true);
    }

    TypeSymbol eraseType() {
        return this;
    }

    /** Primitive types are never deprecated. */
    void checkDeprecated(Parser parser, int pos) {
    }

    /**
     * Warns when a value of type t is converted to this type without a check at run time: a raw
     * generic type to a parameterized one, or a cast to a type that is not reifiable.
     */
    void checkUncheckConversion(Parser parser, int pos, TypeSymbol t, boolean cast) {
        TypeSymbol to = this, from = t;
        if (to.isArrayType() && from.isArrayType() && ((ArraySymbol) to).dimension == ((ArraySymbol) from).dimension) {
            to = ((ArraySymbol) to).baseType;
            from = ((ArraySymbol) from).baseType;
        }
        if (parser.options.sourceJDKVersion < Options.JDK_1_5_0 || to.isErroneous() || from.isErroneous() || to.isReifiable() || to.isRawClass())
            return;
        boolean unchecked = from.isGenericType() && (from.isRawClass() || from.isParameterizedClass() && ((ParameterizedClassSymbol) from).typeVariableList == null);
        if (cast && to.isTypeParameter()) {
            // checked only from the parameter itself or a parameter bounded by it
            unchecked = true;
            for (TypeSymbol b = from; b.isTypeParameter(); b = ((TypeParameterSymbol) b).bound)
                unchecked &= b != to;
        } else if (cast && !unchecked)
            unchecked = !from.isReferenceType() || !((ReferenceTypeSymbol) from).isAssignmentCompatible(parser, (ReferenceTypeSymbol) to)
                && !argumentsFollow(from, to);
        if (unchecked)
            parser.warning(null, Message.warningUncheckedConversion, pos,
                           Message.fromString + " " + t.toString() + " " + Message.toString + " " + toString());
    }

    /** A call through a raw type of a method whose arguments mention its class's type parameters. */
    static void checkUncheckedCall(Parser parser, int pos, ParameterizedClassSymbol c, MethodSymbol m) {
        if (c == null || !c.isErasedType() || (m.access & 8) != 0)
            return;
        for (ArgumentVariableList l = m.argumentList; l != null; l = l.next)
            if (l.argSymbol.type.containsTypeParameterDefinedBy(m.definingClass)) {
                parser.warning(null, Message.warningUncheckedConversion, pos, "in the call to " + m.errorName()
                               + " as a member of the raw type " + c.toString());
                return;
            }
    }

    /** A downcast whose type arguments all follow from those of the type cast from. */
    private static boolean argumentsFollow(TypeSymbol from, TypeSymbol to) {
        if (!from.isParameterizedClass() || !to.isParameterizedClass())
            return false;
        RawClassSymbol g = ((ClassSymbol) to).getClassSymbol(), f = ((ClassSymbol) from).getClassSymbol();
        if (MemberExpression.getParameterizedSuperType((ClassSymbol) to, f) != from)
            return false;
        TypeParameterList l = g.cd.getTypeParameterList();
        ParameterizedClassSymbol own = MemberExpression.getParameterizedSuperType(
            ParameterizedClassSymbol.getParameterizedClassSymbol(g, TypeVariableList.newTypeVariableList(l), null), f);
        for (; l != null; l = l.next)
            if (!own.containsTypeParameter(l.typeParameter))
                return false;
        return true;
    }

    /** Higher is stronger: private 0, package 1, protected 2, public 3. */
    static short getAccessStrength(short access) {
        switch (access & 7) {
            case 1: return 3;
            case 4: return 2;
            case 2: return 0;
            default: return 1;
        }
    }

    static String accessToString(short access) {
        switch (access & 7) {
            case 1: return "public";
            case 2: return "private";
            case 4: return "protected";
            default: return "package";
        }
    }
}

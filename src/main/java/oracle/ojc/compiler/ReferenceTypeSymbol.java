package oracle.ojc.compiler;

/**
 * Class, interface, type parameter, array and null types. The conversion tests read "a value of
 * this type to type t".
 */
abstract class ReferenceTypeSymbol extends TypeSymbol {
    ReferenceTypeSymbol(int pos, Identifier id, byte typeKind, short access, Annotation annotation) {
        super(pos, id, typeKind, access, annotation);
    }
    static ReferenceTypeSymbol nullTypeSymbol;

    /** A wildcard stands for its upper bound, java.lang.Object when it has none. */
    private static ReferenceTypeSymbol upperBound(Parser parser, ReferenceTypeSymbol t) {
        if (!t.isTypeVariable())
            return t;
        TypeVariableSymbol v = (TypeVariableSymbol) t;
        return v.refSymbol == null || v.typeVariableKind == TypeVariableSymbol.TVK_LOWERBOUND ?
            parser.javaLangObjectPcs : (ReferenceTypeSymbol) v.refSymbol;
    }

    /** The component type of an array: int[][] gives int[]. */
    private static TypeSymbol component(TypeSymbol array) {
        ArraySymbol a = (ArraySymbol) array;
        return ArraySymbol.getArrayType(a.baseType, a.dimension - 1);
    }

    /** Widening reference conversion (JLS 5.1.5), raw to parameterized types included. */
    boolean isAssignmentCompatible(Parser parser, ReferenceTypeSymbol t) {
        ReferenceTypeSymbol s = upperBound(parser, this);
        t = upperBound(parser, t);
        if (s == t || s == nullTypeSymbol || s.isErroneous() || t.isErroneous())
            return true;
        if (t == nullTypeSymbol)
            return false;
        if (t.isTypeParameter()) {
            // itself, a type parameter bounded by it, or its bound: EnhancedForStatement tests an
            // element type T, replaced by T's bound, against a variable of type T
            if (s == ((TypeParameterSymbol) t).bound)
                return true;
            for (TypeSymbol b = s; b.isTypeParameter(); b = ((TypeParameterSymbol) b).bound)
                if (b == t)
                    return true;
            return false;
        }
        if (s.isTypeParameter() || s.isIntersectionType()) {
            ClassSymbol c = (ClassSymbol) s;
            if (c.getSuperClassSymbol().isAssignmentCompatible(parser, t))
                return true;
            ClassSymbolList bounds = s.isTypeParameter() ? ((TypeParameterSymbol) s).interfaceBounds : null;
            for (; bounds != null; bounds = bounds.next)
                if (bounds.classSymbol.isAssignmentCompatible(parser, t))
                    return true;
            for (ImplementationList l = s.isIntersectionType() ? c.getImplementationList() : null; l != null; l = l.next)
                if (l.interfaceSymbol.isAssignmentCompatible(parser, t))
                    return true;
            return false;
        }
        if (t.isArrayType()) {
            if (!s.isArrayType())
                return false;
            TypeSymbol from = component(s), to = component(t);
            if (from.isPrimitiveType() || to.isPrimitiveType())
                return from == to;
            return ((ReferenceTypeSymbol) from).isAssignmentCompatible(parser, (ReferenceTypeSymbol) to);
        }
        ClassSymbol c = (ClassSymbol) t;
        if (c.isIntersectionType())
            return s.isAssignmentCompatible(parser, c.getSuperClassSymbol()) && implementsAll(parser, s, c.getImplementationList());
        RawClassSymbol target = c.getClassSymbol();
        if (target == parser.javaLangObjectSymbol)
            return true;
        if (s.isArrayType())
            return target == parser.javaLangCloneableSymbol || target == parser.javaIoSerializableSymbol;
        ClassSymbol from = (ClassSymbol) s;
        if (from.equalTo(c))
            return true;
        return c.isInterface() ? from.implementsInterface(c) : c.isSuperclass(from);
    }

    private static boolean implementsAll(Parser parser, ReferenceTypeSymbol s, ImplementationList l) {
        for (; l != null; l = l.next)
            if (!s.isAssignmentCompatible(parser, l.interfaceSymbol))
                return false;
        return true;
    }

    /** Casting conversion (JLS 5.5), with generic types compared by their erasure. */
    boolean isCastCompatible(Parser parser, ReferenceTypeSymbol t) {
        // a class left unresolved (not found, errors suspended) converts to nothing
        if (t instanceof UnresolvedClassSymbol)
            return false;
        ReferenceTypeSymbol s = upperBound(parser, this);
        t = upperBound(parser, t);
        if (s.isAssignmentCompatible(parser, t) || t.isAssignmentCompatible(parser, s))
            return true;
        if (s == nullTypeSymbol || t == nullTypeSymbol)
            return false;
        if (s.isTypeParameter() || s.isIntersectionType())
            return ((ClassSymbol) s).getSuperClassSymbol().isCastCompatible(parser, t);
        if (t.isTypeParameter() || t.isIntersectionType())
            return s.isCastCompatible(parser, ((ClassSymbol) t).getSuperClassSymbol());
        if (s.isArrayType() || t.isArrayType()) {
            if (!s.isArrayType() || !t.isArrayType())
                return false;
            TypeSymbol from = component(s), to = component(t);
            if (from.isPrimitiveType() || to.isPrimitiveType())
                return from == to;
            return ((ReferenceTypeSymbol) from).isCastCompatible(parser, (ReferenceTypeSymbol) to);
        }
        RawClassSymbol a = ((ClassSymbol) s).getClassSymbol(), b = ((ClassSymbol) t).getClassSymbol();
        if (a.isInterface() && b.isInterface())
            return true;
        if (a.isInterface())
            return (b.access & 0x10) == 0 || b.implementsInterface(a);
        if (b.isInterface())
            return (a.access & 0x10) == 0 || a.implementsInterface(b);
        return a == b || a.isSuperclass(b) || b.isSuperclass(a);
    }

    /**
     * A method returning t may override one returning this type (JLS 8.4.8.3): t is a subtype of
     * this type or of its erasure.
     */
    boolean isReturnSubstitutable(Parser parser, ReferenceTypeSymbol t) {
        return t.isAssignmentCompatible(parser, this)
            || ((ReferenceTypeSymbol) t.eraseType()).isAssignmentCompatible(parser, (ReferenceTypeSymbol) eraseType());
    }
}

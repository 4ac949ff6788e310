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
        if (!from.equalTo(c) && !(c.isInterface() ? from.implementsInterface(c) : c.isSuperclass(from)))
            return false;
        // equalTo lets a class or a parameter stand for a type parameter: the arguments of the
        // supertype of from that is c's class must be contained in c's (JLS 4.10.2)
        TypeVariableList l = c.isParameterizedClass() ? ((ParameterizedClassSymbol) c).typeVariableList : null, m = null;
        ParameterizedClassSymbol view = l == null ? null : MemberExpression.getParameterizedSuperType(from, target);
        if (view != null)
            m = view.typeVariableList;
        for (; l != null && m != null; l = l.next, m = m.next)
            if (!contains(parser, l.typeVariable, m.typeVariable))
                return false;
        return true;
    }

    /** Type argument containment: t contains s. */
    private static boolean contains(Parser parser, TypeVariableSymbol t, TypeVariableSymbol s) {
        byte k = t.typeVariableKind, j = s.typeVariableKind;
        if (k == TypeVariableSymbol.TVK_ANY)
            return true;
        if (k == TypeVariableSymbol.TVK_VARIABLE)
            return j == k && same(parser, t.refSymbol, s.refSymbol);
        if (j == TypeVariableSymbol.TVK_ANY || j != TypeVariableSymbol.TVK_VARIABLE && j != k)
            return unbounded(parser, t);
        ReferenceTypeSymbol a = (ReferenceTypeSymbol) t.refSymbol, b = (ReferenceTypeSymbol) s.refSymbol;
        return k == TypeVariableSymbol.TVK_UPPERBOUND ? b.isAssignmentCompatible(parser, a) : a.isAssignmentCompatible(parser, b);
    }

    /** Same type, a type parameter being only itself; raw uses and outer classes as equalTo has them. */
    private static boolean same(Parser parser, TypeSymbol a, TypeSymbol b) {
        if (a == b)
            return true;
        if (a.isTypeParameter() || b.isTypeParameter())
            return false;
        if (a.isArrayType() && b.isArrayType())
            return same(parser, component(a), component(b));
        if (!a.isParameterizedClass() || !b.isParameterizedClass() || !a.equalTo(b))
            return a.equalTo(b);
        TypeVariableList l = ((ParameterizedClassSymbol) a).typeVariableList, m = ((ParameterizedClassSymbol) b).typeVariableList;
        for (; l != null && m != null; l = l.next, m = m.next)
            if (unbounded(parser, l.typeVariable) != unbounded(parser, m.typeVariable) || !unbounded(parser, l.typeVariable)
                && (l.typeVariable.typeVariableKind != m.typeVariable.typeVariableKind
                || l.typeVariable.refSymbol != null && !same(parser, l.typeVariable.refSymbol, m.typeVariable.refSymbol)))
                return false;
        return true;
    }

    /** ? or ? extends Object. */
    private static boolean unbounded(Parser parser, TypeVariableSymbol v) {
        return v.typeVariableKind == TypeVariableSymbol.TVK_ANY || v.typeVariableKind == TypeVariableSymbol.TVK_UPPERBOUND
            && v.refSymbol.isClass() && !v.refSymbol.isTypeParameter() && ((ClassSymbol) v.refSymbol).getClassSymbol() == parser.javaLangObjectSymbol;
    }

    /** A subtype of t: as isAssignmentCompatible, but a type parameter's bound is not below it. */
    boolean isSubtype(Parser parser, ReferenceTypeSymbol t) {
        if (!t.isTypeParameter())
            return isAssignmentCompatible(parser, t);
        for (TypeSymbol s = this; s.isTypeParameter(); s = ((TypeParameterSymbol) s).bound)
            if (s == t)
                return true;
        return this == nullTypeSymbol;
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
     * this type or, when t is raw, of its erasure.
     */
    boolean isReturnSubstitutable(Parser parser, ReferenceTypeSymbol t) {
        return t.isAssignmentCompatible(parser, this)
            || !t.involvesGenerics() && ((ReferenceTypeSymbol) t.eraseType()).isAssignmentCompatible(parser, (ReferenceTypeSymbol) eraseType());
    }
}

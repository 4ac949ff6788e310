/*
 * Represents a use of a class, either generic with type arguments or plain. Uses are interned in a
 * static table per generic class, outer use and argument kinds and types, so equal uses can be
 * compared by identity. Member questions are answered by the generic class. Supertypes are mapped
 * through substitute and outerView, which apply this use's arguments and those of enclosing uses.
 * resolveType completes the generic class, resolves the arguments and the outer use, and returns
 * the canonical instance. equalTo compares uses argument by argument, or compares a use against a
 * type parameter's bounds, with a shared stack of pairs under comparison to stop recursive bounds.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A use of a class: the generic class with its type arguments, or with none (typeVariableList
 * null) for a plain or raw use. Instances are canonical, see getParameterizedClassSymbol.
 */
class ParameterizedClassSymbol extends ClassSymbol {
    RawClassSymbol genericClassSymbol;
    TypeVariableList typeVariableList;
    ParameterizedClassSymbol outerClassSymbol;
    static RawClassSymbol errorClass;
    /** RawClassSymbol -> its ParameterizedClassSymbols, chained through nextVariant. */
    static Hashtable table;
    private ParameterizedClassSymbol nextVariant;
    /**
     * resolving guards against re-entry when an argument or the outer use leads back to this use
     * while it is being resolved. Once resolved is set, later calls return at once.
     */
    private boolean resolving, resolved;

    private ParameterizedClassSymbol(RawClassSymbol r, TypeVariableList l, ParameterizedClassSymbol outer) {
        super(r.pos, r.identifier, (byte) 10, r.access, null);
        genericClassSymbol = r;
        typeVariableList = l;
        outerClassSymbol = outer;
    }

    /** The one instance for r with arguments of the same kinds and the same argument types. */
    static ParameterizedClassSymbol getParameterizedClassSymbol(RawClassSymbol r, TypeVariableList l, ParameterizedClassSymbol outer) {
        // The table is static, so every Parser in the process shares the canonical instances.
        if (table == null)
            table = new Hashtable();
        // A variant matches on the identical outer use and equal argument lists. A found variant
        // takes r's current access, which may have changed since the variant was made.
        ParameterizedClassSymbol first = (ParameterizedClassSymbol) table.get(r), p;
        for (p = first; p != null; p = p.nextVariant)
            if (p.outerClassSymbol == outer && sameArguments(p.typeVariableList, l)) {
                p.access = r.access;
                return p;
            }
        // A new variant is put at the front of r's chain, and the table entry is replaced by it.
        p = new ParameterizedClassSymbol(r, l, outer);
        p.nextVariant = first;
        table.put(r, p);
        return p;
    }

    private static boolean sameArguments(TypeVariableList a, TypeVariableList b) {
        // Walks both lists in step. Identical nodes match; other nodes must have the same kind and
        // the same referenced type object. The final a == b holds only when both lists end
        // together, so lists of different lengths differ and two nulls are the same.
        for (; a != null && b != null; a = a.next, b = b.next)
            if (a != b && (a.typeVariable.typeVariableKind != b.typeVariable.typeVariableKind
                           || a.typeVariable.refSymbol != b.typeVariable.refSymbol))
                return false;
        return a == b;
    }

    RawClassSymbol getClassSymbol() {
        return genericClassSymbol;
    }

    /** The raw use, a class type as every resolved one (a member of a raw receiver has it). */
    TypeSymbol eraseType() {
        return getParameterizedClassSymbol(genericClassSymbol, null, null);
    }

    /** The type this use gives to t, a type written in the generic class (or in its outer ones). */
    private TypeSymbol substitute(TypeSymbol t) {
        // An unresolved type is left unchanged. For a raw use of a generic class, which has
        // parameters but no arguments, t becomes the raw use of its class, so the members of a raw
        // type are seen erased. Otherwise the class's parameters are replaced by this use's
        // arguments, and then the outer uses' arguments are applied.
        TypeParameterList parameters = genericClassSymbol.cd.getTypeParameterList();
        if (t instanceof UnresolvedClassSymbol)
            return t;
        if (parameters != null && typeVariableList == null)
            return getParameterizedClassSymbol(((ClassSymbol) t).getClassSymbol(), null, null);
        if (parameters != null)
            t = t.applyTypeVariables(parameters, typeVariableList);
        return outerView(this, t);
    }

    ClassSymbol getSuperClassSymbol() {
        // For a class G<T> extends S<T>, the use G<String> gets the superclass S<String>.
        ClassSymbol s = genericClassSymbol.getSuperClassSymbol();
        return s == null ? null : (ClassSymbol) substitute(s);
    }

    ImplementationList getImplementationList() {
        ImplementationList list = genericClassSymbol.getImplementationList(), first = null, last = null;
        // Without type parameters or an outer use, the generic class's list is returned unchanged.
        // Otherwise a new list is built in the same order, with each interface substituted.
        if (genericClassSymbol.cd.getTypeParameterList() == null && outerClassSymbol == null)
            return list;
        for (; list != null; list = list.next) {
            ImplementationList l = new ImplementationList((ClassSymbol) substitute(list.interfaceSymbol));
            if (last == null)
                first = l;
            else
                last.next = l;
            last = l;
        }
        return first;
    }

    /**
     * t, the type of a member of definingClass, as seen through receiver (a use of definingClass or
     * of a subclass): with the type arguments of the uses of the classes enclosing definingClass.
     */
    static TypeSymbol applyOuterTypeArguments(TypeSymbol t, TypeSymbol receiver, RawClassSymbol definingClass) {
        // Returns t unchanged when the receiver is not a class or when
        // containsTypeParameterDefinedBy(null) finds nothing in t.
        if (!receiver.isClass() || !t.containsTypeParameterDefinedBy(null))
            return t;
        // The receiver's view of definingClass is found among its supertypes. That view's own
        // arguments are skipped, and the arguments of each enclosing use that has them are
        // applied, going outward.
        ParameterizedClassSymbol p = MemberExpression.getParameterizedSuperType((ClassSymbol) receiver, definingClass);
        for (p = p == null ? null : p.outerClassSymbol; p != null; p = p.outerClassSymbol)
            if (p.typeVariableList != null)
                t = t.applyTypeVariables(p.genericClassSymbol.cd.getTypeParameterList(), p.typeVariableList);
        return t;
    }

    /** Type parameters are left to the class or method that declares them. */
    void checkForOutOfPackageInnerClasses(ConstantPool constantPool, RawClassSymbol currentType) {
        // An array argument is checked by its element type. Type parameters are skipped, whether
        // they appear plain or as array elements.
        for (TypeVariableList l = typeVariableList; l != null; l = l.next) {
            TypeSymbol t = l.typeVariable.refSymbol;
            if (t != null && t.isArrayType())
                t = ((ArraySymbol) t).baseType;
            if (t != null && !t.isTypeParameter())
                l.typeVariable.checkForOutOfPackageInnerClasses(constantPool, currentType);
        }
        if (outerClassSymbol != null)
            outerClassSymbol.checkForOutOfPackageInnerClasses(constantPool, currentType);
    }

    /** A raw use of a generic class, whose members are seen erased. */
    boolean isErasedType() {
        // True only for a use without arguments of a class that is generic. A plain use of a
        // non-generic class is not erased.
        return typeVariableList == null && genericClassSymbol.isGenericType();
    }

    /** Loads the generic class and its supertypes and resolves the type arguments. */
    TypeSymbol resolveType(Parser parser, int pos, boolean a, boolean b, boolean suspendErrors) {
        // The generic class is completed on every call, including a re-entrant one, before the
        // early return below.
        UnresolvedClassSymbol.complete(parser, pos, genericClassSymbol, suspendErrors);
        if (resolved || resolving)
            return this;
        resolving = true;
        try {
            for (TypeVariableList l = typeVariableList; l != null; l = l.next)
                l.typeVariable.resolveType(parser, pos, a, b, suspendErrors);
            if (outerClassSymbol != null)
                outerClassSymbol.resolveType(parser, pos, a, b, suspendErrors);
            resolved = true;
        }
        finally {
            resolving = false;
        }
        // Resolving the arguments may have changed what they refer to, so the canonical instance
        // is looked up again. The result may be an instance other than this.
        return getParameterizedClassSymbol(genericClassSymbol, typeVariableList, outerClassSymbol);
    }

    /**
     * Each type argument must lie within the bounds of its type parameter; wildcards are not
     * checked.
     */
    void checkActualTypeParameters(Parser parser, int pos) {
        // A raw use has nothing to check. Only explicit arguments (TVK_VARIABLE) are checked
        // against their bounds.
        if (typeVariableList == null)
            return;
        TypeParameterList parameters = genericClassSymbol.cd.getTypeParameterList(), p = parameters;
        TypeVariableList l = typeVariableList;
        for (; p != null && l != null; p = p.next, l = l.next)
            if (l.typeVariable.typeVariableKind == TypeVariableSymbol.TVK_VARIABLE)
                p.typeParameter.checkBounds(parser, pos, l.typeVariable.refSymbol, parameters, typeVariableList);
        // A list left over on either side means the argument count differs from the parameter
        // count, for example two arguments for a class with one parameter.
        if (p != null || l != null)
            parser.error(Message.errorTypeParameterOutOfBounds, pos, isErroneous(), toString());
    }

    /**
     * c's view of this generic class must have type arguments contained in ours.
     */
    void checkBounds(Parser parser, int pos, ParameterizedClassSymbol c) {
        ClassSymbol view = c;
        // The search first climbs c's superclass chain and then looks among its interfaces for the
        // view whose class is this generic class.
        while (view != null && view.getClassSymbol() != genericClassSymbol)
            view = view.getSuperClassSymbol();
        if (view == null)
            view = c.getInterface(genericClassSymbol);
        // Without such a view, or with a raw view, c is out of bounds.
        if (view == null || !view.isParameterizedClass()) {
            parser.error(Message.errorTypeParameterOutOfBounds, pos, c.isErroneous(), c.toString());
            return;
        }
        TypeVariableList l = ((ParameterizedClassSymbol) view).typeVariableList, m = typeVariableList;
        // Arguments are compared pairwise with equalTo. The first mismatch is reported once and
        // ends the check.
        for (; l != null && m != null; l = l.next, m = m.next)
            if (!l.typeVariable.equalTo(m.typeVariable)) {
                parser.error(Message.errorTypeParameterOutOfBounds, pos, c.isErroneous(), c.toString());
                return;
            }
    }

    /**
     * Compared with a type parameter, a class is equal to it when it lies within all its bounds.
     * Bounds may mention the parameter itself (E extends Enum<E>), so a comparison met again while
     * it is under way is taken as true.
     */
    boolean equalTo(TypeSymbol t, TypeSymbol typeVariableContext) {
        if (t == this)
            return true;
        TypeVariableList l = typeVariableList, m = null;
        // When t is a class, it is unequal if it is another class, a type variable or an
        // intersection. A plain use on either side, or a raw t, is equal without comparing
        // arguments.
        if (!t.isTypeParameter()) {
            if (!t.isClass() || t.isTypeVariable() || t.isIntersectionType() || ((ClassSymbol) t).getClassSymbol() != genericClassSymbol)
                return false;
            if (!t.isParameterizedClass() || l == null || (m = ((ParameterizedClassSymbol) t).typeVariableList) == null)
                return true;
        }
        // A pair already on the stack means the comparison came back to itself through a bound
        // such as E extends Enum<E>. The pair is taken as equal to end the recursion.
        for (int i = 0; i < comparing.size(); i += 2)
            if (comparing.get(i) == this && comparing.get(i + 1) == t)
                return true;
        comparing.add(this);
        comparing.add(t);
        try {
            // m is still null only when t is a type parameter. This use must then lie within its
            // class bound and within every interface bound.
            if (m == null) {
                TypeParameterSymbol p = (TypeParameterSymbol) t;
                if (!within(p.bound, typeVariableContext))
                    return false;
                for (ClassSymbolList b = p.interfaceBounds; b != null; b = b.next)
                    if (!within(b.classSymbol, typeVariableContext))
                        return false;
                return true;
            }
            // Otherwise the arguments are compared in step, and l == m holds only when both lists
            // end together.
            for (; l != null && m != null; l = l.next, m = m.next)
                if (!l.typeVariable.equalTo(m.typeVariable, typeVariableContext))
                    return false;
            return l == m;
        }
        finally {
            // The pair is popped in finally, so an early return or an exception leaves the stack
            // as it was.
            comparing.remove(comparing.size() - 1);
            comparing.remove(comparing.size() - 1);
        }
    }

    /** Pairs (this, t) of the comparisons under way. */
    private static final ArrayList comparing = new ArrayList();

    private boolean within(ClassSymbol bound, TypeSymbol context) {
        // A use lies within a bound when it equals the bound, is a subclass of it, or implements
        // it, each judged in the given context.
        return equalTo(bound, context) || bound.isSuperclass(this, context) || implementsInterface(bound, context);
    }

    protected void toString(StringBuffer sb) {
        // A member type of a generic outer use is printed through that use, as
        // Outer<String>.Inner. Otherwise the generic class prints its own name.
        if (outerClassSymbol != null && outerClassSymbol.typeVariableList != null) {
            outerClassSymbol.toString(sb);
            sb.append('.').append(identifier.name);
        }
        else
            genericClassSymbol.toString(sb);
        if (typeVariableList != null) {
            sb.append('<');
            for (TypeVariableList l = typeVariableList; l != null; l = l.next) {
                l.typeVariable.toString(sb);
                if (l.next != null)
                    sb.append(", ");
            }
            sb.append('>');
        }
    }

    String errorName() {
        // A plain use is named as its class would be. Other uses give the kind and the full text,
        // or an empty string when the use is erroneous.
        if (typeVariableList == null && outerClassSymbol == null)
            return genericClassSymbol.errorName();
        return isErroneous() ? "" : kindName() + " " + toString();
    }

    String kindName() { return genericClassSymbol.kindName(); }
    char[] getSignature() { return genericClassSymbol.getSignature(); }

    /** "Ljava/util/List<Ljava/lang/String;>;", or "Lp/A<TT;>.B;" for a member of a generic use. */
    char[] getGenericSignature() {
        StringBuffer sb = new StringBuffer();
        if (outerClassSymbol != null && outerClassSymbol.typeVariableList != null) {
            // The outer signature's trailing ';' is dropped before '.' and the simple name are
            // added. For example, Lp/A<TT;>; with member B becomes Lp/A<TT;>.B; once the final ';'
            // is appended.
            char[] outer = outerClassSymbol.getGenericSignature();
            sb.append(outer, 0, outer.length - 1).append('.').append(identifier.name);
        }
        else
            sb.append('L').append(genericClassSymbol.getInternalName());
        if (typeVariableList != null) {
            sb.append('<');
            for (TypeVariableList l = typeVariableList; l != null; l = l.next)
                sb.append(l.typeVariable.getGenericSignature());
            sb.append('>');
        }
        return sb.append(';').toString().toCharArray();
    }

    boolean isParameterizedClass() { return true; }
    boolean isInterface() { return genericClassSymbol.isInterface(); }
    boolean isEnum() { return genericClassSymbol.isEnum(); }
    boolean isAnnotation() { return genericClassSymbol.isAnnotation(); }
    boolean isInnerClass() { return genericClassSymbol.isInnerClass(); }
    boolean isStaticInnerClass() { return genericClassSymbol.isStaticInnerClass(); }
    boolean isNonStaticInnerClass() { return genericClassSymbol.isNonStaticInnerClass(); }
    boolean isLocalInnerClass() { return genericClassSymbol.isLocalInnerClass(); }
    boolean isAnonymousInnerClass() { return genericClassSymbol.isAnonymousInnerClass(); }
    boolean isGenericType() { return genericClassSymbol.isGenericType(); }
    boolean isDeprecated() { return genericClassSymbol.isDeprecated(); }
    boolean isSynthetic() { return genericClassSymbol.isSynthetic(); }
    boolean isAccessible(ClassSymbol c) { return genericClassSymbol.isAccessible(c); }
    void deprecate() { genericClassSymbol.deprecate(); }
    Annotation getAnnotations() { return genericClassSymbol.getAnnotations(); }
    byte getAnnotationTarget() { return genericClassSymbol.getAnnotationTarget(); }
    void checkDeprecated(Parser parser, int pos) { genericClassSymbol.checkDeprecated(parser, pos); }

    /**
     * Reifiable only when every argument is an unbounded wildcard (TVK_ANY), here and in each
     * outer use. A plain use with no arguments therefore qualifies.
     */
    boolean isReifiable() {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            if (l.typeVariable.typeVariableKind != TypeVariableSymbol.TVK_ANY)
                return false;
        return outerClassSymbol == null || outerClassSymbol.isReifiable();
    }

    boolean involvesGenerics() {
        return typeVariableList != null || outerClassSymbol != null && outerClassSymbol.involvesGenerics();
    }

    /**
     * Only this use's own arguments are checked, not those of the outer use.
     */
    boolean isUnresolvedType() {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            if (l.typeVariable.refSymbol != null && l.typeVariable.refSymbol.isUnresolvedType())
                return true;
        return false;
    }

    boolean involvesTypeParameter() {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            if (l.typeVariable.involvesTypeParameter())
                return true;
        return outerClassSymbol != null && outerClassSymbol.involvesTypeParameter();
    }

    boolean containsTypeParameterDefinedBy(Symbol s) {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            if (l.typeVariable.containsTypeParameterDefinedBy(s))
                return true;
        return outerClassSymbol != null && outerClassSymbol.containsTypeParameterDefinedBy(s);
    }

    boolean containsTypeParameter(TypeParameterSymbol t) {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            if (l.typeVariable.containsTypeParameter(t))
                return true;
        return outerClassSymbol != null && outerClassSymbol.containsTypeParameter(t);
    }

    void getTypeParameterSymbol(ArrayList list) {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            l.typeVariable.getTypeParameterSymbol(list);
    }

    void changeScope(Scope scope) {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            l.typeVariable.changeScope(scope);
    }

    TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList typeParameters) {
        // The unresolved parameters are replaced in place inside the argument symbols, and this is
        // returned as it is.
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            l.typeVariable.replaceUnresolvedTypeParameters(typeParameters);
        return this;
    }

    TypeSymbol replaceTypeParameters(TypeParameterList typeParameters) {
        return map(typeParameters, null, false);
    }

    TypeSymbol applyTypeVariables(TypeParameterList typeParameters, TypeVariableList typeVariables, boolean useBounds) {
        // Without type variables to apply, the use stays unchanged.
        return typeVariables == null ? this : map(typeParameters, typeVariables, useBounds);
    }

    /** t as seen from a use of an inner class of a generic class: with the outer use's type arguments. */
    static TypeSymbol outerView(ClassSymbol use, TypeSymbol t) {
        // Applies each enclosing use's arguments, innermost first, and skips plain outer uses.
        for (ParameterizedClassSymbol o = use instanceof ParameterizedClassSymbol ? ((ParameterizedClassSymbol) use).outerClassSymbol : null; o != null; o = o.outerClassSymbol)
            if (o.typeVariableList != null)
                t = t.applyTypeVariables(o.genericClassSymbol.cd.getTypeParameterList(), o.typeVariableList);
        return t;
    }

    /** Applies typeVariables, or with none replaces the parameters by typeParameters. */
    private ParameterizedClassSymbol map(TypeParameterList typeParameters, TypeVariableList typeVariables, boolean useBounds) {
        // Builds a new argument list with each argument mapped. changed records whether any mapped
        // argument is a different object, and the outer use is mapped recursively.
        TypeVariableList first = null, last = null;
        boolean changed = false;
        for (TypeVariableList l = typeVariableList; l != null; l = l.next) {
            TypeSymbol v = typeVariables == null ? l.typeVariable.replaceTypeParameters(typeParameters)
                : l.typeVariable.applyTypeVariables(typeParameters, typeVariables, useBounds);
            changed |= v != l.typeVariable;
            TypeVariableList n = new TypeVariableList((TypeVariableSymbol) v);
            if (last == null)
                first = n;
            else
                last.next = n;
            last = n;
        }
        ParameterizedClassSymbol outer = outerClassSymbol == null ? null : outerClassSymbol.map(typeParameters, typeVariables, useBounds);
        // When nothing changed, this itself is returned, so callers can detect no change by
        // identity.
        if (!changed && outer == outerClassSymbol)
            return this;
        // When only the outer use changed, the original argument list is kept instead of the copy.
        return getParameterizedClassSymbol(genericClassSymbol, changed ? first : typeVariableList, outer);
    }
}

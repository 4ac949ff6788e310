/*
 * Represents one type argument inside a parameterized type: ?, a plain reference type, ? extends X
 * or ? super X. typeVariableKind holds the form and refSymbol holds the type, which is null for ?.
 * Most queries and substitutions forward to refSymbol. replaceTypeParameters and
 * applyTypeVariables return a new symbol whenever refSymbol changes, while resolveType and
 * replaceUnresolvedTypeParameters update refSymbol in place. equalTo is directional: it asks
 * whether this argument fits t, so a ? on t's side accepts anything. isContainingUseOf extends the
 * subtype tests to parameterized uses of the same generic class.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;

/**
 * This symbol represents a Java Generic Type Variable
 * with the following 4 possibilities:
 * <br>?<br>
 * <br>? extends IdType<br>
 * <br>? super IdType<br>
 * <br>ReferenceType<br>
 */


final class TypeVariableSymbol extends ClassSymbol
{
    /**
     * The following constants represent the kind of this type variable:
     */
    final static byte TVK_ANY       = 0; // ?
    final static byte TVK_VARIABLE  = 1; // T or List<String>
    final static byte TVK_UPPERBOUND= 2; // ? extends T or ? extends List<String>
    final static byte TVK_LOWERBOUND= 3; // ? super T or ? super List<String>

    /**
     * A single shared array is returned for every ? signature.
     */
    private final static char [] wildcardSignature = new char[]{'*'};

    byte typeVariableKind;  // Kind of this generic variable.
    /**
     * <pre>
     * VARIABLE:           reference type (class/interface/array)
     * UPPERBOUND:         reference type (class/interface/array)
     * LOWERBOUND:         reference type (class/interface/array)
     * </pre>
     */
    TypeSymbol           refSymbol;

    TypeVariableSymbol(int pos, byte typeVariableKind,
        ReferenceTypeSymbol refSymbol)
    {
        // Type variables have no identifier and use the same kind byte and flags as type
        // parameters.
        super(pos, null, (byte)10, (short)0, null);
        this.typeVariableKind = typeVariableKind;
        this.refSymbol = refSymbol;
    }

    String errorName()
    {
        // An erroneous reference yields an empty name, so error text omits it.
        if (refSymbol != null && refSymbol.isErroneous())
        {
            return "";
        }
        return this.toString();
    }

    char[] getSignature()
    {
        // When assertions are disabled, null is returned.
        assert false; // not expected to be called
        return null;
    }

    protected void toString(StringBuffer buffer)
    {
        // Each bounded form prints its prefix and then refSymbol's own text, so an upper bound on
        // List<String> prints "? extends " followed by List<String>'s text.
        switch (typeVariableKind)
        {
            case TVK_ANY:
                buffer.append('?');
                break;
            case TVK_VARIABLE:
                refSymbol.toString(buffer);
                break;
            case TVK_UPPERBOUND:
                buffer.append("? extends ");
                refSymbol.toString(buffer);
                break;
            case TVK_LOWERBOUND:
                buffer.append("? super ");
                refSymbol.toString(buffer);
                break;
            default:
                assert false;
                buffer.append('?');
        }
    }

    boolean equalTo(TypeSymbol t, TypeSymbol typeVariableContext)
    {
        if (!(t instanceof TypeVariableSymbol))
        {
            return false;
        }
        TypeVariableSymbol tv = (TypeVariableSymbol)t;
        // A ? on t's side accepts any argument.
        if (tv.typeVariableKind == TVK_ANY)
        {
            return true; // ? against any type => ok.
        }
        // A ? on this side matches only an argument whose type, or a type parameter's bound, is
        // java.lang.Object.
        if (typeVariableKind == TVK_ANY)
        {
            if (tv.refSymbol.isTypeParameter())
            {
                return isJavaLangObject(
                    ((TypeParameterSymbol)tv.refSymbol).bound);
            }
            else if (tv.refSymbol.isClass())
            {
                return isJavaLangObject((ClassSymbol)tv.refSymbol);
            }
            else
            {
                return false;
            }
        }
        if (refSymbol.isParameterizedClass() &&
            tv.refSymbol.isParameterizedClass())
        {
            ParameterizedClassSymbol c1 = (ParameterizedClassSymbol)refSymbol;
            ParameterizedClassSymbol c2 =
                (ParameterizedClassSymbol)tv.refSymbol;

            // For the same generic class, the two sides differ when exactly one has a null
            // typeVariableList; if both are null, the tests below decide.
            if ((c1.genericClassSymbol == c2.genericClassSymbol) &&
                (c1.typeVariableList == null || c2.typeVariableList == null))
            {
                if (c1.typeVariableList != c2.typeVariableList)
                {
                    return false; // List<T> and List<?> different.
                }
            }
        }
        // Identical references match whatever the kinds, so ? extends Number fits ? super Number.
        if (refSymbol.equalTo(tv.refSymbol, typeVariableContext))
        {
            return true;
        }
        // Two arrays are compared with one dimension stripped, so String[][] against Object[][]
        // compares String[] with Object[]. An array fits a type parameter only if that parameter's
        // bound is Object.
        if (refSymbol.isArrayType())
        {
            if (tv.refSymbol.isArrayType())
            {
                ArraySymbol a1 = (ArraySymbol)refSymbol;
                ArraySymbol a2 = (ArraySymbol)tv.refSymbol;
                TypeSymbol a1bt = ArraySymbol.getArrayType(a1.baseType,
                    a1.dimension - 1);
                TypeSymbol a2bt = ArraySymbol.getArrayType(a2.baseType,
                    a2.dimension - 1);
                return a1bt.equalTo(a2bt, typeVariableContext);
            }
            else if (tv.refSymbol.isTypeParameter())
            {
                return isJavaLangObject(
                    ((TypeParameterSymbol)tv.refSymbol).bound);
            }
              else
            {
                return false;
            }
        }
        if (tv.refSymbol.isArrayType())
        {
            return false; // Cannot be equal to any array type
        }
        if (!refSymbol.isClass() || !tv.refSymbol.isClass())
        {
            return false;
        }
        // Packs this kind into the high byte and t's kind into the low byte: VARIABLE against
        // UPPERBOUND gives 1 << 8 | 2 = 258.
        switch ((typeVariableKind << 8) | tv.typeVariableKind)
        {
        /*
        Either side is ?
        */
        case (TVK_ANY << 8 | TVK_ANY):
        case (TVK_ANY << 8 | TVK_VARIABLE):
        case (TVK_ANY << 8 | TVK_UPPERBOUND):
        case (TVK_ANY << 8 | TVK_LOWERBOUND):
        case (TVK_VARIABLE << 8 | TVK_ANY):
        case (TVK_UPPERBOUND << 8 | TVK_ANY):
        case (TVK_LOWERBOUND << 8 | TVK_ANY):
            // Every pairing with ? has already returned above.
            assert false; // handled above
            break;
        /*
        T, T'
        ? extends A, ? super B
        ? super A, ? extends B
        */
        case (TVK_VARIABLE << 8 | TVK_VARIABLE):
        case (TVK_UPPERBOUND << 8 | TVK_LOWERBOUND):
        case (TVK_LOWERBOUND << 8 | TVK_UPPERBOUND):
            // These pairings are accepted only by the equality test above, so they fall through to
            // false.
            break;
        /*
        T, ? extends A
        ? extends A, ? extends B
        ? super A, T
        */
        case (TVK_VARIABLE << 8 | TVK_UPPERBOUND):
        case (TVK_UPPERBOUND << 8 | TVK_UPPERBOUND):
        case (TVK_LOWERBOUND << 8 | TVK_VARIABLE):
            {
                // This side must lie below t's: Integer against ? extends Number passes because
                // Number is a superclass of Integer.
                ClassSymbol c1 = (ClassSymbol)refSymbol;
                ClassSymbol c2 = (ClassSymbol)tv.refSymbol;
                return c2.isSuperclass(c1, typeVariableContext) ||
                    c1.implementsInterface(c2, typeVariableContext) || isContainingUseOf(c2, c1);
            }
        /*
        T, ? super A
        ? extends A, T
        ? super A, ? super B
        */
        case (TVK_VARIABLE << 8 | TVK_LOWERBOUND):
        case (TVK_UPPERBOUND << 8 | TVK_VARIABLE):
        case (TVK_LOWERBOUND << 8 | TVK_LOWERBOUND):
            {
                // This side must lie above t's: Number against ? super Integer passes because
                // Number is a superclass of Integer.
                ClassSymbol c1 = (ClassSymbol)refSymbol;
                ClassSymbol c2 = (ClassSymbol)tv.refSymbol;
                return c1.isSuperclass(c2, typeVariableContext) ||
                    c2.implementsInterface(c1, typeVariableContext) || isContainingUseOf(c1, c2);
            }
        default:
            assert false;
        }
        return false;
    }

    /**
     * c is a use of use's generic class whose arguments contain use's, ? or ? extends a supertype
     * among them, so use is below it (Range<?> above Range<K>, Entry<K, ?> above Entry<K, V>).
     */
    private static boolean isContainingUseOf(ClassSymbol c, ClassSymbol use)
    {
        if (!c.isParameterizedClass() || !use.isParameterizedClass() || c.getClassSymbol() != use.getClassSymbol() ||
            ((ParameterizedClassSymbol)c).typeVariableList == null)
        {
            return false;
        }
        TypeVariableList m = ((ParameterizedClassSymbol)use).typeVariableList;
        // Walks c's arguments and use's arguments in lock step, and m becomes null once use runs
        // out of arguments.
        for (TypeVariableList l = ((ParameterizedClassSymbol)c).typeVariableList; l != null; l = l.next, m = m == null ? null : m.next)
        {
            // A ? in c accepts any argument. Any other argument of c needs the argument in use at
            // the same position to fit it, so a shorter use fails at its first missing argument.
            if (l.typeVariable.typeVariableKind != TVK_ANY && (m == null || !m.typeVariable.equalTo(l.typeVariable, null)))
            {
                return false;
            }
        }
        return true;
    }

/**
 * Set pointers to the symbols corresponding to this Type Variable.
 */

    TypeSymbol resolveType(Parser p, int pos,
        boolean allowRawTypes, boolean allowVoid,
        boolean allowTypeVariable)
    {
        // A ? has no reference to resolve. An erroneous reference is replaced by
        // java.lang.Object's symbol so that later casts still find a class.
        if (refSymbol != null)
        {
            refSymbol = refSymbol.resolveType(p, pos, allowRawTypes,
                allowVoid, false);
            if (refSymbol.isErroneous())
            {
                refSymbol = p.javaLangObjectPcs;
            }
        }
        return this;
    }

    boolean isTypeVariable()
    {
        return true;
    }

    boolean involvesGenerics()
    {
        return true;
    }

    char[] getGenericSignature()
    {
        StringBuffer buffer;
        // The prefix marks the kind, + for extends, - for super and none for a plain type, and it
        // is followed by the reference's signature. For example, ? super T with T a type parameter
        // gives -TT;.
        switch (typeVariableKind)
        {
        case TypeVariableSymbol.TVK_ANY:
            return wildcardSignature;
        case TypeVariableSymbol.TVK_VARIABLE:
            buffer = new StringBuffer();
            break;
        case TypeVariableSymbol.TVK_UPPERBOUND:
            buffer = new StringBuffer("+");
            break;
        case TypeVariableSymbol.TVK_LOWERBOUND:
            buffer = new StringBuffer("-");
            break;
        default:
            assert false;
            return wildcardSignature;
        }
        buffer.append(refSymbol.getGenericSignature());
        return buffer.toString().toCharArray();
    }

    boolean involvesTypeParameter()
    {
        // This method and the three after it forward to the reference; a ? contributes nothing.
        if (refSymbol != null)
        {
            return refSymbol.involvesTypeParameter();
        }
        return false;
    }

    boolean containsTypeParameterDefinedBy(Symbol symbol)
    {
        if (refSymbol != null)
        {
            return refSymbol.containsTypeParameterDefinedBy(symbol);
        }
        return false;
    }

    boolean containsTypeParameter(TypeParameterSymbol tps)
    {
        if (refSymbol != null)
        {
            return refSymbol.containsTypeParameter(tps);
        }
        return false;
    }

    void getTypeParameterSymbol(ArrayList signatureList)
    {
        if (refSymbol != null)
        {
            refSymbol.getTypeParameterSymbol(signatureList);
        }
    }

    void changeScope(Scope scope)
    {
        if (refSymbol != null)
        {
            refSymbol.changeScope(scope); // in the case of <? extends T>
        }
    }

    TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList typeParameters)
    {
        if (refSymbol != null)
        {
            refSymbol = refSymbol.replaceUnresolvedTypeParameters(
                typeParameters);
        }
        return this;
    }

    TypeSymbol replaceTypeParameters(TypeParameterList typeParameters)
    {
        if (refSymbol != null)
        {
            TypeSymbol s = refSymbol.replaceTypeParameters(typeParameters);
            // A new symbol is built only when the reference changed, so this instance itself is
            // never modified.
            if (s != refSymbol)
            {
                return new TypeVariableSymbol(pos, typeVariableKind,
                    (ReferenceTypeSymbol)s);
            }
        }
        return this;
    }

    TypeSymbol applyTypeVariables(TypeParameterList typeParameters,
        TypeVariableList typeVariables, boolean useBounds)
    {
        if (refSymbol != null)
        {
            // useBounds is passed as false, so a parameter bound to ? maps to null instead of to
            // its bound.
            TypeSymbol s = refSymbol.applyTypeVariables(typeParameters,
                typeVariables, false);
            if (s != refSymbol)
            {
                if (s == null)
                {
                    // A null mapping turns the whole argument into ? and drops its kind, so ?
                    // extends V with V bound to ? becomes plain ?.
                    return new TypeVariableSymbol(pos, TVK_ANY, null);
                }
                return new TypeVariableSymbol(pos, typeVariableKind,
                    (ReferenceTypeSymbol)s);
            }
        }
        return this;
    }

    RawClassSymbol getClassSymbol()
    {
        // An array reference has no class view, so this and the next three methods answer null, or
        // false for isSuperclass.
        return refSymbol.isArrayType() ? null :
            ((ClassSymbol)refSymbol).getClassSymbol();
    }

    ClassSymbol getSuperClassSymbol()
    {
        return refSymbol.isArrayType() ? null :
            ((ClassSymbol)refSymbol).getSuperClassSymbol();
    }

    ClassSymbol getInterface(RawClassSymbol i)
    {
        return refSymbol.isArrayType() ? null :
            ((ClassSymbol)refSymbol).getInterface(i);
    }

    ImplementationList getImplementationList()
    {
        return refSymbol.isArrayType() ? null :
            ((ClassSymbol)refSymbol).getImplementationList();
    }

    boolean isSuperclass(ClassSymbol supr)
    {
        return isSuperclass(supr, null);
    }

    boolean isSuperclass(ClassSymbol supr, TypeSymbol typeVariableContext)
    {
        return refSymbol.isArrayType() ? false :
            ((ClassSymbol)refSymbol).isSuperclass(supr, typeVariableContext);
    }

    void checkForOutOfPackageInnerClasses(ConstantPool constantPool,
        RawClassSymbol currentType)
    {
        if (refSymbol == null)
        {
            return;
        }
        ClassSymbol bt;
        // For an array, its element class is checked; arrays of primitives need no check.
        if (refSymbol.isArrayType())
        {
            ArraySymbol as = (ArraySymbol)refSymbol;
            if (!as.baseType.isClass())
            {
                return;
            }
            bt = (ClassSymbol)as.baseType;
        }
        else
        {
            bt = (ClassSymbol)refSymbol;
        }
        constantPool.checkForOutOfPackageInnerClass(currentType,
            bt.getClassSymbol());
        bt.checkForOutOfPackageInnerClasses(constantPool, currentType);
    }

    private boolean isJavaLangObject(ClassSymbol c)
    {
        // Identifies Object by comparing the raw class's error name text.
        return c.getClassSymbol().errorName().equals("class java.lang.Object");
    }
}

/*
 * Represents a declared type parameter such as T in class Box<T extends Number>, as a ClassSymbol
 * whose class queries are answered by its bounds. The superclass, class symbol, interface and
 * implementation-list queries go to the class bound, while implementsInterface consults only the
 * interface bounds. resolveType and replaceUnresolvedTypeParameters rewrite the bounds in place.
 * replaceTypeParameters and applyTypeVariables map this parameter to another symbol by its
 * position or identifier. checkBounds validates a type argument against every bound after applying
 * the current type variables. getMethodTable builds a table lazily from parameterized bounds while
 * this symbol sits on the parser's currentClassesBeingResolved stack.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;

/**
 * This object represents a Java Type Parameter.
 */


final class TypeParameterSymbol extends ClassSymbol
{
    /**
     * True for a Type Parameter of a Method:
     */
    boolean     methodTypeParameter;
    /**
     * Symbol on which the parameter is defined.
     */
    Symbol      definingSymbol;
    /**
     * True if there is no class bound; the first interface bound is used
     * instead:
     */
    boolean     emptyBound;
    /**
     * Type parameter bounds.
     */
    ClassSymbol bound;
    /**
     * Source position of the class bound, as passed to the bounded constructor.
     */
    int         boundPos;
    /**
     * Interface bounds.
     */
    ClassSymbolList interfaceBounds;

    /**
     * Cache filled by buildMethodTable on the first getMethodTable call and left null until then.
     */
    MethodSymbol[] methodTable;

/**
 * Constructor with bounds.
 */

    TypeParameterSymbol(int pos, Identifier identifier,
        ClassSymbol bound, int boundPos, ClassSymbolList interfaceBounds)
    {
        // Passes the same kind byte, flags and null as TypeVariableSymbol's constructor.
        super(pos, identifier, (byte)10, (short)0, null);
        this.bound = bound;
        this.boundPos = boundPos;
        this.interfaceBounds = interfaceBounds;
    }

/**
 * Constructor without bounds.
 */

    TypeParameterSymbol(int pos, Identifier identifier)
    {
        // Leaves bound and interfaceBounds null and emptyBound false, so bound must be assigned
        // before any method that reads it is called.
        super(pos, identifier, (byte)10, (short)0, null);
    }

/**
 * Returns true if this symbol represents an erroneous type.
 */
    boolean isErroneous()
    {
        // The parameter is erroneous if its class bound or any interface bound is; the scan stops
        // at the first erroneous one.
        if (bound.isErroneous())
        {
            return true;
        }
        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
        {
            if (l.classSymbol.isErroneous())
            {
                return true;
            }
        }
        return false;
    }

    String kindName()
    {
        return Message.classString;
    }

    char[] getSignature()
    {
        // The erased signature is the bound's; when emptyBound is set the head of interfaceBounds
        // stands in, so that list must then be non-empty.
        if (emptyBound)
        {
            return interfaceBounds.classSymbol.getSignature();
        }
        return bound.getSignature();
    }

    char[] getInternalName()
    {
        if (emptyBound)
        {
            // Mirrors getSignature: the first interface bound replaces the class bound when
            // emptyBound is set.
            return interfaceBounds.classSymbol.getInternalName();
        }
        return bound.getInternalName();
    }

    protected void toString(StringBuffer buffer)
    {
        buffer.append(identifier.toString());
    }

    boolean equalTo(TypeSymbol t, TypeSymbol typeVariableContext)
    {
        if (this == t)
        {
            return true;
        }
        // Two type parameters compare by their class bounds, or this one's bound lies within t's
        // (T extends Number against an unbounded U, as a class would).
        if (t.isTypeParameter())
        {
            return bound.equalTo(((TypeParameterSymbol)t).bound,
                typeVariableContext) || bound.equalTo(t, typeVariableContext);
        }
        // A type that is not a type parameter matches when it equals the class bound.
        if (bound.equalTo(t, typeVariableContext))
        {
            return true;
        }
        if (!t.isClass())
        {
            return false;
        }
        ClassSymbol c = (ClassSymbol)t;

        // A class whose own arguments use this parameter, such as Comparable<T> for T itself, is
        // never treated as a match.
        if (c.containsTypeParameter(this))
        {
            return false;
        }
        // An interface target matches when the bound implements it; any other class target is
        // decided by the superclass relation between the two.
        if (c.isInterface())
        {
            return bound.implementsInterface(c, typeVariableContext);
        }
        return c.isSuperclass(bound, typeVariableContext);
    }

/**
 * Set pointers to the symbols corresponding to this type.
 */

    TypeSymbol resolveType(Parser p, int pos, boolean allowRawTypes,
        boolean allowVoid, boolean allowTypeVariable)
    {
        // Passes false for allowTypeVariable. Any non-class result is replaced by
        // java.lang.Object's symbol, so the casts to ClassSymbol here and in later methods hold.
        TypeSymbol t = bound.resolveType(p, pos, allowRawTypes, allowVoid,
            false);
        if (!t.isClass())
        {
            t = p.javaLangObjectPcs;
        }
        bound = (ClassSymbol)t;

        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
        {
            t = l.classSymbol.resolveType(p, pos, allowRawTypes, allowVoid,
                false);
            if (!t.isClass())
            {
                t = p.javaLangObjectPcs;
            }
            l.classSymbol = (ClassSymbol)t;
        }
        return this;
    }

    boolean isTypeParameter()
    {
        return true;
    }

    boolean isMethodTypeParameter()
    {
        // Derived from the kind of definingSymbol, not from the methodTypeParameter field.
        return definingSymbol instanceof MethodSymbol;
    }

    boolean involvesGenerics()
    {
        return true;
    }

    boolean involvesTypeParameter()
    {
        return true;
    }

    boolean containsTypeParameterDefinedBy(Symbol symbol)
    {
        // A null symbol matches every type parameter; otherwise only the symbol that defined this
        // one matches.
        return symbol == null || (symbol == definingSymbol);
    }

    boolean containsTypeParameter(TypeParameterSymbol tps)
    {
        return tps == this;
    }

    void getTypeParameterSymbol(ArrayList signatureList)
    {
        signatureList.add(this);
    }

    void changeScope(Scope scope)
    {
        bound.changeScope(scope);
        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
                l.classSymbol.changeScope(scope);
    }

    TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList typeParameters)
    {
        // Updates the bounds in place and returns this same symbol.
        bound = (ClassSymbol)bound.replaceUnresolvedTypeParameters(
            typeParameters);
        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
        {
            l.classSymbol = (ClassSymbol)l.classSymbol.
                replaceUnresolvedTypeParameters(typeParameters);
        }
        return this;
    }

    TypeSymbol replaceTypeParameters(TypeParameterList typeParameters)
    {
        TypeParameterList l = typeParameters;
        while (l != null)
        {
            // Matches on the identical Identifier object, and the first match in the list wins.
            // With a list <T, U>, this T is replaced by the list's T.
            if (identifier == l.typeParameter.identifier)
            {
                return l.typeParameter;
            }
            l = l.next;
        }
        return this;
    }

    TypeSymbol applyTypeVariables(TypeParameterList typeParameters,
        TypeVariableList typeVariables, boolean useBounds)
    {
        TypeParameterList l1 = typeParameters;
        TypeVariableList l2 = typeVariables;
        // Walks the parameters and variables in lock step, so this parameter's position picks its
        // argument. With <K, V> and <String, ?>, V maps to the ? variable's null refSymbol, or to
        // V's bound if useBounds is set. Walking stops at the shorter list; if this parameter is
        // not found, it is returned unchanged.
        while ((l1 != null) && (l2 != null))
        {
            if (l1.typeParameter == this)
            {
                if (useBounds && (l2.typeVariable.refSymbol == null))
                {
                    return l1.typeParameter.bound;
                }
                return l2.typeVariable.refSymbol;
            }
            l1 = l1.next;
            l2 = l2.next;
        }
        return this;
    }

    char[] getGenericSignature()
    {
        // Builds a type-variable signature: parameter E yields TE;.
        StringBuffer buffer = new StringBuffer("T");
        buffer.append(identifier.name);
        buffer.append(';');
        return buffer.toString().toCharArray();
    }

    RawClassSymbol getClassSymbol()
    {
        // This method and the next three delegate to the class bound.
        return bound.getClassSymbol();
    }

    ClassSymbol getSuperClassSymbol()
    {
        return bound;
    }

    ClassSymbol getInterface(RawClassSymbol i)
    {
        return bound.getInterface(i);
    }

    ImplementationList getImplementationList()
    {
        return bound.getImplementationList();
    }

    boolean isSuperclass(ClassSymbol s)
    {
        return isSuperclass(s, null);
    }

    boolean isSuperclass(ClassSymbol s, TypeSymbol typeVariableContext)
    {
        return bound.isSuperclass(s, typeVariableContext);
    }

    boolean implementsInterface(ClassSymbol i)
    {
        return implementsInterface(i, null);
    }

    boolean implementsInterface(ClassSymbol i, TypeSymbol typeVariableContext)
    {
        // Only the interface bounds are consulted; each one matches if it equals i or itself
        // implements i.
        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
        {
            ClassSymbol c = l.classSymbol;
            if (c.equalTo(i, typeVariableContext) ||
                c.implementsInterface(i, typeVariableContext))
            {
                return true;
            }
        }
        return false;
    }

    void checkForOutOfPackageInnerClasses(ConstantPool constantPool,
        RawClassSymbol currentType)
    {
        // Each bound's raw class is checked first, and then the bound itself is checked, which
        // reaches any type arguments it carries.
        constantPool.checkForOutOfPackageInnerClass(currentType,
            bound.getClassSymbol());
        bound.checkForOutOfPackageInnerClasses(constantPool, currentType);

        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
        {
            ClassSymbol ifc = l.classSymbol;
            constantPool.checkForOutOfPackageInnerClass(currentType,
                ifc.getClassSymbol());
            ifc.checkForOutOfPackageInnerClasses(constantPool, currentType);
        }
    }

    MethodSymbol[] getMethodTable(Parser p)
    {
        if (methodTable == null)
        {
            // The first call builds the table; later calls return the cached array.
            buildMethodTable(p);
        }
        return methodTable;
    }

    boolean buildMethodTable(Parser p)
    {
        try
        {
            // The push is paired with the pop of the last element in the finally block, so the
            // stack stays balanced even if merging throws.
            p.currentClassesBeingResolved.add(this);
            ArrayList mc = new ArrayList();
            // Only parameterized bounds (or a type parameter bound's table) add methods: the class
            // bound first, then the interface bounds in declared order.
            if (bound.isParameterizedClass())
            {
                ParameterizedClassSymbol genericClass =
                    (ParameterizedClassSymbol)bound;
                mergeIntoMethodTable(p, mc, genericClass);
            }
            else if (bound.isTypeParameter())
            {
                // A bound that is itself a type parameter supplies its own table, which is built
                // on demand.
                mc.addAll(java.util.Arrays.asList(((TypeParameterSymbol)bound).getMethodTable(p)));
            }
            ClassSymbolList l;
            for (l = interfaceBounds; l != null; l = l.next)
            {
                if (l.classSymbol.isParameterizedClass())
                {
                    ParameterizedClassSymbol genericClass =
                        (ParameterizedClassSymbol)l.classSymbol;
                    mergeIntoMethodTable(p, mc, genericClass);
                }
            }
            methodTable = (MethodSymbol[])mc.toArray(
                new MethodSymbol[mc.size()]);
        }
        finally
        {
            int size = p.currentClassesBeingResolved.size();
            p.currentClassesBeingResolved.remove(size-1);
        }
        // Returns false on every path; the table is published through methodTable.
        return false;
    }

    void checkBounds(Parser p, int errorPos, TypeSymbol typeArgument,
        TypeParameterList typeParameters, TypeVariableList typeVariables)
    {
        if (p.resolutionFailures > 0)
        {
            // Once earlier resolution has failed, no argument is validated.
            return; // Don't try to validate the type arguments
        }
        // Erroneous arguments and non-class arguments such as arrays are accepted without checks.
        if (typeArgument.isErroneous() || !typeArgument.isClass())
        {
            return;
        }
        ClassSymbol c = (ClassSymbol)typeArgument;
        ParameterizedClassSymbol c2 = c.isParameterizedClass() ?
            (ParameterizedClassSymbol)c : null;
        RawClassSymbol rc = c.getClassSymbol();
        // An unresolved bound is thrown as UnresolvedSuperClassException instead of being reported
        // as an error.
        if (bound instanceof UnresolvedClassSymbol)
        {
            throw new UnresolvedSuperClassException(bound);
        }
        // so is an argument that is a type parameter whose bound is not resolved yet
        if (c.isTypeParameter() && ((TypeParameterSymbol)c).bound instanceof UnresolvedClassSymbol)
        {
            throw new UnresolvedSuperClassException(((TypeParameterSymbol)c).bound);
        }
        // Apply the existing type variables to the bound before checking.
        ClassSymbol b = (ClassSymbol)
            bound.applyTypeVariables(typeParameters, typeVariables);
        // This is subtly different from TypeVariableSymbol.equalTo():
        if (c.equalTo(b) || b.isSuperclass(c) || c.implementsInterface(b))
        {
            // OK
        }
        else if (!b.isParameterizedClass() || (c2 == null))
        {
            // If the bound or the argument is not parameterized, no finer comparison is possible,
            // so the argument is out of bounds.
            p.error(Message.errorTypeParameterOutOfBounds, errorPos, false,
                typeArgument.errorName());
        }
        else
        {
            // With both sides parameterized, the raw classes are compared. If they are related,
            // b2.checkBounds compares the arguments: ArrayList<Integer> against List<Number> goes
            // there when raw ArrayList implements List.
            ParameterizedClassSymbol b2 = (ParameterizedClassSymbol)b;
            RawClassSymbol rb = b2.getClassSymbol();
            if (rc.equalTo(rb) || rb.isSuperclass(rc) ||
                rc.implementsInterface(rb))
            {
                b2.checkBounds(p, errorPos, c2);
            }
            else

            {
                p.error(Message.errorTypeParameterOutOfBounds, errorPos, false,
                    typeArgument.errorName());
            }
        }
        // Each interface bound is checked separately and may report its own error, so one argument
        // can yield several messages. The raw fallback accepts only equal or implementing raw
        // classes, with no superclass test.
        ClassSymbolList l;
        for (l = interfaceBounds; l != null; l = l.next)
        {
            ClassSymbol ifc = l.classSymbol;
            if (ifc instanceof UnresolvedClassSymbol)
            {
                throw new UnresolvedSuperClassException(ifc);
            }
            // Also apply the existing type variables to the interface bound.
            ClassSymbol i = (ClassSymbol)
                ifc.applyTypeVariables(typeParameters, typeVariables);
            if (c.equalTo(i) || c.implementsInterface(i))
            {
                // OK
            }
            else if (!i.isParameterizedClass() || (c2 == null))
            {
                p.error(Message.errorTypeParameterOutOfBounds, errorPos, false,
                    typeArgument.errorName());
            }
            else
            {
                ParameterizedClassSymbol i2 = (ParameterizedClassSymbol)i;
                RawClassSymbol ri = i2.getClassSymbol();
                if (rc.equalTo(ri) || rc.implementsInterface(ri))
                {
                    i2.checkBounds(p, errorPos, c2);
                }
                else
                {
                    p.error(Message.errorTypeParameterOutOfBounds, errorPos,
                        false, typeArgument.errorName());
                }
            }
        }
    }
}

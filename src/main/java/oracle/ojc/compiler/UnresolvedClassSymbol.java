package oracle.ojc.compiler;

/**
 * A class type as written, until resolveType looks its name up from scope, the scope at the place
 * of use. qualifierList: null for a simple name, the qualifying names outermost first
 * (Identifier[]), or the UnresolvedClassSymbol of a parameterized qualifier (Outer<T>.Inner).
 */
class UnresolvedClassSymbol extends ClassSymbol {
    Object qualifierList;
    TypeVariableList typeVariableList;

    UnresolvedClassSymbol(int pos, Identifier id) {
        super(pos, id, (byte) 10, (short) 0, null);
    }

    RawClassSymbol getClassSymbol() { return null; }
    ClassSymbol getSuperClassSymbol() { return null; }
    ImplementationList getImplementationList() { return null; }
    boolean isUnresolvedType() { return true; }

    /** Nothing is known to refer to before resolution. */
    void checkForOutOfPackageInnerClasses(ConstantPool constantPool, RawClassSymbol currentType) {
    }

    void resolveActualTypeParameters(Parser parser, int pos, boolean suspendErrors) {
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            l.typeVariable.resolveType(parser, pos, false, true, suspendErrors);
    }

    /**
     * Loads r and resolves its supertypes: RawClassSymbol.resolveType loads a class on its first
     * call and resolves the supertypes of a loaded class on the next.
     */
    static void complete(Parser parser, int pos, RawClassSymbol r, boolean suspendErrors) {
        r.resolveType(parser, pos, false, true, suspendErrors);
        if (!suspendErrors && (r.flags & (RawClassSymbol.CSF_RESOLVED | RawClassSymbol.CSF_ERRORFLAGGED)) == 0)
            r.resolveType(parser, pos, false, true, false);
    }

    /**
     * A class gives its ParameterizedClassSymbol (bounds checked unless suspended), a type
     * parameter itself. A name found nowhere is reported as the loading of a missing class is, and
     * gives that erroneous class; with suspendErrors it gives this symbol instead.
     */
    TypeSymbol resolveType(Parser parser, int pos, boolean a, boolean b, boolean suspendErrors) {
        if (pos == 0)
            pos = this.pos;
        ParameterizedClassSymbol outer = null;
        Symbol type;
        Scope packageScope = null;
        if (qualifierList == null) {
            type = lookupType(parser, pos, identifier, !suspendErrors);
            if (type == null) {
                packageScope = scope;
                while (packageScope != null && packageScope.kind > 1)
                    packageScope = packageScope.getOuterScope();
                if (packageScope == null || packageScope.kind != 1)
                    packageScope = parser.currentPackageScope;
            }
        }
        else if (qualifierList instanceof UnresolvedClassSymbol) {
            TypeSymbol q = ((UnresolvedClassSymbol) qualifierList).resolveType(parser, pos, a, b, suspendErrors);
            if (q instanceof UnresolvedClassSymbol)
                return this;
            if (!q.isClass() || q.isErroneous())
                return q;
            if (q.isParameterizedClass())
                outer = (ParameterizedClassSymbol) q;
            type = memberType(parser, pos, ((ClassSymbol) q).getClassSymbol(), identifier);
        }
        else {
            // JLS 6.5: the first name is a type if one is in scope, else a package; a package is
            // followed by its class of the next name if there is one, else by its subpackage
            Identifier[] names = (Identifier[]) qualifierList;
            type = lookupType(parser, pos, names[0], !suspendErrors);
            String pkg = type == null ? names[0].toString() : null;
            for (int i = 1; i <= names.length; i++) {
                Identifier id = i < names.length ? names[i] : identifier;
                if (pkg == null) {
                    if ((type = memberType(parser, pos, type, id)) == null)
                        break;
                }
                else {
                    PackageScope ps = PackageSymbol.getPackageSymbol(parser, pkg).packageScope;
                    if ((type = ps.lookupClassInScope(id)) == null) {
                        packageScope = ps;
                        pkg = pkg + "." + id;
                    }
                    else {
                        pkg = null;
                        packageScope = null;
                    }
                }
            }
        }
        if (type == null) {
            if (suspendErrors)
                return this;
            if (packageScope == null) {
                parser.error(Message.errorNotFound, pos, false, errorName(), "");
                return ParameterizedClassSymbol.errorClass;
            }
            RawClassSymbol missing = new RawClassSymbol(pos, identifier, (short) 1, null, null, false, false);
            missing.scope = packageScope;
            missing.loadType(parser, pos, false, false);
            type = missing;
        }
        if (type instanceof TypeParameterSymbol && !suspendErrors && inStaticContext(parser, (TypeParameterSymbol) type))
            parser.error(Message.errorDynamicRef, pos, false, "type variable " + identifier);
        if (!(type instanceof RawClassSymbol))
            return (TypeSymbol) type;
        RawClassSymbol raw = (RawClassSymbol) type;
        complete(parser, pos, raw, suspendErrors);
        if (raw.isErroneous())
            return raw;
        if (!suspendErrors)
            raw.checkDeprecated(parser, pos);
        resolveActualTypeParameters(parser, pos, suspendErrors);
        // an inner member class named inside its generic outer class (or a subclass of it): a
        // member of the outer's own use (or of the subclass's view of it)
        RawClassSymbol o = qualifierList == null && raw.isNonStaticInnerClass() && !raw.isInterface()
            && raw.scope.kind == 2 ? raw.getOuterClass() : null;
        for (Scope s = scope; o != null && o.isGenericType() && s != null; s = s.getOuterScope())
            if (s.kind == 2) {
                ParameterizedClassSymbol view = ownView(((ClassScope) s).classSymbol, o);
                if (view != null) {
                    outer = view.typeVariableList != null ? view : null;
                    break;
                }
            }
        ParameterizedClassSymbol t = ParameterizedClassSymbol.getParameterizedClassSymbol(raw, typeVariableList, outer);
        // a shared instance: its position is that of its latest use, for the checks that follow
        t.pos = pos;
        if (!parser.suspendTypeBoundsChecking && !suspendErrors)
            t.checkActualTypeParameters(parser, pos);
        return t;
    }

    /**
     * A type by simple name from scope outward. A type parameter counts only inside the scope that
     * declares it: the class scopes of supertypes hold theirs too. In a package scope a single
     * import comes first, then the classes of the package, then imports on demand, two of which
     * giving the name from different classes are reported.
     */
    Symbol lookupType(Parser parser, int pos, Identifier id, boolean report) {
        Scope start = scope != null ? scope : parser.currentPackageScope;
        for (Scope s = start; s != null; s = s.getOuterScope()) {
            if (s.kind == 1) {
                ImportSymbol imported = ((StorageScope) s).lookupImportSymbol(id, (byte) 32);
                for (Symbol i = imported; i != null; i = i.nextHashed)
                    if (i instanceof ImportSymbol && i.identifier == id && (i.kind & 32) != 0 && (((ImportSymbol) i).flags & 4) == 0)
                        return ((ImportSymbol) i).importedSymbol;
                Symbol found = ((StorageScope) s).lookupClassInScope(id);
                if (found != null || imported == null)
                    return found;
                Symbol other = imported.importSymbolHidesOtherImport();
                if (other != null && report)
                    parser.error(Message.errorAmbiguousReference, pos, false, id.toString(), imported.importedSymbol.errorName(),
                                 ((ImportSymbol) other).importedSymbol.errorName());
                return imported.importedSymbol;
            }
            Symbol found = s.kind == 2 ? ((ClassScope) s).classSymbol.lookupSpecificSymbolInClass(parser, id, 32, false)
                : s.lookupSpecificSymbolInScope(id, 32, true);
            if (found != null && !(found instanceof TypeParameterSymbol && (found.scope == null || !start.isSubScopeOf(found.scope))))
                return found;
        }
        return null;
    }

    /** The use of o that c, o or a subclass of it whose superclasses are resolved, sees. */
    private static ParameterizedClassSymbol ownView(RawClassSymbol c, RawClassSymbol o) {
        ParameterizedClassSymbol own = ParameterizedClassSymbol.getParameterizedClassSymbol(c,
            TypeVariableList.newTypeVariableList(c.cd.getTypeParameterList()), null);
        for (ClassSymbol s = c; s instanceof ParameterizedClassSymbol || s == c; s = s.getClassSymbol().superClass)
            if (s.getClassSymbol() == o)
                return MemberExpression.getParameterizedSuperType(own, o);
        return null;
    }

    /** A class's type parameter used in a static member or static nested class of it. */
    private boolean inStaticContext(Parser parser, TypeParameterSymbol t) {
        if (!(t.definingSymbol instanceof RawClassSymbol))
            return false;
        for (Scope s = scope; s != null && s != t.scope; s = s.getOuterScope()) {
            if (s.kind == 3 && ((MethodScope) s).methodSymbol != null && (((MethodScope) s).methodSymbol.access & 8) != 0)
                return true;
            if (s.kind == 2) {
                RawClassSymbol c = ((ClassScope) s).classSymbol;
                if (c == t.definingSymbol)
                    return s == scope && parser.currentFieldSymbol != null && (parser.currentFieldSymbol.access & 8) != 0;
                if ((c.access & 0x208) != 0 || c.isEnum())
                    return true;
            }
        }
        return false;
    }

    /** A member class of the class c (or of its supertypes), or null. */
    private static Symbol memberType(Parser parser, int pos, Symbol c, Identifier id) {
        if (!(c instanceof RawClassSymbol))
            return null;
        complete(parser, pos, (RawClassSymbol) c, false);
        Symbol found = ((RawClassSymbol) c).lookupSpecificSymbolInClass(parser, id, 32, false);
        return found instanceof RawClassSymbol ? found : null;
    }

    /** Left unresolved only when not found, which its resolution reports: no follow-on error. */
    boolean isReifiable() {
        return true;
    }

    String errorName() {
        return Message.classString + " " + toString();
    }

    /** The name as written: "java.util.Map.Entry<K, V>". */
    protected void toString(StringBuffer sb) {
        if (qualifierList instanceof UnresolvedClassSymbol) {
            ((UnresolvedClassSymbol) qualifierList).toString(sb);
            sb.append('.');
        }
        else if (qualifierList != null)
            for (Identifier q : (Identifier[]) qualifierList)
                sb.append(q.name).append('.');
        sb.append(identifier.name);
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

    void changeScope(Scope scope) {
        this.scope = scope;
        if (qualifierList instanceof UnresolvedClassSymbol)
            ((UnresolvedClassSymbol) qualifierList).changeScope(scope);
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            l.typeVariable.changeScope(scope);
    }

    /** A simple name that names one of typeParameters becomes that type parameter. */
    TypeSymbol replaceUnresolvedTypeParameters(TypeParameterList typeParameters) {
        if (qualifierList == null && typeVariableList == null)
            for (TypeParameterList l = typeParameters; l != null; l = l.next)
                if (l.typeParameter.identifier == identifier)
                    return l.typeParameter;
        for (TypeVariableList l = typeVariableList; l != null; l = l.next)
            l.typeVariable.replaceUnresolvedTypeParameters(typeParameters);
        return this;
    }
}

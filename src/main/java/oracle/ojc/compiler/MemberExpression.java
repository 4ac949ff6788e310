package oracle.ojc.compiler;

/**
 * Base of field accesses and method calls: a member reached through an expression
 * (thisArgument), a type (qualification) or neither (a simple name).
 */
abstract class MemberExpression extends Expression {
    Expression thisArgument;
    ClassSymbol qualification;
    boolean useAccessor;

    MemberExpression(byte kind, int pos, Expression thisArgument) {
        super(kind, pos);
        this.thisArgument = thisArgument;
    }

    /**
     * Resolves the qualifier of u into thisArgument (a resolved expression) or qualification (a
     * type). False when it is erroneous (the error is reported).
     */
    boolean resolveQualifiedName(Parser parser, UnresolvedSymbol u) {
        Object q = u.qualifierList;
        Object r = q instanceof Identifier[] ? resolveName(parser, (Identifier[]) q, u.scope, pos)
                 : ((TypeSymbol) q).resolveType(parser, pos, false, true, false);
        if (r instanceof Expression) {
            thisArgument = (Expression) r;
            return thisArgument.kind != EK_ERROR;
        }
        if (r instanceof PackageSymbol) {
            parser.error(Message.errorNotFound, pos, false, Message.classString + " " + u.identifier, Message.inString + " " + r);
            return false;
        }
        if (r == null || ((ClassSymbol) r).isErroneous()) {
            return false;
        }
        qualification = (ClassSymbol) r;
        qualification.checkDeprecated(parser, pos);
        return true;
    }

    /**
     * Classifies a qualified name (JLS 6.5.2): the first name is a variable, else a type, else a
     * package; after a package comes a class of it or a subpackage, after a type a static field or
     * a member type, after an expression a field. Returns a resolved Expression, a ClassSymbol, a
     * PackageSymbol or null after an error.
     */
    static Object resolveName(Parser parser, Identifier[] names, Scope scope, int pos) {
        Identifier id = names[0];
        Object r;
        UnresolvedClassSymbol u = new UnresolvedClassSymbol(pos, id);
        u.scope = scope;
        Symbol s;
        if (scope.lookupSpecificSymbol(id, 2, true) != null) {
            r = new FieldExpression(pos, new UnresolvedSymbol(pos, scope, id), null).resolveAndCheck(parser);
        } else if ((s = u.lookupType(parser, pos, id, true)) != null) {
            r = type(parser, s, pos);
        } else if ((r = scope.lookupSpecificSymbol(id, 16, true)) == null) {
            parser.error(Message.errorNotFound, pos, false, Message.variableString + " " + id);
            return null;
        }
        for (int i = 1; i < names.length; i++) {
            id = names[i];
            if (r instanceof Expression) {
                if (((Expression) r).kind == EK_ERROR) {
                    return r;
                }
                r = new FieldExpression(pos, new UnresolvedSymbol(pos, scope, id), (Expression) r).resolveAndCheck(parser);
            } else if (r instanceof PackageSymbol) {
                PackageSymbol p = (PackageSymbol) r;
                if ((s = p.packageScope.lookupSpecificSymbolInScope(id, 32, true)) != null) {
                    r = type(parser, s, pos);
                } else {
                    PackageSymbol sub = PackageSymbol.getPackageSymbol(parser, p + "." + id);
                    if (!sub.exists()) {
                        parser.error(Message.errorNotFound, pos, false, Message.classString + " " + id, Message.inString + " " + p);
                        return null;
                    }
                    r = sub;
                }
            } else {
                ClassSymbol c = (ClassSymbol) r;
                if (c.isErroneous()) {
                    return null;
                }
                if (c.getClassSymbol().lookupSpecificSymbolInClass(parser, id, 2, false) != null) {
                    FieldExpression f = new FieldExpression(pos, new UnresolvedSymbol(pos, scope, id), null);
                    f.qualification = c;
                    r = f.resolveAndCheck(parser);
                } else if ((s = c.getClassSymbol().lookupSpecificSymbolInClass(parser, id, 32, true)) != null) {
                    r = type(parser, s, pos);
                } else {
                    parser.error(Message.errorNotFound, pos, false, Message.variableString + " " + id, Message.inString + " " + c.errorName());
                    return null;
                }
            }
        }
        return r;
    }

    private static TypeSymbol type(Parser parser, Symbol s, int pos) {
        if (s instanceof ImportSymbol) {
            ((ImportSymbol) s).used = true;
            s = ((ImportSymbol) s).importedSymbol;
        }
        return ((TypeSymbol) s).resolveType(parser, pos, false, true, false);
    }

    /**
     * The supertype of c (c itself, its superclass or an interface, at any depth) whose generic
     * class is g, with c's type arguments put in; raw when c is raw. Null when g is no supertype.
     */
    static ParameterizedClassSymbol getParameterizedSuperType(ClassSymbol c, RawClassSymbol g) {
        RawClassSymbol raw = c.getClassSymbol();
        if (!c.isParameterizedClass() || raw == g) {
            // a type parameter stands for its erasure
            c = c.isParameterizedClass() ? c : ParameterizedClassSymbol.getParameterizedClassSymbol(raw, null, null);
            if (raw == g)
                return (ParameterizedClassSymbol) c;
        }
        // the supertypes of the use (raw ones for a raw use, with the outer use's arguments)
        ClassSymbol s = c.getSuperClassSymbol();
        ImplementationList interfaces = c.getImplementationList();
        while (s != null) {
            ParameterizedClassSymbol p = getParameterizedSuperType(s, g);
            if (p != null)
                return p;
            s = interfaces == null ? null : interfaces.interfaceSymbol;
            interfaces = interfaces == null ? null : interfaces.next;
        }
        return null;
    }
}

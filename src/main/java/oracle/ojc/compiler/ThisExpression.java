/*
 * Type-checks `this` or `Outer.this` and generates its bytecode. resolveAndCheck rejects a static
 * context and resolves the qualifier to a class. It then checks that the class encloses the
 * current one through a chain of non-static classes, and types the expression as that class's own
 * parameterized use. outerClassSymbol is left null when the qualifier names the current class, so
 * generateByteCode then emits only a load of local 0; otherwise it walks outer-instance fields to
 * the stored class.
 */
package oracle.ojc.compiler;

/** 'this', or 'Outer.this' when outerClassSymbol is set (a RawClassSymbol once resolved). */
class ThisExpression extends Expression {
    RawClassSymbol classSymbol;
    TypeSymbol outerClassSymbol;

    ThisExpression(int pos, RawClassSymbol classSymbol) {
        super((byte) 52, pos);
        this.classSymbol = classSymbol;
    }

    Expression resolveAndCheck(Parser parser) {
        // Static methods and static field initializers have no `this`; callers can set
        // suspendStaticContextChecking to skip this check.
        if (!parser.suspendStaticContextChecking && isStaticContext(parser)) {
            return new ErrorExpression(parser.error(Message.errorUndefinedThis, pos, false, "this"));
        }
        RawClassSymbol c = classSymbol;
        if (outerClassSymbol != null) {
            TypeSymbol t = outerClassSymbol.resolveType(parser, pos, true, true, false);
            // Only a class type (typeKind 10) can qualify `this`; an array or primitive qualifier
            // is reported.
            if (t.typeKind != 10) {
                return new ErrorExpression(parser.error(Message.errorObjectRequired, pos, t.isErroneous(), t.errorName()));
            }
            RawClassSymbol outer = ((ClassSymbol) t).getClassSymbol();
            // Naming the current class, as in `C.this` inside C, is plain `this`, so the qualifier
            // is dropped for code generation.
            if (outer == c) {
                outerClassSymbol = null;
            } else {
                if (!c.isInnerClass(outer)) {
                    return new ErrorExpression(parser.error(Message.errorUndefinedThis, pos, false, outer.errorName() + ".this"));
                }
                // every class on the way out needs an enclosing instance
                for (; c != outer; c = c.getOuterClass()) {
                    // The static bit (8) on c or on any class before outer means no enclosing
                    // instance of outer exists to reach.
                    if ((c.access & 8) != 0) {
                        return new ErrorExpression(parser.error(Message.errorUndefinedThis, pos, false, outer.errorName() + ".this"));
                    }
                }
                outerClassSymbol = outer;
            }
        }
        // After a qualified walk c equals outer, so the type set here is the outer class's, not
        // the current class's.
        TypeParameterList parameters = c.cd.getTypeParameterList();
        // the class's own use, as a declared type of it is (an anonymous class stays itself)
        setType(c.isAnonymousInnerClass() ? (TypeSymbol) c : ParameterizedClassSymbol.getParameterizedClassSymbol(c,
            parameters == null ? null : TypeVariableList.newTypeVariableList(parameters), null));
        return this;
    }

    /**
     * A method's static bit decides first; outside a method only a static field initializer counts
     * as static.
     */
    static boolean isStaticContext(Parser parser) {
        return parser.currentMethodSymbol != null ? (parser.currentMethodSymbol.access & 8) != 0
            : parser.currentFieldSymbol != null && (parser.currentFieldSymbol.access & 8) != 0;
    }

    void generateByteCode(ByteCodeGenerator g) {
        if (outerClassSymbol == null) {
            g.loadLocalVariable(classSymbol, (short) 0);
        } else {
            // in a constructor the walk starts from the hidden outer-instance argument
            if (!g.parser.currentMethodSymbol.isConstructor()) {
                g.loadLocalVariable(classSymbol, (short) 0);
            }
            g.generateOuterClassFieldAccessor((RawClassSymbol) outerClassSymbol, classSymbol, true);
        }
    }
}

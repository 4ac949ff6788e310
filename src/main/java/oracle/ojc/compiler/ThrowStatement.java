/*
 * Type-checks and compiles a throw statement. The value must be Throwable or a subclass of it;
 * `throw null` is treated as a RuntimeException. A checked exception that no enclosing try catches
 * must be declared: by the method, or, in instance initializers, by every constructor that does
 * not delegate through this(..). In an anonymous class the exception is instead added to its
 * constructor's throws list. The statement emits athrow and never completes normally.
 */
package oracle.ojc.compiler;

final class ThrowStatement extends Statement {
    Expression value;

    ThrowStatement(StatementList parent, int pos, Expression value) {
        super(parent, pos, (byte) 15);
        this.value = value;
    }

    void resolveAndCheck(Parser parser) {
        // The resolved expression may be a replacement node, so it is stored back before its type
        // is read.
        Expression v = value = value.resolveAndCheck(parser);
        TypeSymbol type = v.getType();
        RawClassSymbol throwable = parser.javaLangThrowableSymbol;
        RawClassSymbol exception = null;
        if (type.typeKind == 10) {
            exception = ((ClassSymbol) type).getClassSymbol();
            // A class type that is neither Throwable nor a subclass of it falls through to the
            // incompatible-types error.
            if (exception != null && !throwable.equalTo(exception) && !throwable.isSuperclass(exception)) {
                exception = null;
            }
        } else if (type == ReferenceTypeSymbol.nullTypeSymbol) {
            // throw null raises a NullPointerException
            exception = parser.javaLangRuntimeExceptionSymbol;
        }
        if (exception == null) {
            parser.error(Message.errorIncompatibleTypes, v.pos, type.isErroneous(), type.errorName(), throwable.errorName());
        } else {
            // Catching is tested first, so an exception handled by an enclosing try is never
            // reported even when checked.
            if (!TryStatement.checkCatches(parser, exception) && isChecked(parser, exception)) {
                report(parser, exception);
            }
            updateDefUseSetsAfterThrow(parser, exception);
        }
        // Runs on the error path as well, so reachability is still checked for a rejected throw.
        checkReachability(parser);
    }

    /** Neither a RuntimeException nor an Error. */
    private static boolean isChecked(Parser parser, RawClassSymbol exception) {
        RawClassSymbol runtime = parser.javaLangRuntimeExceptionSymbol;
        // Error is looked up by name in Throwable's scope; if it is not found there, only
        // RuntimeException and its subclasses count as unchecked.
        RawClassSymbol error = ((StorageScope) parser.javaLangThrowableSymbol.scope).lookupClassInScope(Identifier.getIdentifier("Error"));
        return !(runtime.equalTo(exception) || runtime.isSuperclass(exception)
                 || error != null && (error.equalTo(exception) || error.isSuperclass(exception)));
    }

    /** A checked exception the method does not declare, as InvokeExpression reports it. */
    private void report(Parser parser, RawClassSymbol exception) {
        RawClassSymbol c = parser.currentClassSymbol;
        MethodSymbol m = parser.currentMethodSymbol;
        // Outside a method, in a constructor, or in the instance initializer of an anonymous
        // class, nothing is reported; the constructor's declaration grows to match instead.
        if (c.isAnonymousInnerClass() && (m == null || m.isConstructor() || m == c.cd.ccd.dynamicInitializer)) {
            // an anonymous class's constructor declares what its initializers throw
            MethodSymbol constructor = ((AnonymousClassSymbol) c).constructorSymbol;
            if (!constructor.checkThrowsList(exception)) {
                // The new entry is prepended unless the existing throws list already covers the
                // exception.
                MethodSymbol.CompiledThrowsList list = new MethodSymbol.CompiledThrowsList(exception, 0);
                list.next = constructor.throwsList;
                constructor.throwsList = list;
            }
        } else if (m == null || m == c.cd.ccd.dynamicInitializer ? !constructorsDeclare(parser, exception) : !m.checkThrowsList(exception)) {
            parser.error(Message.errorUnreportedException, pos, false, exception.errorName());
        }
    }

    /**
     * An instance initializer or instance field initializer may throw what every constructor of
     * its class that does not start with this(..) declares (JLS 8.6).
     */
    static boolean constructorsDeclare(Parser parser, RawClassSymbol exception) {
        RawClassSymbol c = parser.currentClassSymbol;
        FieldSymbol f = parser.currentFieldSymbol;
        MethodSymbol m = parser.currentMethodSymbol;
        // False for a static field initializer, for code in neither a method nor a field, and for
        // any method other than the instance initializer.
        if (m == null ? f == null || (f.access & 8) != 0 : m != c.cd.ccd.dynamicInitializer) {
            return false;
        }
        // Walks each constructor chained by nextWithSameName; if the lookup finds none, the loop
        // is skipped and the result is true.
        for (Symbol k = c.classScope.lookupSpecificSymbolInScope(Identifier.initializerIdentifier, 8, true); k != null; k = ((MethodSymbol) k).nextWithSameName) {
            // A constructor starting with this(..) is skipped, since the constructor it calls runs
            // the initializer.
            if ((((MethodSymbol) k).flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) == 0 && !((MethodSymbol) k).checkThrowsList(exception)) {
                return false;
            }
        }
        return true;
    }

    void generateByteCode(ByteCodeGenerator g) {
        value.generateByteCode(g);
        g.generate_8((byte) 0xbf); // athrow
        // athrow pops the exception reference, so the tracked operand stack height drops by one.
        g.decOpStackHeight(1);
    }

    boolean canReachNextStatement(boolean recursive) {
        // Control always leaves by the throw, so code after it is unreachable.
        return false;
    }
}

/*
 * Checks and emits a return statement. resolveAndCheck runs first. It reports a return inside an
 * initializer or a value that does not fit the method's result, and converts the value through
 * assign. It also merges the definitely-assigned set into the method's exit set and raises the
 * finally count of each enclosing try. generateByteCode then evaluates the value and parks it in a
 * new local when enclosing monitors or finally bodies must run. It releases or runs those from the
 * innermost out and ends with the opcode returnOpcode picks for the value's type.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

final class ReturnStatement extends Statement {
    Expression value;

    ReturnStatement(StatementList parent, int pos, Expression value) {
        super(parent, pos, (byte) 14);
        this.value = value;
    }

    void resolveAndCheck(Parser parser) {
        MethodSymbol method = parser.currentMethodSymbol;
        // Constructors are checked as if their result were void.
        TypeSymbol result = method.isConstructor() ? TypeSymbol.voidSymbol : method.resultType;
        // Only a return with a source position is reported here, since position 0 means no
        // position.
        if ((method.isClassInitializer() || method.isDynamicInitializer()) && pos != 0) {
            parser.error(Message.errorJumpOutside, pos, false, "return", "method");
        }
        if (value != null) {
            // When the value asks for an assignment context, it gets the result type before it
            // resolves.
            if (value.takeAssignmentContext()) {
                parser.assignmentContext = result;
            }
            Expression v = value.resolveAndCheck(parser);
            TypeSymbol type = v.getType();
            // When either side has typeKind 1 no conversion is tried; otherwise conversion is
            // skipped if either type is already erroneous, so an earlier error is not reported
            // again.
            if (result.typeKind == 1 || type.typeKind == 1) {
                parser.error(Message.errorIncompatibleTypes, v.pos, type.isErroneous(), type.errorName(), result.errorName());
            } else if (!type.isErroneous() && !result.isErroneous()) {
                v = assign(parser, v, result);
            }
            value = v;
        } else if (result.typeKind != 1) {
            parser.error(Message.errorIncompatibleTypes, pos, result.isErroneous(), TypeSymbol.voidSymbol.errorName(), result.errorName());
        }
        // The first return clones defSet because defSet keeps changing after this statement; later
        // returns OR theirs in, so exitDefSet is the union over every return seen.
        if (parser.exitDefSet == null) {
            parser.exitDefSet = (BitSet) parser.defSet.clone();
        } else {
            parser.exitDefSet.or(parser.defSet);
        }
        // a finally body is generated once more for each return inside (target 1.5)
        for (TrySyncList t = parser.innerTrySync; t != null; t = t.outerTrySync) {
            if (t.tryStmt != null && t.tryStmt.finallyBody != null) {
                t.tryStmt.finalliesNeeded++;
            }
        }
        updateDefUseSetsAfterReturn(parser);
        checkReachability(parser);
    }

    /** Assignment conversion of a resolved value to type, as for a field initializer. */
    static Expression assign(Parser parser, Expression value, TypeSymbol type) {
        TypeSymbol from = value.getType();
        // Only reference-to-reference pairs get the compatibility and unchecked checks; on a
        // mismatch the reported error is wrapped in an ErrorExpression instead of a converted
        // value.
        if (type.isReferenceType() && from.isReferenceType()) {
            if (!((ReferenceTypeSymbol) from).isAssignmentCompatible(parser, (ReferenceTypeSymbol) type)) {
                return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, value.pos, false,
                    from.errorName(), type.errorName()));
            }
            type.checkUncheckConversion(parser, value.pos, from, false);
        }
        return value.promoteType(parser, type);
    }

    void generateByteCode(ByteCodeGenerator g) {
        Expression v = value;
        TypeSymbol type = v == null ? TypeSymbol.voidSymbol : v.getType();
        short temp = -1;
        boolean cleanup = false;
        for (TrySyncList t = g.parser.innerTrySync; t != null; t = t.outerTrySync) {
            // Cleanup is needed when any enclosing synchronized block, or any finally body not
            // already being emitted, lies between this return and the method exit.
            cleanup |= t.syncStmt != null || t.tryStmt.finallyBody != null && !t.tryStmt.generating;
        }
        if (v != null) {
            v.generateByteCode(g);
            if (cleanup) {
                // the finally bodies need an empty stack: keep the value in a new local
                MethodSymbol m = g.methodSymbol;
                temp = m.localVarCount;
                // The type classes in 0x28 are the ones returnOpcode maps to lreturn and dreturn;
                // such values take two local slots, others one.
                m.localVarCount += (type.typeClass & 0x28) != 0 ? 2 : 1;
                // The list is padded with nulls so every new slot index has an entry.
                while (m.cmd.localVariables.size() < m.localVarCount) {
                    m.cmd.localVariables.add(null);
                }
                g.storeLocalVariable(type, temp);
            }
        }
        TrySyncList saved = g.parser.innerTrySync;
        int mark = g.finallyCopyMark();
        for (TrySyncList t = saved; t != null; t = t.outerTrySync) {
            if (t.syncStmt != null) {
                // The load pushes the lock and monitorexit pops it, so the stack height drops by
                // one afterwards.
                g.loadLocalVariable(g.parser.javaLangObjectSymbol, ((SynchronizedStatement) t.syncStmt).lockVariable);
                g.generate_8((byte) 0xc3); // monitorexit
                g.decOpStackHeight(1);
            } else if (t.tryStmt.finallyBody != null && !t.tryStmt.generating) {
                TryStatement s = t.tryStmt;
                g.addFinallyCopy(t);
                if (g.parser.options.targetJDKVersion < Options.JDK_1_5_0) {
                    // Before target 1.5 the finally body is a shared subroutine reached by jsr;
                    // the first jump that needs its label creates it.
                    if (s.finallyLabel == null) {
                        s.finallyLabel = new Label();
                    }
                    g.generateBranch_jsr(s.finallyLabel);
                } else {
                    // inline copy; a return inside it sees only the statements around the try
                    s.generating = true;
                    g.parser.innerTrySync = t.outerTrySync;
                    s.finallyBody.generateByteCode(g);
                    s.generating = false;
                }
            }
        }
        // Restored because the inline copies changed it.
        g.parser.innerTrySync = saved;
        if (temp >= 0) {
            // The saved value is reloaded only after every monitor exit and finally body, so it is
            // alone on the stack for the return opcode.
            g.loadLocalVariable(type, temp);
        }
        g.generate_8(returnOpcode(type));
        // Pairs with finallyCopyMark above, closing the copies this return added.
        g.closeFinallyCopies(mark);
        if (v != null) {
            // The value's width comes off the stack height: two for long and double, one
            // otherwise.
            g.decOpStackHeight((type.typeClass & 0x28) != 0 ? 2 : 1);
        }
    }

    /** ireturn ... areturn by type class, return for void. */
    static byte returnOpcode(TypeSymbol type) {
        // For example, typeClass 32 gives 0xaf (dreturn) and 1 gives 0xb1, a plain return; classes
        // 2 and 4 share ireturn, and any unlisted class falls to areturn.
        switch (type.typeClass) {
        case 1: return (byte) 0xb1;
        case 8: return (byte) 0xad;
        case 16: return (byte) 0xae;
        case 32: return (byte) 0xaf;
        case 2: case 4: return (byte) 0xac;
        default: return (byte) 0xb0;
        }
    }

    boolean canReachNextStatement(boolean recursive) {
        // Control always leaves the method at a return, so the next statement in the list cannot
        // be reached through it.
        return false;
    }
}

/*
 * Resolves and emits break. resolveAndCheck finds the target, either a labelled statement by name
 * or the innermost switch or loop, counts the finally bodies the jump passes, and updates definite
 * assignment for the target's label. generateByteCode runs the same exits as code and then jumps
 * to the target's label. The static jump, findLabel and exits helpers take the target as an
 * argument.
 */
package oracle.ojc.compiler;

final class BreakStatement extends Statement {
    Identifier label;
    // the symbol whose label ends the target, and the statement left
    LabelSymbol target;
    Statement targetStatement;

    BreakStatement(StatementList parent, int pos, Identifier label) {
        super(parent, pos, (byte) 12);
        this.label = label;
    }

    void resolveAndCheck(Parser parser) {
        // Reset so that an unknown label or a break outside any switch or loop leaves it null, and
        // the exits and def-use updates are then skipped.
        target = null;
        if (label != null) {
            LabelledStatement l = findLabel(parser, this, label);
            if (l != null) {
                target = l.labelSymbol;
                targetStatement = l;
            }
        } else if (parser.innerSwitchLoop == null) {
            parser.error(Message.errorJumpOutside, pos, false, "break", "switch or loop");
        } else {
            SwitchLoopList s = parser.innerSwitchLoop;
            target = s.getBreakSymbol();
            // The innermost entry's switch is the target when it has one; otherwise its loop is.
            targetStatement = s.switchStmt != null ? s.switchStmt : (Statement) s.loopStmt;
        }
        if (target != null) {
            exits(parser, null, targetStatement);
            updateDefUseSetsAfterBreak(parser, target);
        }
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        jump(g, targetStatement, target.label);
    }

    /** The exits from the statements inside target, then a goto to label. */
    static void jump(ByteCodeGenerator g, Statement target, Label label) {
        // The mark taken before exits is handed back after the goto, bracketing any finally copies
        // that exits registered.
        int mark = g.finallyCopyMark();
        exits(g.parser, g, target);
        g.generateBranch_goto(label);
        g.closeFinallyCopies(mark);
    }

    boolean canReachNextStatement(boolean recursive) {
        return false;
    }

    /** The enclosing labelled statement of that name in the method; reported when there is none. */
    static LabelledStatement findLabel(Parser parser, Statement from, Identifier label) {
        // Walks outward: s.parent is the statement list holding s and its parent is the enclosing
        // statement; the walk ends at a list with no enclosing statement.
        for (Statement s = from; s != null; s = s.parent.parent) {
            // Identifiers are compared with ==, which relies on equal names sharing one Identifier
            // object.
            if (s instanceof LabelledStatement && ((LabelledStatement) s).labelSymbol.identifier == label) {
                return (LabelledStatement) s;
            }
        }
        parser.error(Message.errorNotFound, from.pos, false, "label", label.toString());
        return null;
    }

    /** Whether s lies inside target. */
    private static boolean inside(Statement s, Statement target) {
        // A statement counts as inside itself, so a try or synchronized statement that is the
        // target counts as left by the jump.
        while (s != null && s != target) {
            s = s.parent.parent;
        }
        return s != null;
    }

    /**
     * The finally bodies and monitor exits between a jump and the target it leaves, innermost
     * first: counted for the line estimate while resolving (g null), generated as
     * ReturnStatement does.
     */
    static void exits(Parser parser, ByteCodeGenerator g, Statement target) {
        TrySyncList saved = parser.innerTrySync;
        // Walks the try and synchronized entries from the innermost outward and stops at the first
        // one outside target, since the jump does not leave it.
        for (TrySyncList t = saved; t != null && inside(t.syncStmt != null ? t.syncStmt : t.tryStmt, target); t = t.outerTrySync) {
            TryStatement s = t.tryStmt;
            if (t.syncStmt != null) {
                if (g != null) {
                    g.loadLocalVariable(parser.javaLangObjectSymbol, ((SynchronizedStatement) t.syncStmt).lockVariable);
                    g.generate_8((byte) 0xc3); // monitorexit
                    g.decOpStackHeight(1);
                }
            } else if (s.finallyBody == null || s.generating) {
                continue;
            } else if (g == null) {
                // While resolving, only the count is kept, e.g. a break out of two nested
                // try-finally statements adds one to each.
                s.finalliesNeeded++;
            } else if (parser.options.targetJDKVersion < Options.JDK_1_5_0) {
                g.addFinallyCopy(t);
                if (s.finallyLabel == null) {
                    s.finallyLabel = new Label();
                }
                g.generateBranch_jsr(s.finallyLabel);
            } else {
                // From 1.5 on the finally body is copied inline; innerTrySync is set to the outer
                // entries during the copy so that jumps inside the body see only the enclosing
                // statements.
                s.generating = true;
                parser.innerTrySync = t.outerTrySync;
                g.addFinallyCopy(t);
                s.finallyBody.generateByteCode(g);
                s.generating = false;
            }
        }
        // Restored because an inline finally copy changes innerTrySync.
        parser.innerTrySync = saved;
    }
}

/*
 * Handles a continue statement. Resolution finds the target loop, from the label or from the
 * innermost enclosing loop, and records the jump's effect on definite assignment. Code generation
 * then jumps to that loop's continue label.
 */
package oracle.ojc.compiler;

final class ContinueStatement extends Statement {
    Identifier label;
    LoopStatement loop;

    ContinueStatement(StatementList parent, int pos, Identifier label) {
        super(parent, pos, (byte) 13);
        this.label = label;
    }

    void resolveAndCheck(Parser parser) {
        // loop stays null after any error, so the exit and def-set updates below are skipped.
        loop = null;
        if (label != null) {
            LabelledStatement l = BreakStatement.findLabel(parser, this, label);
            if (l != null) {
                Statement s = l;
                // Labels may be stacked, as in a: b: while (...), so nested labelled statements
                // are stepped through down to the loop.
                while (s instanceof LabelledStatement) {
                    s = ((LabelledStatement) s).statements.first;
                }
                if (s instanceof LoopStatement) {
                    loop = (LoopStatement) s;
                } else {
                    parser.error(Message.errorNotLoopLabel, pos, false, label.toString());
                }
            }
        } else if (parser.innerSwitchLoop == null || !parser.innerSwitchLoop.inLoop()) {
            parser.error(Message.errorJumpOutside, pos, false, "continue", "loop");
        } else {
            loop = parser.innerSwitchLoop.getLoopStatement();
        }
        if (loop != null) {
            BreakStatement.exits(parser, null, loop);
            updateDefUseSetsAfterContinue(parser, loop.loopRec.getContinueSymbol());
        }
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        BreakStatement.jump(g, loop, loop.loopRec.continueSymbol.label);
    }

    /**
     * Control never falls through a continue to the next statement.
     */
    boolean canReachNextStatement(boolean recursive) {
        return false;
    }
}

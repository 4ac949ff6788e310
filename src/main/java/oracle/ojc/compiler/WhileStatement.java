/*
 * Models a while loop: resolveAndCheck resolves the condition, carries definite assignment into
 * the body and past the loop, and checks reachability, while generateByteCode emits a jump to the
 * test, then the body, then the test branching back. The loopRec built during resolution is read
 * again by generateByteCode and canReachNextStatement, so resolution must run first.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

/** A while loop, resolved and generated like ForStatement without init and update. */
final class WhileStatement extends LoopStatement {
    Expression condition;

    WhileStatement(StatementList parent, int pos, int endPos, Expression condition, StatementList body) {
        super(parent, pos, endPos, (byte) 9, body);
        this.condition = condition;
    }

    void resolveAndCheck(Parser parser) {
        SwitchLoopList outer = parser.innerSwitchLoop;
        loopRec = new SwitchLoopList(outer, null, this, parser.defSet, parser.posSet, parser.useSet);
        try {
            // Installed before the condition is resolved and restored in the finally block even on
            // an exception, so statements inside see this loop as the innermost one.
            parser.innerSwitchLoop = loopRec;
            Expression c = resolveCondition(parser, condition);
            boolean alwaysTrue = false;
            if (c.isConstantBooleanExpression()) {
                alwaysTrue = c.getConstantBooleanExpressionValue();
                // Only a literal false reports the body unreachable, at its first statement or at
                // the loop itself when the body is empty; e.g. while (false) x++; reports at x++.
                if (!alwaysTrue && condition.kind == Expression.EK_CONSTANT) {
                    parser.error(Message.errorUnreachableStatement, bodyStatements.first == null ? pos : bodyStatements.first.pos, false);
                }
            } else {
                // the line number entry of the condition
                parser.estimatedLineCount++;
            }
            condition = c;
            // An always-true loop is left only by break, so it gets no false-branch set; the body
            // starts with what holds when the condition is true.
            BitSet exitDefSet = alwaysTrue ? null : branchDefSet(parser, c, false);
            parser.defSet = branchDefSet(parser, c, true);
            bodyStatements.resolveAndCheck(parser);
            loopRec.insertLabels();
            leaveLoop(parser, exitDefSet);
        } finally {
            parser.innerSwitchLoop = outer;
        }
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        Label conditionLabel = new Label();
        Label bodyLabel = new Label();
        // the test follows the body
        g.generateBranch_goto(conditionLabel);
        g.setLabel(bodyLabel);
        SwitchLoopList outer = g.parser.innerSwitchLoop;
        g.parser.innerSwitchLoop = loopRec;
        if (loopRec.continueSymbol != null) {
            loopRec.continueSymbol.label = new Label();
        }
        if (loopRec.breakSymbol != null) {
            loopRec.breakSymbol.label = new Label();
        }
        bodyStatements.generateByteCode(g);
        g.parser.innerSwitchLoop = outer;
        g.setLabel(conditionLabel);
        Expression c = condition;
        // Constant true becomes goto bodyLabel; constant false emits nothing, so after the opening
        // goto control falls past the loop and the body never runs.
        if (c.isConstantBooleanExpression()) {
            if (c.getConstantBooleanExpressionValue()) {
                g.generateBranch_goto(bodyLabel);
            }
        } else {
            g.generateLineNumber(Scanner.positionToLine(c.pos));
            c.generateByteCodeBranch(g, bodyLabel, false);
        }
    }

    /**
     * Only a constant-true condition with no break stops the next statement being reached; while
     * (true) { if (x) break; } still completes.
     */
    boolean canReachNextStatement(boolean recursive) {
        return !condition.isConstantBooleanExpression() || !condition.getConstantBooleanExpressionValue()
            || loopRec.breakSymbol != null;
    }
}

/*
 * Checks and compiles a do loop. While the body and condition are checked, the loop's
 * SwitchLoopList record is the parser's innermost switch or loop, so a break or continue in the
 * body finds it. The definite-assignment set at the condition is merged from the body's end and
 * from the continue points before the condition is resolved. Code generation puts a label at the
 * body's start and branches back to it. The condition's code is emitted only when it can be
 * reached.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

/** A do loop: the body, then the condition, reached when the body completes or by continue. */
final class DoStatement extends LoopStatement {
    Expression condition;

    DoStatement(StatementList parent, int pos, int endPos, Expression condition, StatementList body) {
        super(parent, pos, endPos, (byte) 10, body);
        this.condition = condition;
    }

    void resolveAndCheck(Parser parser) {
        SwitchLoopList outer = parser.innerSwitchLoop;
        loopRec = new SwitchLoopList(outer, null, this, parser.defSet, parser.posSet, parser.useSet);
        try {
            parser.innerSwitchLoop = loopRec;
            bodyStatements.resolveAndCheck(parser);
            // Whether the body can fall through to the condition; the continue path is handled
            // separately through continueDefSet.
            boolean completes = bodyStatements.canReachNextStatement(false);
            // The set at the condition is the intersection of both paths when both reach it, the
            // continue set alone when only continue does, and the set from allDefined when neither
            // does.
            if (continueDefSet != null) {
                if (completes) {
                    parser.defSet.and(continueDefSet);
                } else {
                    parser.defSet = continueDefSet;
                }
            } else if (!completes) {
                parser.defSet = allDefined(parser);
            }
            Expression c = condition = resolveCondition(parser, condition);
            if (!c.isConstantBooleanExpression()) {
                // the line number entry of the condition
                parser.estimatedLineCount++;
            }
            // A constant true condition never exits by being false, so there is no exit set.
            // Otherwise branchDefSet gives what is assigned when the condition is false.
            BitSet exitDefSet = c.isConstantBooleanExpression() && c.getConstantBooleanExpressionValue()
                ? null : branchDefSet(parser, c, false);
            loopRec.insertLabels();
            leaveLoop(parser, exitDefSet);
        } finally {
            // Restores the enclosing switch or loop even when checking throws, so later statements
            // do not see this loop as innermost.
            parser.innerSwitchLoop = outer;
        }
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        Label bodyLabel = new Label();
        g.setLabel(bodyLabel);
        SwitchLoopList outer = g.parser.innerSwitchLoop;
        g.parser.innerSwitchLoop = loopRec;
        // Fresh labels are made only for a break or continue that targets this loop, before the
        // body is generated so jumps in the body can name them.
        if (loopRec.continueSymbol != null) {
            loopRec.continueSymbol.label = new Label();
        }
        if (loopRec.breakSymbol != null) {
            loopRec.breakSymbol.label = new Label();
        }
        bodyStatements.generateByteCode(g);
        // Restored before the condition, which belongs to this loop but is not inside its body.
        g.parser.innerSwitchLoop = outer;
        Expression c = condition;
        // With no fall-through and no continue, the condition is dead code and nothing is
        // generated for it.
        if (!conditionReached()) {
            return;
        }
        // Constant true becomes an unconditional goto back to the body; constant false emits
        // nothing and falls through.
        if (c.isConstantBooleanExpression()) {
            if (c.getConstantBooleanExpressionValue()) {
                g.generateBranch_goto(bodyLabel);
            }
        } else {
            g.generateLineNumber(Scanner.positionToLine(c.pos));
            // Branches back to bodyLabel while the condition holds; otherwise control falls
            // through past the loop.
            c.generateByteCodeBranch(g, bodyLabel, false);
        }
    }

    private boolean conditionReached() {
        // The condition is reached by the body completing or by a continue to this loop.
        return bodyStatements.canReachNextStatement(false) || loopRec.continueSymbol != null;
    }

    /**
     * The loop completes if it has a break, or if the condition is reached and is not constant
     * true. For example, do { } while (true) without a break gives false.
     */
    boolean canReachNextStatement(boolean recursive) {
        return loopRec.breakSymbol != null || conditionReached()
            && !(condition.isConstantBooleanExpression() && condition.getConstantBooleanExpressionValue());
    }
}

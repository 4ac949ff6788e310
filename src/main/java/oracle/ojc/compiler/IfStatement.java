/*
 * Handles an if statement. resolveAndCheck resolves the condition, checks each branch under the
 * definite-assignment state that holds when the condition is true or false, and then merges the
 * def and pos sets of only those branches that can complete normally. generateByteCode emits just
 * the taken branch when the condition is constant; otherwise it emits a conditional jump over the
 * then branch and, when there is an else, a goto over the else.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

final class IfStatement extends Statement {
    Expression condition;
    StatementList thenStatements, elseStatements;

    IfStatement(StatementList parent, int pos, Expression condition, StatementList thenStatements, StatementList elseStatements) {
        super(parent, pos, (byte) 4);
        this.condition = condition;
        this.thenStatements = thenStatements;
        this.elseStatements = elseStatements;
        thenStatements.parent = this;
        if (elseStatements != null) {
            elseStatements.parent = this;
        }
    }

    void resolveAndCheck(Parser parser) {
        Expression c = condition = resolveCondition(parser, condition);
        // Both branch sets are taken from the resolved condition before either branch is checked,
        // because checking the then branch replaces parser.defSet.
        BitSet elseDefSet = branchDefSet(parser, c, false);
        parser.defSet = branchDefSet(parser, c, true);
        // The pos set is saved so that the else branch starts from the state before the then
        // branch, not after it.
        BitSet posSet = (BitSet) parser.posSet.clone();
        thenStatements.resolveAndCheck(parser);
        BitSet thenDefSet = parser.defSet, thenPosSet = parser.posSet;
        boolean elseCompletes = true;
        // what the then branch assigns is not assigned in the else branch, nor after the statement
        // when the then branch cannot complete normally
        parser.posSet = posSet;
        if (elseStatements != null) {
            parser.defSet = elseDefSet;
            elseStatements.resolveAndCheck(parser);
            elseDefSet = parser.defSet;
            elseCompletes = elseStatements.canReachNextStatement(false);
        }
        // only the branches that complete normally meet after the statement
        if (!thenStatements.canReachNextStatement(false)) {
            // When the then branch cannot complete, only the else state survives; with no else,
            // that is the state for a false condition.
            thenDefSet = elseDefSet;
        } else if (elseCompletes) {
            // When both branches complete, a variable is assigned afterwards only if both paths
            // assign it, and possibly assigned if either path might.
            thenDefSet.and(elseDefSet);
            parser.posSet.or(thenPosSet);
        } else {
            parser.posSet = thenPosSet;
        }
        parser.defSet = thenDefSet;
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        Expression c = condition;
        if (c.isConstantBooleanExpression()) {
            // only the branch taken is generated
            StatementList taken = c.getConstantBooleanExpressionValue() ? thenStatements : elseStatements;
            if (taken != null) {
                taken.generateByteCode(g);
            }
            return;
        }
        Label elseLabel = new Label();
        c.generateByteCodeBranch(g, elseLabel, true);
        thenStatements.generateByteCode(g);
        if (elseStatements != null) {
            Label endLabel = new Label();
            // No goto is emitted after a then branch that cannot fall through, for example one
            // that ends in return.
            if (thenStatements.canReachNextStatement(false)) {
                g.generateBranch_goto(endLabel);
            }
            g.setLabel(elseLabel);
            elseStatements.generateByteCode(g);
            g.setLabel(endLabel);
        } else {
            g.setLabel(elseLabel);
        }
    }

    boolean canReachNextStatement(boolean recursive) {
        // Without an else, the false path always reaches the next statement.
        return elseStatements == null || thenStatements.canReachNextStatement(recursive)
            || elseStatements.canReachNextStatement(recursive);
    }
}

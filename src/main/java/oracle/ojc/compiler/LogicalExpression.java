/*
 * Resolves and emits short-circuit && and ||. During resolution it keeps separate
 * definite-assignment sets for the true and false outcomes, so that an enclosing condition can ask
 * which variables are assigned when the whole expression is true or false. Two constant operands
 * fold into a boolean constant. The code is a chain of conditional jumps, and the value is turned
 * into 1 or 0 only when the expression is used as a value.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

/** && and || on booleans (Boolean unboxed from source 1.5), short-circuited. */
final class LogicalExpression extends BinaryExpression {
    /** The def-sets after the expression when it is true / false (null without flow analysis). */
    private BitSet trueDefSet, falseDefSet;

    LogicalExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    /** The def-set after the resolved e when it yields value: every variable where it cannot. */
    static BitSet defSetWhen(Parser parser, Expression e, boolean value) {
        // A nested logical expression supplies its outcome-specific set; any other expression
        // supplies the current def set.
        BitSet set = (BitSet) (e.isLogicalExpression() ? value ? e.getLogicalExpressionTrueDefSet()
            : e.getLogicalExpressionFalseDefSet() : parser.defSet).clone();
        // An outcome that a constant can never produce is unreachable, so every variable counts as
        // assigned there; for a constant false, the set for true is made full.
        if (e.isConstantBooleanExpression() && e.getConstantBooleanExpressionValue() != value) {
            MethodSymbol m = parser.currentMethodSymbol;
            // Bits 0 to fieldCount + localVarCount - 1 cover every field and every local of the
            // current method; outside a method, only the fields are covered.
            set.set(0, parser.currentClassSymbol.cd.fieldCount + (m == null ? 0 : m.localVarCount));
        }
        return set;
    }

    Expression resolveAndCheck(Parser parser) {
        boolean and = kind == EK_LOGICAL_AND;
        Expression l = leftOperand.resolveAndCheck(parser);
        // the state when the left operand alone decides (false for &&, true for ||)
        BitSet decided = null;
        // defSet is null when no flow analysis runs; then no sets are kept, and
        // isLogicalExpression stays false.
        if (parser.defSet != null) {
            decided = defSetWhen(parser, l, !and);
            // The right operand runs only when the left one is true for && (false for ||), so it
            // is checked under that state.
            parser.defSet = defSetWhen(parser, l, and);
        }
        Expression r = rightOperand.resolveAndCheck(parser);
        if (decided != null) {
            trueDefSet = defSetWhen(parser, r, true);
            falseDefSet = defSetWhen(parser, r, false);
            (and ? falseDefSet : trueDefSet).and(decided);
            // After the expression, a variable is definitely assigned only if it is assigned under
            // both outcomes.
            parser.defSet = (BitSet) trueDefSet.clone();
            parser.defSet.and(falseDefSet);
        }
        TypeSymbol lt = l.getType(), rt = r.getType();
        if (lt.isErroneous() || rt.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        if (unboxed(parser, lt).typeKind != 2 || unboxed(parser, rt).typeKind != 2) {
            return notApplicable(parser, lt, rt);
        }
        leftOperand = l.promoteType(parser, TypeSymbol.booleanSymbol);
        rightOperand = r.promoteType(parser, TypeSymbol.booleanSymbol);
        setType(TypeSymbol.booleanSymbol);
        return foldExpression();
    }

    Expression foldExpression() {
        // Folding happens only when both operands are constants.
        if (!isConstant(leftOperand) || !isConstant(rightOperand)) {
            return this;
        }
        boolean a = leftOperand.getConstantBooleanExpressionValue(), b = rightOperand.getConstantBooleanExpressionValue();
        return new BooleanConstantExpression(pos, kind == EK_LOGICAL_AND ? a && b : a || b);
    }

    boolean isLogicalExpression() {
        return trueDefSet != null;
    }

    BitSet getLogicalExpressionTrueDefSet() {
        return trueDefSet;
    }

    BitSet getLogicalExpressionFalseDefSet() {
        return falseDefSet;
    }

    void generateByteCode(ByteCodeGenerator g) {
        generateValue(g, this);
    }

    /** 1 or 0 from the branches of the boolean e. */
    static void generateValue(ByteCodeGenerator g, Expression e) {
        Label falseLabel = new Label(), endLabel = new Label();
        // Jumps to falseLabel when the expression is false; the true path pushes 1 and jumps past
        // the 0.
        e.generateByteCodeBranch(g, falseLabel, true);
        IntConstantExpression.generateByteCodeIntConstant(g, 1);
        g.generateBranch_goto(endLabel);
        // The 1 pushed before the goto is not on the stack at falseLabel, so the height is lowered
        // and the 0 path starts from the same height.
        g.decOpStackHeight(1);
        g.setLabel(falseLabel);
        IntConstantExpression.generateByteCodeIntConstant(g, 0);
        g.setLabel(endLabel);
    }

    void generateByteCodeBranch(ByteCodeGenerator g, Label target, boolean branchOnFalse) {
        boolean and = kind == EK_LOGICAL_AND;
        // the left operand skips the right one when it decides: && when false, || when true
        Label skip = and == branchOnFalse ? target : new Label();
        leftOperand.generateByteCodeBranch(g, skip, and);
        rightOperand.generateByteCodeBranch(g, target, branchOnFalse);
        // The fresh label is bound after the right operand, so it is reached only when the left
        // operand decided the result.
        if (skip != target) {
            g.setLabel(skip);
        }
    }
}

/*
 * A constant of boolean type, created for example when BitExpression folds two constants. It
 * reports itself as a constant boolean expression, pushes its value as the int 1 or 0, and turns a
 * conditional branch into either a goto or no code.
 */
package oracle.ojc.compiler;

final class BooleanConstantExpression extends ConstantExpression {
    boolean bval;

    BooleanConstantExpression(int pos, boolean value) {
        super(pos);
        bval = value;
        setType(TypeSymbol.booleanSymbol);
    }

    Object value() {
        return bval;
    }

    boolean isConstantBooleanExpression() {
        return true;
    }

    boolean getConstantBooleanExpressionValue() {
        return bval;
    }

    void generateByteCode(ByteCodeGenerator g) {
        IntConstantExpression.generateByteCodeIntConstant(g, bval ? 1 : 0);
    }

    /** Jumps unconditionally when the value is the one branched on, otherwise emits nothing. */
    void generateByteCodeBranch(ByteCodeGenerator g, Label target, boolean branchOnFalse) {
        // For example true with branchOnFalse false satisfies bval != branchOnFalse, so the goto
        // is emitted.
        if (bval != branchOnFalse) {
            g.generateBranch_goto(target);
        }
    }
}

package oracle.ojc.compiler;

/** &= |= ^= on a boolean or integral variable (or its wrapper). */
final class AssignmentBitExpression extends AssignmentBitOperationExpression {
    AssignmentBitExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression e = super.resolveAndCheck(parser);
        if (e == this) {
            TypeSymbol lt = leftOperand.getType(), rt = rightOperand.getType();
            if ((TypeSymbol.binaryNumericPromotion(parser, lt, rt).typeClass & 0x30) != 0) {
                return notApplicable(parser, lt, rt); // float or double
            }
            leftOperand.markDefined(parser);
        }
        return e;
    }

    void generateByteCode(ByteCodeGenerator g) {
        int i = kind == EK_ASSIGNMENT_BIT_AND ? 0x7e : 0x80 + 2 * (kind - EK_ASSIGNMENT_BIT_OR); // iand, ior, ixor
        generateByteCode(g, (byte) i, (byte) (i + 1));
    }
}

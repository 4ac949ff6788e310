package oracle.ojc.compiler;

final class AssignmentBitExpression extends AssignmentBitOperationExpression {
    AssignmentBitExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

package oracle.ojc.compiler;

final class AssignmentOperationExpression extends BinaryExpression {
    AssignmentOperationExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

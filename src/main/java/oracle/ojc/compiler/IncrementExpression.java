package oracle.ojc.compiler;

final class IncrementExpression extends UnaryExpression {
    IncrementExpression(byte kind, int pos, Expression operand) {
        super(kind, pos, operand);
    }

    Expression resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

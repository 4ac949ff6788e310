package oracle.ojc.compiler;

final class ArrayLengthExpression extends Expression {
    Expression array;

    ArrayLengthExpression(int pos, Expression array) {
        super((byte) 49, pos);
        this.array = array;
    }

    Expression resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

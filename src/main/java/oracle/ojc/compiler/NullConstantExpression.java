package oracle.ojc.compiler;

final class NullConstantExpression extends ConstantExpression {
    NullConstantExpression(int pos) {
        super(pos);
        setType(ReferenceTypeSymbol.nullTypeSymbol);
    }

    Expression resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

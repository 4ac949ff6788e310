package oracle.ojc.compiler;

final class ThrowStatement extends Statement {
    Expression value;

    ThrowStatement(StatementList parent, int pos, Expression value) {
        super(parent, pos, (byte) 15);
        this.value = value;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

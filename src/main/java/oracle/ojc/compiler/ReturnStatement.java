package oracle.ojc.compiler;

final class ReturnStatement extends Statement {
    Expression value;

    ReturnStatement(StatementList parent, int pos, Expression value) {
        super(parent, pos, (byte) 14);
        this.value = value;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

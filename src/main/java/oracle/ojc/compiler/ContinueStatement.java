package oracle.ojc.compiler;

final class ContinueStatement extends Statement {
    Identifier label;

    ContinueStatement(StatementList parent, int pos, Identifier label) {
        super(parent, pos, (byte) 13);
        this.label = label;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

package oracle.ojc.compiler;

final class BreakStatement extends Statement {
    Identifier label;

    BreakStatement(StatementList parent, int pos, Identifier label) {
        super(parent, pos, (byte) 12);
        this.label = label;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

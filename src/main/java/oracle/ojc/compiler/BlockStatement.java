package oracle.ojc.compiler;

final class BlockStatement extends Statement {
    StatementList statements;

    BlockStatement(StatementList parent, int pos, StatementList statements) {
        super(parent, pos, (byte) 3);
        this.statements = statements;
        statements.parent = this;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

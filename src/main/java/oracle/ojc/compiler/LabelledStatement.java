package oracle.ojc.compiler;

final class LabelledStatement extends Statement {
    LabelSymbol labelSymbol;
    StatementList statements;

    LabelledStatement(StatementList parent, int pos, LabelSymbol labelSymbol, StatementList statements) {
        super(parent, pos, (byte) 8);
        this.labelSymbol = labelSymbol;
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

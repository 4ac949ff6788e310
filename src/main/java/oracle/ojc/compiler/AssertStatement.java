package oracle.ojc.compiler;

final class AssertStatement extends Statement {
    Expression condition, detail;

    AssertStatement(StatementList parent, int pos, Expression condition, Expression detail) {
        super(parent, pos, (byte) 20);
        this.condition = condition;
        this.detail = detail;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

package oracle.ojc.compiler;

final class DoStatement extends LoopStatement {
    Expression condition;

    DoStatement(StatementList parent, int pos, int endPos, Expression condition, StatementList body) {
        super(parent, pos, endPos, (byte) 10, body);
        this.condition = condition;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

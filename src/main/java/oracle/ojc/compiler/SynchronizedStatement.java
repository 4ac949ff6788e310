package oracle.ojc.compiler;

final class SynchronizedStatement extends Statement {
    Expression lock;
    StatementList body;
    // local slot holding the monitor while the body runs
    short lockVariable;

    SynchronizedStatement(StatementList parent, int pos, Expression lock, StatementList body) {
        super(parent, pos, (byte) 18);
        this.lock = lock;
        this.body = body;
        body.parent = this;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

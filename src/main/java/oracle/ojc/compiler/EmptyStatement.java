package oracle.ojc.compiler;

final class EmptyStatement extends Statement {

    EmptyStatement(StatementList parent, int pos) {
        super(parent, pos, (byte) 0);
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

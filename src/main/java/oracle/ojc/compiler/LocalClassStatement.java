package oracle.ojc.compiler;

final class LocalClassStatement extends Statement {
    RawClassSymbol classSymbol;

    LocalClassStatement(StatementList parent, int pos, RawClassSymbol classSymbol) {
        super(parent, pos, (byte) 2);
        this.classSymbol = classSymbol;
    }

    void resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

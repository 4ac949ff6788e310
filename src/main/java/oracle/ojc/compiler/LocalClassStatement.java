package oracle.ojc.compiler;

/**
 * Marks where a local class is declared. The driver resolves and generates the class itself
 * with the other classes, so the statement checks nothing and has no code.
 */
final class LocalClassStatement extends Statement {
    RawClassSymbol classSymbol;

    LocalClassStatement(StatementList parent, int pos, RawClassSymbol classSymbol) {
        super(parent, pos, (byte) 2);
        this.classSymbol = classSymbol;
    }

    void resolveAndCheck(Parser parser) {
    }

    void generateByteCode(ByteCodeGenerator g) {
    }
}

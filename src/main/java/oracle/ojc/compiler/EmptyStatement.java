/*
 * A lone semicolon: checking only reports a warning at its position, and it generates no bytecode.
 */
package oracle.ojc.compiler;

final class EmptyStatement extends Statement {

    EmptyStatement(StatementList parent, int pos) {
        super(parent, pos, (byte) 0);
    }

    void resolveAndCheck(Parser parser) {
        parser.warning(null, Message.warningEmptyStatement, pos);
    }

    void generateByteCode(ByteCodeGenerator g) {
        // no code
    }
}

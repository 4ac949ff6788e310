/*
 * A braced block that resolves, generates and answers reachability through its statement list, and
 * sets itself as the list's parent when constructed.
 */
package oracle.ojc.compiler;

final class BlockStatement extends Statement {
    StatementList statements;

    BlockStatement(StatementList parent, int pos, StatementList statements) {
        super(parent, pos, (byte) 3);
        this.statements = statements;
        statements.parent = this;
    }

    void resolveAndCheck(Parser parser) {
        statements.resolveAndCheck(parser);
        MethodSymbol m = parser.currentMethodSymbol;
        // parent.parent null means the block has no enclosing statement; inside a class or dynamic
        // initializer method that makes it an initializer block, which is reported when it cannot
        // complete normally.
        if (parent.parent == null && (m.isClassInitializer() || m.isDynamicInitializer())
            && !statements.canReachNextStatement(false)) {
            // an initializer block; the next one is reached all the same
            parser.error(Message.errorInitializerCompletes, pos, false);
        } else {
            checkReachability(parser);
        }
    }

    void generateByteCode(ByteCodeGenerator g) {
        statements.generateByteCode(g);
    }

    boolean canReachNextStatement(boolean recursive) {
        return statements.canReachNextStatement(recursive);
    }
}

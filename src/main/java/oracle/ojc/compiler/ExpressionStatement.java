package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ExpressionStatement extends Statement {
    void resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    Expression expr;
    ExpressionStatement(StatementList p, int pos, Expression e) { super(p, pos, (byte) 1); expr = e; }
}

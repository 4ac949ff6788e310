package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class EndOfScopeStatement extends Statement {
    void resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    Scope scope;
    EndOfScopeStatement(StatementList p, int pos) { super(p, pos, (byte) 22); }
}

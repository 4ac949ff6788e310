package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class EndOfScopeStatement extends Statement {
    void resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    EndOfScopeStatement(StatementList p, int pos) { super(null, (int) 0, (byte) 0); throw new UnsupportedOperationException("gap"); }
}

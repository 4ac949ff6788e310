package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class DynamicInitializationStatement extends Statement {
    void resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    DynamicInitializationStatement(StatementList l) { super(null, (int) 0, (byte) 0); throw new UnsupportedOperationException("gap"); }
}

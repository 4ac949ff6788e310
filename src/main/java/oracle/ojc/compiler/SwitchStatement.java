package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class SwitchStatement extends Statement {
    void resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    StatementList bodyStatements;
    Expression switchExpr;
    EnumMap emc;
    static class EnumMap {
        int getEnumConst(RawClassSymbol c, FieldSymbol f) { throw new UnsupportedOperationException("gap"); }
    }
    SwitchStatement(StatementList p, int pos) { super(p, pos, (byte) 16); }
}

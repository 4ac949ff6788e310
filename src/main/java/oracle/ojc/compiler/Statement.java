package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class Statement {
    Statement next, prev;
    StatementList parent;
    int pos;
    byte kind;
    Statement(StatementList parent, int pos, byte kind) {
        this.parent = parent;
        this.pos = pos;
        this.kind = kind;
    }
    abstract void resolveAndCheck(Parser p);
    abstract void generateByteCode(ByteCodeGenerator g);
    boolean canReachNextStatement(boolean b) { throw new UnsupportedOperationException("gap"); }
    boolean isCodeStatement() { throw new UnsupportedOperationException("gap"); }
    boolean isLoopExitStatement() { throw new UnsupportedOperationException("gap"); }
    void setLastStatement() { throw new UnsupportedOperationException("gap"); }
    void insertAfter(Statement s) { throw new UnsupportedOperationException("gap"); }
    void insertBefore(Statement s) { throw new UnsupportedOperationException("gap"); }
    void updateDefUseSetsAfterReturn(Parser p) { throw new UnsupportedOperationException("gap"); }
    void updateDefUseSetsAfterThrow(Parser p, ClassSymbol c) { throw new UnsupportedOperationException("gap"); }
    void updateDefUseSetsAfterBreak(Parser p, LabelSymbol l) { throw new UnsupportedOperationException("gap"); }
    void updateDefUseSetsAfterContinue(Parser p, LabelSymbol l) { throw new UnsupportedOperationException("gap"); }
}

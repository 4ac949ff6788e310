package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class LoopStatement extends Statement {
    int endPos;
    StatementList bodyStatements;
    SwitchLoopList loopRec;
    java.util.BitSet continueDefSet, resultDefSet, resultPosSet, resultUseSet;
    LoopStatement(StatementList parent, int pos, int endPos, byte kind, StatementList body) {
        super(parent, pos, kind);
        this.endPos = endPos;
        this.bodyStatements = body;
        if (body != null) {
            body.parent = this;
        }
    }
    void checkPosibleReinitializations(Parser p) { throw new UnsupportedOperationException("gap"); }
}

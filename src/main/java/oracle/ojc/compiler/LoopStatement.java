package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Base of the loops. Breaks and continues aimed at this loop leave their def-sets here: the
 * intersection in resultDefSet / continueDefSet, the unions in resultPosSet / continuePosSet /
 * resultUseSet.
 */
abstract class LoopStatement extends Statement {
    int endPos;
    StatementList bodyStatements;
    SwitchLoopList loopRec;
    BitSet continueDefSet, resultDefSet, resultPosSet, resultUseSet, continuePosSet;

    LoopStatement(StatementList parent, int pos, int endPos, byte kind, StatementList body) {
        super(parent, pos, kind);
        this.endPos = endPos;
        this.bodyStatements = body;
        if (body != null) {
            body.parent = this;
        }
    }

    void updateDefUseSetsAfterBreak(Parser parser, LabelSymbol label) {
        if (label != loopRec.breakSymbol) {
            super.updateDefUseSetsAfterBreak(parser, label);
        } else if (resultDefSet == null) {
            resultDefSet = (BitSet) parser.defSet.clone();
            resultPosSet = (BitSet) parser.posSet.clone();
            resultUseSet = (BitSet) parser.useSet.clone();
        } else {
            resultDefSet.and(parser.defSet);
            resultPosSet.or(parser.posSet);
            resultUseSet.or(parser.useSet);
        }
    }

    void updateDefUseSetsAfterContinue(Parser parser, LabelSymbol label) {
        if (label != loopRec.continueSymbol) {
            super.updateDefUseSetsAfterContinue(parser, label);
        } else if (continueDefSet == null) {
            continueDefSet = (BitSet) parser.defSet.clone();
            continuePosSet = (BitSet) parser.posSet.clone();
        } else {
            continueDefSet.and(parser.defSet);
            continuePosSet.or(parser.posSet);
        }
    }

    /**
     * After the loop: the condition's exit set (null when it never ends the loop) meets the
     * breaks' sets; an endless loop without break is never left.
     */
    void leaveLoop(Parser parser, BitSet exitDefSet) {
        if (resultDefSet != null) {
            if (exitDefSet == null) {
                exitDefSet = resultDefSet;
            } else {
                exitDefSet.and(resultDefSet);
            }
            parser.useSet.or(resultUseSet);
        }
        parser.defSet = exitDefSet != null ? exitDefSet : allDefined(parser);
        checkPosibleReinitializations(parser);
    }

    /**
     * A final variable declared before the loop and possibly assigned on a path that goes round
     * again (the normal end of the body or a continue) may be assigned once per iteration. Then the
     * breaks' possibly assigned variables join parser.posSet.
     */
    void checkPosibleReinitializations(Parser parser) {
        BitSet before = loopRec.posSet;
        BitSet again = (BitSet) (bodyStatements == null || bodyStatements.canReachNextStatement(false) ? parser.posSet : before).clone();
        if (continuePosSet != null) {
            again.or(continuePosSet);
        }
        if (resultPosSet != null) {
            parser.posSet.or(resultPosSet);
        }
        if (parser.suspendDataFlowChecking) {
            return;
        }
        RawClassSymbol cls = parser.currentClassSymbol;
        int fieldCount = cls.cd.fieldCount;
        ArrayList locals = parser.currentMethodSymbol.cmd.localVariables;
        for (int i = again.nextSetBit(0); i >= 0; i = again.nextSetBit(i + 1)) {
            if (before.get(i)) {
                continue;
            }
            Symbol variable = null;
            if (i < fieldCount) {
                FieldSymbol field = cls.cd.fieldList;
                while (field != null && field.index != i) {
                    field = field.nextInClass;
                }
                if (field != null && (field.access & 0x10) != 0) {
                    variable = field;
                }
            } else if (i - fieldCount < locals.size()) {
                MethodVariableSymbol local = (MethodVariableSymbol) locals.get(i - fieldCount);
                if (local != null && (local.access & 0x10) != 0 && local.pos < pos) {
                    variable = local;
                }
            }
            if (variable != null) {
                parser.error(Message.errorFinalAssignedInLoop, pos, false, variable.errorName());
            }
        }
    }
}

package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.BitSet;

//  Used by CaseStatement and BreakStatement to identify matching SwitchStatement.
//  Can also be used by ContinueStatement to identify matching LoopStatement.
final class SwitchLoopList {

    /**
     * The next enclosing switch or loop; the chain runs from innermost to outermost.
     */
    SwitchLoopList outerSwitchLoop;

    SwitchStatement switchStmt;
    LoopStatement loopStmt;
    // If 'switchStmt' is non-null, 'caseStmts' holds the case statements of
    // that switch statement.
    ArrayList caseStmts; // Array of CaseStatement
    
    // Symbols used by BreakStatement, ContinueStatement and SwitchStatement
    LabelSymbol breakSymbol, continueSymbol;

    // Copies of the def, pos and use sets passed on creation
    BitSet defSet, posSet, useSet;

    SwitchLoopList(SwitchLoopList outerSwitchLoop, SwitchStatement statement,
                   LoopStatement loopStmt, BitSet defSet, BitSet posSet, BitSet useSet) {
        this.outerSwitchLoop = outerSwitchLoop;
        this.switchStmt = statement;
        this.loopStmt = loopStmt;
        // The sets are cloned so later changes to the caller's sets do not alter these snapshots.
        this.defSet = (BitSet) defSet.clone();
        this.posSet = (BitSet) posSet.clone();
        this.useSet = (BitSet) useSet.clone();
        if (statement != null) {
            this.caseStmts = new ArrayList();
        }
    }

    //-----------------------------------------------------------------

    // Returns 'true' if in a loop, otherwise false.
    boolean inLoop() {
        for (SwitchLoopList switchLoop = this; switchLoop != null; switchLoop = switchLoop.outerSwitchLoop) {
            if (switchLoop.loopStmt != null) {
                return true;
            }
        }
        return false;
    }

    // Returns surrounding loop statement.
    LoopStatement getLoopStatement() {
        for (SwitchLoopList switchLoop = this; switchLoop != null; switchLoop = switchLoop.outerSwitchLoop) {
            if (switchLoop.loopStmt != null) {
                return switchLoop.loopStmt;
            }
        }
        return null;
    }

    //-----------------------------------------------------------------

    LabelSymbol getBreakSymbol() {
        LabelSymbol symbol = breakSymbol;
        if (symbol == null) {
            // Labels are created only on first request, so insertLabels() adds only the labels
            // some statement asked for.
            symbol = new LabelSymbol(0, null);
            symbol.label = new Label();
            breakSymbol = symbol;
        }
        return symbol;
    }

    LabelSymbol getContinueSymbol() {
        // Only loops have a continue target.
        assert loopStmt != null;

        LabelSymbol symbol = continueSymbol;
        if (symbol == null) {
            symbol = new LabelSymbol(0, null);
            symbol.label = new Label();
            continueSymbol = symbol;
        }
        return symbol;
    }

    //-----------------------------------------------------------------

    //  Insert the break and continue labels that have been requested
    void insertLabels() {
        LabelSymbol breakSymbol = this.breakSymbol;
        if (breakSymbol != null) {
            if (switchStmt != null) {
                // The break target is placed right after the switch or loop statement.
                switchStmt.insertAfter(new LabelStatement(switchStmt.parent, 0, (byte) 7, breakSymbol));
            } else {
                loopStmt.insertAfter(new LabelStatement(loopStmt.parent, 0, (byte) 7, breakSymbol));
            }
        }
        LabelSymbol continueSymbol = this.continueSymbol;
        if (continueSymbol != null) {
            assert loopStmt != null;
            // The continue target is placed after the last body statement. This assumes the loop
            // body holds at least one statement.
            loopStmt.bodyStatements.last.insertAfter(new LabelStatement(loopStmt.bodyStatements,
                0, (byte) 7, continueSymbol));
        }
    }
}

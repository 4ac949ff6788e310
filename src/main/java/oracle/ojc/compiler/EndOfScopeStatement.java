package oracle.ojc.compiler;

import java.util.ArrayList;

/**
 * Ends the live ranges (LocalVariableTable) of the locals of a block, at its closing brace.
 */
final class EndOfScopeStatement extends Statement {
    /** The scope around the block: locals visible there stay live. */
    Scope scope;

    EndOfScopeStatement(StatementList parent, int pos) {
        super(parent, pos, (byte) 22);
    }

    void resolveAndCheck(Parser parser) {
        // nothing to check; the ranges are set while generating
    }

    void generateByteCode(ByteCodeGenerator g) {
        short pc = g.generateGetPC();
        ArrayList locals = g.methodSymbol.cmd.localVariables;
        for (int i = 0; i < locals.size(); i++) {
            Object o = locals.get(i);
            if (o instanceof LocalVariableSymbol) {
                LocalVariableSymbol v = (LocalVariableSymbol) o;
                // stored, not yet ended, and not visible outside the block
                if (v.startPC != -1 && (v.endPC & 0xffff) <= (v.startPC & 0xffff)
                    && (scope == null || !scope.isSubScopeOf(v.scope))) {
                    v.endPC = pc;
                }
            }
        }
    }

    boolean isCodeStatement() {
        return false;
    }
}

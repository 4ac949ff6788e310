/*
 * Holds a catch clause's position, caught-exception variable and body, plus a checked flag and the
 * next clause of the same chain.
 */
package oracle.ojc.compiler;

/**
 * One catch clause of a try statement.
 */
class CatchDescriptor {
    StatementList catchBody;
    LocalVariableSymbol catchVariable;
    boolean checked;
    CatchDescriptor next;
    int pos;

    CatchDescriptor(int pos, LocalVariableSymbol catchVariable, StatementList catchBody) {
        this.pos = pos;
        this.catchVariable = catchVariable;
        this.catchBody = catchBody;
    }
}

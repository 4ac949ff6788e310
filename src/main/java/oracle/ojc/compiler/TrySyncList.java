package oracle.ojc.compiler;

/**
 * The enclosing try and synchronized statements, innermost first.
 */
class TrySyncList {
    TrySyncList outerTrySync;
    TryStatement tryStmt;
    Statement syncStmt;

    TrySyncList(TrySyncList outer, TryStatement tryStmt, Statement syncStmt) {
        outerTrySync = outer;
        this.tryStmt = tryStmt;
        this.syncStmt = syncStmt;
    }
}

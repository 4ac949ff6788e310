package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class TrySyncList {
    TrySyncList outerTrySync;
    TryStatement tryStmt;
    Statement syncStmt;
    TrySyncList(TrySyncList o, TryStatement t, Statement s) { throw new UnsupportedOperationException("gap"); }
}

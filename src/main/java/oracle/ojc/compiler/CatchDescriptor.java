package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class CatchDescriptor {
    StatementList catchBody;
    LocalVariableSymbol catchVariable;
    boolean checked;
    CatchDescriptor next;
    int pos;
}

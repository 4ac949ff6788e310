package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class CodeCoachPragma {
    byte kind;
    int line;
    Identifier name;
    short nameIndex;
    CodeCoachPragma next;
    CodeCoachPragma(int range, byte kind, Identifier m) { throw new UnsupportedOperationException("gap"); }
}

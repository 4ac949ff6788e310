package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class LabelSymbol extends Symbol {
    Label label;
    LabelSymbol(int pos, Identifier id) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ElementValue {
    Identifier elementName;
    int pos;
    byte flags;
    TypeSymbol typeSymbol;
    byte tag;
    ElementValue(Identifier n, int pos, boolean a, boolean b) { elementName = n; this.pos = pos; flags = (byte) (a ? 1 : 0); }
    ElementValue resolveAndCheck(Parser p, Annotation a) { throw new UnsupportedOperationException("gap"); }
    int getAttributeLength() { throw new UnsupportedOperationException("gap"); }
    void generateConstantPoolEntries(ClassFileWriter w, ConstantPool c) { throw new UnsupportedOperationException("gap"); }
    void write(ClassFileWriter w) throws java.io.IOException { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class CharConstantExpression extends ConstantExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    char cval;
    CharConstantExpression(int pos, char v) { super(pos); cval = v; }
}

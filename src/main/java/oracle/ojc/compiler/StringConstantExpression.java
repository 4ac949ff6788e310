package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class StringConstantExpression extends ConstantExpression {
    StringConstantExpression(int pos, String v) { super(pos); sval = v; }
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    String sval;
}

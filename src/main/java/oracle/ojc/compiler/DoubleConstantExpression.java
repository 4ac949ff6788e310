package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class DoubleConstantExpression extends ConstantExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    double dval;
    DoubleConstantExpression(int pos, double v) { super(pos); dval = v; }
}

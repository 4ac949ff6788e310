package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class LongConstantExpression extends ConstantExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    long lval;
    LongConstantExpression(int pos, long v) { super(pos); lval = v; }
}

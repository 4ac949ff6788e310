package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class FloatConstantExpression extends ConstantExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    float fval;
    FloatConstantExpression(int pos, float v) { super(pos); fval = v; }
}

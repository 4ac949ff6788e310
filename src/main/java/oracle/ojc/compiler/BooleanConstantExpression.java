package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class BooleanConstantExpression extends ConstantExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    boolean bval;
    BooleanConstantExpression(int pos, boolean v) { super(pos); bval = v; }
}

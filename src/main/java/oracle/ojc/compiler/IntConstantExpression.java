package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class IntConstantExpression extends ConstantExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    int ival;
    IntConstantExpression(int pos, TypeSymbol t, int v) { super(pos); ival = v; setType(t); }
    void setTypeExempt(TypeSymbol t) { throw new UnsupportedOperationException("gap"); }
    static void generateByteCodeIntConstant(ByteCodeGenerator g, int v) { throw new UnsupportedOperationException("gap"); }
}

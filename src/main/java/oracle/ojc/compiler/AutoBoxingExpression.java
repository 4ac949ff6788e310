package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class AutoBoxingExpression extends BoxingExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    AutoBoxingExpression(Expression e, TypeSymbol t) { super((byte) 0, null); throw new UnsupportedOperationException("gap"); }
    static void generateByteCode(ByteCodeGenerator g, TypeSymbol from, TypeSymbol to) { throw new UnsupportedOperationException("gap"); }
}

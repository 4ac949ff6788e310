package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ErrorExpression extends Expression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    static ErrorExpression errorExpression;
    ErrorExpression(Error e) { super((byte) 0, 0); throw new UnsupportedOperationException("gap"); }
    static void initializeStatics() { throw new UnsupportedOperationException("gap"); }
    static void releaseStatics() { throw new UnsupportedOperationException("gap"); }
}

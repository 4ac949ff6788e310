package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ThisExpression extends Expression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    RawClassSymbol classSymbol;
    TypeSymbol outerClassSymbol;
    ThisExpression(int pos, RawClassSymbol c) { super((byte) 52, pos); classSymbol = c; }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class MethodVariableExpression extends Expression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    MethodVariableSymbol variable;
    MethodVariableExpression(int pos, MethodVariableSymbol v) { super((byte) 1, pos); variable = v; }
}

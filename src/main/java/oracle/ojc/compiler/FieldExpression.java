package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class FieldExpression extends MemberExpression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    Symbol field;
    FieldExpression(int pos, Symbol f, Expression thisArg) { super((byte) 1, pos, thisArg); field = f; }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class BoxingExpression extends UnaryExpression {
    BoxingExpression(byte kind, Expression operand) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    static TypeSymbol getPrimitiveType(Parser p, TypeSymbol t) { throw new UnsupportedOperationException("gap"); }
    static TypeSymbol getBoxedType(Parser p, TypeSymbol t) { throw new UnsupportedOperationException("gap"); }
    static boolean isBoxableType(TypeSymbol t) { throw new UnsupportedOperationException("gap"); }
}

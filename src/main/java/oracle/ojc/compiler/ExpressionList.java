package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ExpressionList {
    Expression expr;
    ExpressionList next;
    ExpressionList(Expression e) { throw new UnsupportedOperationException("gap"); }
    static String toFormalParamString(ExpressionList l) { throw new UnsupportedOperationException("gap"); }
}

/*
 * A singly linked list of expressions chained through next. toFormalParamString walks it for
 * messages; a null list gives "()".
 */
package oracle.ojc.compiler;

class ExpressionList {
    Expression expr;
    ExpressionList next;

    ExpressionList(Expression e) {
        expr = e;
    }

    /** The argument types for a message: "(int, java.lang.String)". */
    static String toFormalParamString(ExpressionList l) {
        StringBuffer sb = new StringBuffer("(");
        for (; l != null; l = l.next) {
            l.expr.getType().toString(sb);
            if (l.next != null)
                sb.append(", ");
        }
        return sb.append(')').toString();
    }
}

/*
 * Base for one-operand expressions: holds the operand, passing kind and position up.
 */
package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class UnaryExpression extends Expression {
    Expression operand;
    UnaryExpression(byte kind, int pos, Expression operand) {
        super(kind, pos);
        this.operand = operand;
    }
}

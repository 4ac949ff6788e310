package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class BinaryExpression extends Expression {
    Expression leftOperand, rightOperand;
    BinaryExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos);
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }
}

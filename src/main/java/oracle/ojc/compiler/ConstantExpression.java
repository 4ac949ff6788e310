package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

abstract class ConstantExpression extends Expression {
    ConstantExpression(int pos) {
        super((byte) 2, pos);
    }
}

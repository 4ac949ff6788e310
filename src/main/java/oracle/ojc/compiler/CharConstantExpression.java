/*
 * A char constant of type char: value() boxes it as a Character, and bytecode is generated through
 * the int constant path with the char's code.
 */
package oracle.ojc.compiler;

final class CharConstantExpression extends ConstantExpression {
    char cval;

    CharConstantExpression(int pos, char value) {
        super(pos);
        cval = value;
        setType(TypeSymbol.charSymbol);
    }

    Object value() {
        return cval;
    }

    void generateByteCode(ByteCodeGenerator g) {
        IntConstantExpression.generateByteCodeIntConstant(g, cval);
    }
}

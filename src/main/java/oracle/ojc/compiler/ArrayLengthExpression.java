package oracle.ojc.compiler;

/** a.length; made (with its type) by FieldExpression from a resolved array expression. */
final class ArrayLengthExpression extends Expression {
    Expression array;

    ArrayLengthExpression(int pos, Expression array) {
        super(EK_ARRAY_LENGTH, pos);
        this.array = array;
    }

    Expression resolveAndCheck(Parser parser) {
        setType(TypeSymbol.intSymbol);
        return this;
    }

    void generateByteCode(ByteCodeGenerator g) {
        array.generateByteCode(g);
        g.generate_8((byte) 0xbe); // arraylength
    }
}

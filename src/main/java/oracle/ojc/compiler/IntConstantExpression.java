package oracle.ojc.compiler;

/** An int, short or byte constant. */
final class IntConstantExpression extends ConstantExpression {
    int ival;

    IntConstantExpression(int pos, TypeSymbol type, int value) {
        super(pos);
        ival = value;
        setType(type);
    }

    Object value() {
        return ival;
    }

    /** Retypes a constant whose value is known to fit the narrower type. */
    void setTypeExempt(TypeSymbol type) {
        setType(type);
    }

    void generateByteCode(ByteCodeGenerator g) {
        generateByteCodeIntConstant(g, ival);
    }

    static void generateByteCodeIntConstant(ByteCodeGenerator g, int value) {
        g.generateIntConst(value);
        g.incOpStackHeight(1);
    }
}

package oracle.ojc.compiler;

/**
 * A literal or folded constant (kind EK_CONSTANT).
 */
abstract class ConstantExpression extends Expression {
    ConstantExpression(int pos) {
        super(EK_CONSTANT, pos);
    }

    /**
     * The value: Integer (int, short, byte), Character, Long, Float, Double, Boolean, String, or
     * null for the null literal.
     */
    abstract Object value();

    Expression resolveAndCheck(Parser parser) {
        return this;
    }

    static Number number(Object value) {
        return value instanceof Character ? Integer.valueOf((Character) value) : (Number) value;
    }

    /**
     * A new constant of type t at pos holding value, converted as a cast to t converts it. A String
     * or reference t takes the string value.
     */
    static ConstantExpression make(int pos, TypeSymbol t, Object value) {
        switch (t.typeKind) {
        case 2:
            return new BooleanConstantExpression(pos, (Boolean) value);
        case 3:
            return new IntConstantExpression(pos, t, (byte) number(value).intValue());
        case 4:
            return new CharConstantExpression(pos, (char) number(value).intValue());
        case 5:
            return new IntConstantExpression(pos, t, (short) number(value).intValue());
        case 6:
            return new IntConstantExpression(pos, t, number(value).intValue());
        case 7:
            return new LongConstantExpression(pos, number(value).longValue());
        case 8:
            return new FloatConstantExpression(pos, number(value).floatValue());
        case 9:
            return new DoubleConstantExpression(pos, number(value).doubleValue());
        default:
            ConstantExpression c = new StringConstantExpression(pos, String.valueOf(value));
            c.setType(t);
            return c;
        }
    }

    /** The value of a constant variable of type t initialized by init, as a new constant at pos, or null. */
    static ConstantExpression ofVariable(int pos, TypeSymbol t, Expression init) {
        if (init != null && init.kind == EK_CONSTANT) {
            Object value = ((ConstantExpression) init).value();
            // an initializer of the wrong type is reported with the variable
            if (t.typeKind == 2 ? value instanceof Boolean
                : t.isNumericType() ? value instanceof Number || value instanceof Character : value instanceof String) {
                return make(pos, t, value);
            }
        }
        return null;
    }

    /** ldc or ldc_w of a constant pool entry; the caller adjusts the stack. */
    static void generateLdc(ByteCodeGenerator g, short index) {
        if ((index & 0xffff) <= 0xff) {
            g.generate_8_8(ByteCodeConstants.ldc, (byte) index);
        } else {
            g.generate_8_16(ByteCodeConstants.ldc_w, index);
        }
    }
}

/*
 * Holds a double literal typed double. It pushes dconst_0 or dconst_1 for +0.0 or 1.0, and an
 * ldc2_w pool entry otherwise, two stack slots either way.
 */
package oracle.ojc.compiler;

final class DoubleConstantExpression extends ConstantExpression {
    double dval;

    DoubleConstantExpression(int pos, double value) {
        super(pos);
        dval = value;
        setType(TypeSymbol.doubleSymbol);
    }

    Object value() {
        return dval;
    }

    void generateByteCode(ByteCodeGenerator g) {
        // dconst_n only for +0.0 and 1.0
        if ((dval == 0 && Double.doubleToLongBits(dval) == 0) || dval == 1) {
            // 0x0e plus (int) dval gives 0x0e for 0.0 and 0x0f for 1.0; -0.0 was excluded by the
            // bit test.
            g.generate_8((byte) (0x0e + (int) dval));
        } else {
            g.generate_8_16((byte) 0x14, g.constantPool.enterConstantPoolDouble(dval)); // ldc2_w
        }
        g.incOpStackHeight(2);
    }
}

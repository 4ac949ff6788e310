/*
 * Holds a float literal and emits the shortest bytecode that pushes it: a one-byte fconst for +0,
 * 1 or 2, and otherwise an ldc of a constant-pool entry.
 */
package oracle.ojc.compiler;

final class FloatConstantExpression extends ConstantExpression {
    float fval;

    FloatConstantExpression(int pos, float value) {
        super(pos);
        fval = value;
        setType(TypeSymbol.floatSymbol);
    }

    Object value() {
        return fval;
    }

    void generateByteCode(ByteCodeGenerator g) {
        // fconst_n only for +0.0f, 1.0f and 2.0f; -0.0f needs the pool
        if ((fval == 0 && Float.floatToIntBits(fval) == 0) || fval == 1 || fval == 2) {
            // 0x0b is fconst_0, so adding the value picks fconst_0, fconst_1 or fconst_2; for
            // example, 2.0f gives 0x0d.
            g.generate_8((byte) (0x0b + (int) fval));
        } else {
            generateLdc(g, g.constantPool.enterConstantPoolFloat(fval));
        }
        // A float takes one stack slot on either path.
        g.incOpStackHeight(1);
    }
}

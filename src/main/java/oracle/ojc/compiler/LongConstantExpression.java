/*
 * Represents a long literal whose type is long, and pushes it with the one-byte opcodes for 0 and
 * 1 or with a constant-pool load otherwise.
 */
package oracle.ojc.compiler;

final class LongConstantExpression extends ConstantExpression {
    long lval;

    LongConstantExpression(int pos, long value) {
        super(pos);
        lval = value;
        setType(TypeSymbol.longSymbol);
    }

    Object value() {
        return lval;
    }

    void generateByteCode(ByteCodeGenerator g) {
        if (lval == 0 || lval == 1) {
            // Adding lval to 9 gives opcode 9 for 0 and 10 for 1.
            g.generate_8((byte) (9 + lval)); // lconst_0, lconst_1
        } else {
            g.generate_8_16((byte) 0x14, g.constantPool.enterConstantPoolLong(lval)); // ldc2_w
        }
        // A long fills two operand stack slots.
        g.incOpStackHeight(2);
    }
}

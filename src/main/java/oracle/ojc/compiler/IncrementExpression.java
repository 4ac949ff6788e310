/*
 * Checks and emits ++ and -- on a variable or array element. resolveAndCheck requires a variable
 * whose type unboxes to a numeric type and marks it as assigned. generateByteCode uses iinc for a
 * method variable of typeKind 6. In every other case it reads the value with the variable's
 * address kept beneath it, unboxes if needed, adds or subtracts one in the promoted type, narrows,
 * boxes again and writes back. When the result is used, it duplicates the old or the new value.
 */
package oracle.ojc.compiler;

/** ++ and -- before or after a numeric variable; a wrapper is unboxed and boxed again (source 1.5). */
final class IncrementExpression extends UnaryExpression {
    IncrementExpression(byte kind, int pos, Expression operand) {
        super(kind, pos, operand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression e = operand;
        // Only names and array accesses are resolved as read-before-write; anything else is
        // resolved elsewhere and rejected just below.
        if (e.kind == EK_IDENTIFIER || e.kind == EK_ARRAY) {
            e = e.resolveAndCheckReadBeforeWrite(parser);
        }
        if (e.kind != EK_IDENTIFIER && e.kind != EK_ARRAY) {
            // variable required
            return new ErrorExpression(parser.error(Message.errorDifferentKindRequired, operand.pos, e.kind == EK_ERROR,
                Message.variableString, Message.valueString));
        }
        TypeSymbol t = e.getType();
        if (t.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        // Unboxing first lets wrapper operands such as Integer or Double pass the numeric test.
        if (!BinaryExpression.unboxed(parser, t).isNumericType()) {
            return new ErrorExpression(parser.error(Message.errorOperatorNotApplicable, pos, false,
                (kind & 1) != 0 ? "++" : "--", t.errorName()));
        }
        // The operand counts as assigned after the expression.
        e.markDefined(parser);
        operand = e;
        setType(t);
        return this;
    }

    void generateByteCode(ByteCodeGenerator g) {
        Expression e = operand;
        TypeSymbol t = e.getType();
        // value means the result is used (type kind not 1); post covers the kinds up to
        // EK_POST_DECREMENT; an odd kind means increment.
        boolean value = getType().typeKind != 1, post = kind <= EK_POST_DECREMENT, inc = (kind & 1) != 0;
        if (t.typeKind == 6 && e instanceof MethodVariableExpression) {
            int slot = ((MethodVariableExpression) e).variable.varStackIndex & 0xffff;
            if (value && post) {
                e.generateByteCode(g);
            }
            // Plain iinc has a one-byte slot. A slot such as 300 needs the wide form, with a
            // 16-bit slot and a 16-bit increment written as bytes 0,1 for +1 or 0xff,0xff for -1.
            if (slot <= 255) {
                g.generate_8_8_8((byte) 0x84, (byte) slot, (byte) (inc ? 1 : -1)); // iinc
            } else {
                g.generate_8_8_16((byte) 0xc4, (byte) 0x84, (short) slot); // wide iinc
                g.generate_8_8((byte) (inc ? 0 : -1), (byte) (inc ? 1 : -1));
            }
            if (value && !post) {
                e.generateByteCode(g);
            }
            return;
        }
        // Leaves the address (array and index, or object) under the value, so that the write at
        // the end can use it.
        e.generateByteCodeReadBeforeWrite(g, !value);
        if (value && post) {
            // A postfix form keeps the old value, copied beneath the address.
            dupValue(g, e);
        }
        TypeSymbol p = t;
        if (t.isReferenceType()) {
            p = BoxingExpression.getPrimitiveType(g.parser, t);
            AutoUnboxingExpression.generateByteCode(g, t, p);
        }
        TypeSymbol promoted = TypeSymbol.unaryNumericPromotion(g.parser, p);
        // The index selects int, long, float or double; indexes 1 and 3 use two stack slots.
        int index = BinaryExpression.opcodeIndex(promoted), size = index == 1 || index == 3 ? 2 : 1;
        g.generate_8((byte) (index == 0 ? 0x04 : index == 1 ? 0x0a : index == 2 ? 0x0c : 0x0f)); // iconst_1, lconst_1, fconst_1, dconst_1
        g.incOpStackHeight(size);
        // 0x60 is iadd and 0x64 is isub; adding the index gives the long, float or double form.
        g.generate_8((byte) ((inc ? 0x60 : 0x64) + index)); // xadd, xsub
        g.decOpStackHeight(size);
        // Narrows back to the operand's primitive type, for example truncating a byte that was
        // promoted to int.
        g.generateNarrowingPrimitiveConversion(promoted.typeClass, p.typeKind);
        if (p != t) {
            AutoBoxingExpression.generateByteCode(g, p, t);
        }
        if (value && !post) {
            dupValue(g, e);
        }
        e.generateByteCodeWrite(g);
    }

    /** Copies the value on top of the stack below the address of the variable e (array and index, object, or none). */
    static void dupValue(ByteCodeGenerator g, Expression e) {
        // The number of address words under the value: 2 for an array and index, 0 for a method
        // variable or a static field (access bit 8), and 1 for an instance field's object.
        int address = e.kind == EK_ARRAY ? 2 : e instanceof MethodVariableExpression || (e.getAccess() & 8) != 0 ? 0 : 1;
        int size = (e.getType().typeClass & 0x28) != 0 ? 2 : 1;
        // For example, a one-slot value stored in an array element gives 0x59 + 2, which is
        // dup_x2.
        g.generate_8((byte) ((size == 2 ? 0x5c : 0x59) + address)); // dup, dup_x1, dup_x2, dup2 ...
        g.incOpStackHeight(size);
    }
}

/*
 * Resolves, folds and generates the three shift operators. Resolution promotes each operand on its
 * own, accepts only the promoted kinds 6 and 7, and gives the result the left operand's type. Two
 * constant operands are then folded into a constant. Otherwise the operands are pushed in order
 * and generateShift emits the single shift instruction, which other code can also call.
 */
package oracle.ojc.compiler;

/** << >> >>> on integral types; each operand is promoted on its own, the result has the left's type. */
final class ShiftExpression extends BinaryExpression {
    ShiftExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression l = leftOperand.resolveAndCheck(parser);
        Expression r = rightOperand.resolveAndCheck(parser);
        TypeSymbol lt = l.getType(), rt = r.getType();
        if (lt.isErroneous() || rt.isErroneous()) {
            // An operand that is already erroneous gives the error expression, so no further check
            // runs on it.
            return ErrorExpression.errorExpression;
        }
        TypeSymbol type = TypeSymbol.unaryNumericPromotion(parser, lt), count = TypeSymbol.unaryNumericPromotion(parser, rt);
        // `x | 1` equals 7 only for 6 and 7, so any other promoted kind on either side is not
        // applicable.
        if ((type.typeKind | 1) != 7 || (count.typeKind | 1) != 7) {
            return notApplicable(parser, lt, rt);
        }
        leftOperand = l.promoteType(parser, type);
        // The count keeps its own promoted type, so a long count leaves an int shift an int.
        rightOperand = r.promoteType(parser, count);
        setType(type);
        return foldExpression();
    }

    Expression foldExpression() {
        if (!isConstant(leftOperand) || !isConstant(rightOperand)) {
            return this;
        }
        // Java's shift operators mask the count to 5 bits for int and 6 for long, as the
        // instructions do, so folding gives the run-time value; e.g. 1 << 33 folds to 2. Taking
        // intValue of a long count keeps those low bits.
        Number x = ConstantExpression.number(((ConstantExpression) leftOperand).value());
        int n = ConstantExpression.number(((ConstantExpression) rightOperand).value()).intValue();
        Object result;
        if (getType().typeKind == 7) {
            long u = x.longValue();
            result = kind == EK_SHIFT_LEFT ? u << n : kind == EK_SHIFT_RIGHT ? u >> n : u >>> n;
        } else {
            int u = x.intValue();
            result = kind == EK_SHIFT_LEFT ? u << n : kind == EK_SHIFT_RIGHT ? u >> n : u >>> n;
        }
        return ConstantExpression.make(pos, getType(), result);
    }

    void generateByteCode(ByteCodeGenerator g) {
        leftOperand.generateByteCode(g);
        rightOperand.generateByteCode(g);
        // Subtracting EK_SHIFT_LEFT relies on the three shift kinds being consecutive in the order
        // <<, >>, >>>.
        generateShift(g, kind - EK_SHIFT_LEFT, getType(), rightOperand.getType());
    }

    /** The shift op (0 <<, 1 >>, 2 >>>) of a type value by a count of type count (long counts cut to int). */
    static void generateShift(ByteCodeGenerator g, int op, TypeSymbol type, TypeSymbol count) {
        if (count.typeKind == 7) {
            // Every shift instruction takes an int count, so a long count is narrowed first.
            g.generateNarrowingPrimitiveConversion(count.typeClass, (byte) 6); // l2i
        }
        // Example: op 2 on a long gives 0x78 + 4 + 1 = 0x7d, lushr.
        g.generate_8((byte) (0x78 + 2 * op + (type.typeKind == 7 ? 1 : 0))); // ishl ... lushr
        // Value and count are popped and one result is pushed.
        g.decOpStackHeight(1);
    }
}

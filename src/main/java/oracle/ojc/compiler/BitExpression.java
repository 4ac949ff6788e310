/*
 * Resolves, folds and emits the non-assignment bitwise operators. Two operands that unbox to
 * typeKind 2 give a boolean operation; otherwise binary numeric promotion must give typeKind 6 or
 * 7. Both operands are promoted to the chosen type before foldExpression tries to turn constant
 * operands into a single constant.
 */
package oracle.ojc.compiler;

/** | ^ & on booleans (not short-circuited) or on integral types. */
final class BitExpression extends BinaryExpression {
    BitExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression l = leftOperand.resolveAndCheck(parser);
        Expression r = rightOperand.resolveAndCheck(parser);
        TypeSymbol lt = l.getType(), rt = r.getType();
        if (lt.isErroneous() || rt.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        TypeSymbol type = TypeSymbol.booleanSymbol;
        // type stays boolean only when both sides unbox to typeKind 2; otherwise the assignment
        // inside the condition replaces it with the promoted type, e.g. int & long gives long.
        if ((unboxed(parser, lt).typeKind != 2 || unboxed(parser, rt).typeKind != 2)
            && ((type = TypeSymbol.binaryNumericPromotion(parser, lt, rt)).typeKind | 1) != 7) {
            return notApplicable(parser, lt, rt);
        }
        leftOperand = l.promoteType(parser, type);
        rightOperand = r.promoteType(parser, type);
        setType(type);
        return foldExpression();
    }

    Expression foldExpression() {
        if (!isConstant(leftOperand) || !isConstant(rightOperand)) {
            return this;
        }
        Object a = ((ConstantExpression) leftOperand).value(), b = ((ConstantExpression) rightOperand).value();
        if (a instanceof Boolean) {
            boolean u = (Boolean) a, v = (Boolean) b;
            // Two boolean constants fold to a new boolean constant, e.g. true ^ true gives false.
            return new BooleanConstantExpression(pos, kind == EK_BIT_OR ? u | v : kind == EK_BIT_XOR ? u ^ v : u & v);
        }
        // Integral constants fold in long; for int operands sign extension keeps the low 32 bits
        // equal to int arithmetic, e.g. -1 & 0xFF is 255 either way.
        long u = ConstantExpression.number(a).longValue(), v = ConstantExpression.number(b).longValue();
        return ConstantExpression.make(pos, getType(), kind == EK_BIT_OR ? u | v : kind == EK_BIT_XOR ? u ^ v : u & v);
    }

    void generateByteCode(ByteCodeGenerator g) {
        leftOperand.generateByteCode(g);
        rightOperand.generateByteCode(g);
        // Each long opcode is one above its int form (land is 0x7f), and a long operand takes two
        // slots off the stack instead of one.
        int wide = getType().typeKind == 7 ? 1 : 0;
        g.generate_8((byte) ((kind == EK_BIT_AND ? 0x7e : kind == EK_BIT_OR ? 0x80 : 0x82) + wide)); // iand, ior, ixor
        g.decOpStackHeight(1 + wide);
    }
}

/*
 * Type-checks, constant-folds and compiles unary + - ~ and !. resolveAndCheck promotes the
 * operand, rejects ~ on anything but int or long, converts the operand to the result type and
 * folds a constant operand. Code generation hands ! to LogicalExpression's branch code, emits a
 * neg opcode for -, and computes ~x as x ^ -1; + emits only its operand.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

/** Unary + - ~ on numbers (~ integral only) and ! on booleans; wrappers unboxed from source 1.5. */
final class UnaryOperatorExpression extends UnaryExpression {
    UnaryOperatorExpression(byte kind, int pos, Expression operand) {
        super(kind, pos, operand);
    }

    public String toString() {
        return kind == EK_UNARYPLUS ? "+" : kind == EK_NEGATE ? "-" : kind == EK_BIN_COMPLEMENT ? "~" : "!";
    }

    Expression resolveAndCheck(Parser parser) {
        Expression e = operand.resolveAndCheck(parser);
        TypeSymbol t = e.getType();
        if (t.isErroneous()) {
            // A failing operand has already been reported, so the shared error expression is
            // returned with no second message.
            return ErrorExpression.errorExpression;
        }
        // `!` accepts boolean or, once unboxed, Boolean; the other operators use unary numeric
        // promotion, so byte, short and char become int.
        TypeSymbol type = kind != EK_LOGICAL_NOT ? TypeSymbol.unaryNumericPromotion(parser, t)
            : BinaryExpression.unboxed(parser, t).typeKind == 2 ? TypeSymbol.booleanSymbol : TypeSymbol.errorSymbol;
        // After promotion ~ needs kind 6 or 7: an int gives 6|1 = 7 and is accepted, while a float
        // gives 8|1 = 9 and is rejected.
        if (type.isErroneous() || kind == EK_BIN_COMPLEMENT && (type.typeKind | 1) != 7) {
            return new ErrorExpression(parser.error(Message.errorOperatorNotApplicable, pos, false, toString(), t.errorName()));
        }
        operand = e.promoteType(parser, type);
        setType(type);
        // The expression folds into a constant here when the operand is one; otherwise it is
        // returned unchanged.
        return foldExpression();
    }

    Expression constantFolding() {
        // The operand may have become constant only now, so folding is retried on this node.
        operand = operand.constantFolding();
        return foldExpression();
    }

    Expression foldExpression() {
        if (!BinaryExpression.isConstant(operand)) {
            return this;
        }
        Object v = ((ConstantExpression) operand).value();
        TypeSymbol type = getType();
        switch (kind) {
        case EK_LOGICAL_NOT:
            return new BooleanConstantExpression(pos, !(Boolean) v);
        case EK_BIN_COMPLEMENT:
            // The complement is taken on the long value and made into the promoted type: ~5 gives
            // -6.
            return ConstantExpression.make(pos, type, ~ConstantExpression.number(v).longValue());
        case EK_NEGATE:
            // a long holds every negated int, a double every negated float
            return ConstantExpression.make(pos, type, type.typeKind >= 8 ? (Object) (-ConstantExpression.number(v).doubleValue())
                : (Object) (-ConstantExpression.number(v).longValue()));
        default:
            // Unary plus keeps the value, retyped to the promoted type.
            return ConstantExpression.make(pos, type, v);
        }
    }

    boolean isLogicalExpression() {
        // Only a ! whose operand is itself logical counts, so its definite-assignment sets come
        // from that operand.
        return kind == EK_LOGICAL_NOT && operand.isLogicalExpression();
    }

    BitSet getLogicalExpressionTrueDefSet() {
        // When !x is true x was false, so the true and false sets of the operand swap.
        return operand.getLogicalExpressionFalseDefSet();
    }

    BitSet getLogicalExpressionFalseDefSet() {
        return operand.getLogicalExpressionTrueDefSet();
    }

    void generateByteCode(ByteCodeGenerator g) {
        if (kind == EK_LOGICAL_NOT) {
            LogicalExpression.generateValue(g, this);
            return;
        }
        operand.generateByteCode(g);
        TypeSymbol type = getType();
        if (kind == EK_NEGATE) {
            // The neg opcode for the type is found by offset from ineg (0x74).
            g.generate_8((byte) (0x74 + BinaryExpression.opcodeIndex(type))); // ineg ... dneg
        } else if (kind == EK_BIN_COMPLEMENT) {
            // x ^ -1
            int size = type.typeKind == 7 ? 2 : 1;
            if (size == 2) {
                // Only 0 and 1 have short long-constant opcodes, so -1L comes from the constant
                // pool through ldc2_w.
                g.generate_8_16((byte) 0x14, g.constantPool.enterConstantPoolLong(-1L)); // ldc2_w
            } else {
                g.generateIntConst(-1);
            }
            g.incOpStackHeight(size);
            // 0x81 plus the slot size gives ixor (0x82) or lxor (0x83); for an int 5, pushing -1
            // and xoring yields -6.
            g.generate_8((byte) (0x81 + size)); // ixor, lxor
            // The xor consumes the -1 just pushed, returning the tracked height to one value of
            // the result.
            g.decOpStackHeight(size);
        }
    }

    void generateByteCodeBranch(ByteCodeGenerator g, Label target, boolean branchOnFalse) {
        // The operand branches with the sense inverted: jumping when the expression is false means
        // jumping when the operand is true.
        operand.generateByteCodeBranch(g, target, !branchOnFalse);
    }
}

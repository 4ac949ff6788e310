/*
 * Type-checks, folds and compiles the six comparison operators. resolveAndCheck resolves both
 * operands, then either checks two references for cast compatibility or unboxes both and promotes
 * them to one primitive type, storing the promoted operands; folding and code generation rely on
 * that, so it must run first. Constant operands fold into a BooleanConstantExpression, and
 * otherwise generateByteCodeBranch emits a conditional jump whose opcode comes from the operand
 * type and the conditions table, which generateByteCode reaches through
 * LogicalExpression.generateValue.
 */
package oracle.ojc.compiler;

/** == != < > <= >= on numbers (wrappers unboxed), booleans and, for == and !=, references. */
final class ComparisonExpression extends BinaryExpression {
    /** JVM condition (0 eq, 1 ne, 2 lt, 3 ge, 4 gt, 5 le) by kind - EK_EQUAL; c ^ 1 negates c. */
    private static final int[] conditions = { 0, 1, 2, 4, 5, 3 };

    ComparisonExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression l = leftOperand.resolveAndCheck(parser);
        Expression r = rightOperand.resolveAndCheck(parser);
        TypeSymbol lt = l.getType(), rt = r.getType();
        if (lt.isErroneous() || rt.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        TypeSymbol type = null;
        // == and != on two references only check that one could be cast to the other; null on
        // either side skips even that.
        if (kind <= EK_NOT_EQUAL && lt.isReferenceType() && rt.isReferenceType()) {
            if (lt != ReferenceTypeSymbol.nullTypeSymbol && rt != ReferenceTypeSymbol.nullTypeSymbol
                && !((ReferenceTypeSymbol) lt).isCastCompatible(parser, (ReferenceTypeSymbol) rt)) {
                return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, pos, false, rt.errorName(), lt.errorName()));
            }
        } else {
            // Everything else, including a reference against a primitive such as Integer == int,
            // is unboxed first.
            TypeSymbol lp = unboxed(parser, lt), rp = unboxed(parser, rt);
            // Two booleans compare only with == and !=.
            if (kind <= EK_NOT_EQUAL && lp.typeKind == 2 && rp.typeKind == 2) {
                type = TypeSymbol.booleanSymbol;
            } else if ((type = TypeSymbol.binaryNumericPromotion(parser, lp, rp)).isErroneous()) {
                // E.g. boolean < int has no promoted type and reports the operator as not
                // applicable.
                return notApplicable(parser, lt, rt);
            }
            l = l.promoteType(parser, type);
            r = r.promoteType(parser, type);
        }
        leftOperand = l;
        rightOperand = r;
        setType(TypeSymbol.booleanSymbol);
        // Folding runs after promotion, so constant operands already share one type.
        return foldExpression();
    }

    Expression foldExpression() {
        if (!isConstant(leftOperand) || !isConstant(rightOperand)) {
            return this;
        }
        Object a = ((ConstantExpression) leftOperand).value(), b = ((ConstantExpression) rightOperand).value();
        if (a instanceof String || b instanceof String) {
            return this; // String identity is not a constant
        }
        boolean result;
        if (a instanceof Boolean) {
            // The result is whether equals() agrees with ==, so != flips it.
            result = a.equals(b) == (kind == EK_EQUAL);
        } else {
            // double holds every int and float exactly; long is compared as long
            Number x = ConstantExpression.number(a), y = ConstantExpression.number(b);
            int c;
            // A long operand is compared as long, since a double would lose bits above 2^53.
            if (x instanceof Long || y instanceof Long) {
                c = Long.compare(x.longValue(), y.longValue());
            } else {
                double u = x.doubleValue(), v = y.doubleValue();
                // u != u only for NaN; every comparison with NaN is false except !=.
                if (u != u || v != v) {
                    return new BooleanConstantExpression(pos, kind == EK_NOT_EQUAL); // NaN
                }
                c = u < v ? -1 : u > v ? 1 : 0;
            }
            switch (kind) {
            case EK_EQUAL: result = c == 0; break;
            case EK_NOT_EQUAL: result = c != 0; break;
            case EK_LESS: result = c < 0; break;
            case EK_GREATER: result = c > 0; break;
            case EK_LESS_OR_EQUAL: result = c <= 0; break;
            default: result = c >= 0;
            }
        }
        return new BooleanConstantExpression(pos, result);
    }

    void generateByteCode(ByteCodeGenerator g) {
        LogicalExpression.generateValue(g, this);
    }

    void generateByteCodeBranch(ByteCodeGenerator g, Label target, boolean branchOnFalse) {
        // E.g. == branching when false gives condition 0 ^ 1 = 1, so ifne, 0x99 + 1.
        int condition = conditions[kind - EK_EQUAL] ^ (branchOnFalse ? 1 : 0);
        Expression l = leftOperand, r = rightOperand;
        TypeSymbol type = l.getType();
        int opcode;
        if (type.isReferenceType() || r.getType().isReferenceType()) {
            // A comparison with the null literal pushes only the other operand and uses ifnull or
            // ifnonnull.
            if (l.getType() == ReferenceTypeSymbol.nullTypeSymbol || r.getType() == ReferenceTypeSymbol.nullTypeSymbol) {
                (l.getType() == ReferenceTypeSymbol.nullTypeSymbol ? r : l).generateByteCode(g);
                opcode = 0xc6 + condition; // ifnull, ifnonnull
                g.decOpStackHeight(1);
            } else {
                l.generateByteCode(g);
                r.generateByteCode(g);
                opcode = 0xa5 + condition; // if_acmpeq, if_acmpne
                g.decOpStackHeight(2);
            }
        } else if ((type.typeClass & 0x38) == 0) {
            l.generateByteCode(g);
            // A non-boolean comparison against the constant 0 skips pushing it and uses the
            // one-operand ifeq family.
            if (type.typeKind != 2 && r.kind == EK_CONSTANT && ConstantExpression.number(((ConstantExpression) r).value()).intValue() == 0) {
                opcode = 0x99 + condition; // ifeq ... ifle
                g.decOpStackHeight(1);
            } else {
                r.generateByteCode(g);
                opcode = 0x9f + condition; // if_icmpeq ... if_icmple
                g.decOpStackHeight(2);
            }
        } else {
            l.generateByteCode(g);
            r.generateByteCode(g);
            int index = opcodeIndex(type);
            // NaN makes < and <= false with fcmpg/dcmpg, > and >= false with fcmpl/dcmpl
            boolean less = kind == EK_LESS || kind == EK_LESS_OR_EQUAL;
            // E.g. index 3 with < gives 0x95 + 2 + 1 = 0x98, dcmpg, and with > gives 0x97, dcmpl.
            g.generate_8((byte) (index == 1 ? 0x94 : 0x95 + 2 * (index - 2) + (less ? 1 : 0))); // lcmp, fcmpl/g, dcmpl/g
            // The compare pops two operands of one or two slots each and pushes one int, e.g. 2 *
            // 2 - 1 = 3 for two-slot values; the branch then pops that int.
            g.decOpStackHeight(2 * ((type.typeClass & 0x28) != 0 ? 2 : 1) - 1);
            opcode = 0x99 + condition;
            g.decOpStackHeight(1);
        }
        g.generateBranch((byte) opcode, target);
    }
}

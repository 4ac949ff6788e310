/*
 * Resolves, folds and emits the binary arithmetic operators. resolveAndCheck resolves both
 * operands. A + with a String side either folds two constants into one String constant or wraps
 * each operand in AppendStringExpression; otherwise both operands are promoted to the binary
 * numeric type and foldExpression computes constant operands at compile time. generateByteCode
 * emits one arithmetic opcode for numbers, or a builder sequence for strings, in which
 * generateAppend and the generator's doingStringConcatonation flag let a nested concatenation
 * append into the outer builder.
 */
package oracle.ojc.compiler;

/**
 * + - * / % on numbers; + with a String operand is string concatenation, appending both operands
 * (through AppendStringExpression) to one StringBuilder (StringBuffer below target 1.5).
 */
final class ArithmeticExpression extends BinaryExpression {
    ArithmeticExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    /**
     * True only for a type equal to the parser's java.lang.String symbol; the typeKind test comes
     * first and screens out other kinds.
     */
    static boolean isString(Parser parser, TypeSymbol type) {
        return type.typeKind == 10 && type.equalTo(parser.javaLangStringSymbol);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression l = leftOperand.resolveAndCheck(parser);
        Expression r = rightOperand.resolveAndCheck(parser);
        TypeSymbol lt = l.getType(), rt = r.getType();
        // An operand already in error yields the shared error expression, and no further message
        // is reported for this operator.
        if (lt.isErroneous() || rt.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        // A concatenation whose other operand has typeKind 1 is refused before any folding or
        // wrapping.
        if (kind == EK_PLUS && (isString(parser, lt) || isString(parser, rt))) {
            if (lt.typeKind == 1 || rt.typeKind == 1) {
                return notApplicable(parser, lt, rt);
            }
            // Two constants are joined now: "a" + 1 becomes the String constant "a1", so no
            // builder code is emitted for it.
            if (isConstant(l) && isConstant(r)) {
                return ConstantExpression.make(pos, parser.javaLangStringPcs,
                    String.valueOf(((ConstantExpression) l).value()) + ((ConstantExpression) r).value());
            }
            // The node stays a + of String type, which generateByteCode uses to choose
            // concatenation over an arithmetic opcode.
            leftOperand = new AppendStringExpression(parser, l);
            rightOperand = new AppendStringExpression(parser, r);
            setType(parser.javaLangStringPcs);
            return this;
        }
        // For non-String operands, binary numeric promotion gives the common type, e.g. int and
        // long give long; an erroneous result is reported as the operator not applying to these
        // types.
        TypeSymbol type = TypeSymbol.binaryNumericPromotion(parser, lt, rt);
        if (type.isErroneous()) {
            return notApplicable(parser, lt, rt);
        }
        leftOperand = l.promoteType(parser, type);
        rightOperand = r.promoteType(parser, type);
        setType(type);
        // Either this node or a constant that replaces it is returned, so callers must use the
        // result.
        return foldExpression();
    }

    Expression foldExpression() {
        if (!isConstant(leftOperand) || !isConstant(rightOperand)) {
            return this;
        }
        Object a = ((ConstantExpression) leftOperand).value(), b = ((ConstantExpression) rightOperand).value();
        TypeSymbol type = getType();
        if (type.typeKind == 10) {
            return ConstantExpression.make(pos, type, String.valueOf(a) + b);
        }
        Number x = ConstantExpression.number(a), y = ConstantExpression.number(b);
        Object result;
        switch (type.typeKind) {
        // Floating division or remainder by zero is folded like any other value, giving infinity
        // or NaN as it would at run time.
        case 9: {
            double u = x.doubleValue(), v = y.doubleValue();
            result = kind == EK_PLUS ? u + v : kind == EK_MINUS ? u - v : kind == EK_MULTIPLY ? u * v : kind == EK_DIVIDE ? u / v : u % v;
            break;
        }
        case 8: {
            float u = x.floatValue(), v = y.floatValue();
            result = kind == EK_PLUS ? u + v : kind == EK_MINUS ? u - v : kind == EK_MULTIPLY ? u * v : kind == EK_DIVIDE ? u / v : u % v;
            break;
        }
        case 7: {
            long u = x.longValue(), v = y.longValue();
            // Integral / and % by a constant zero are left unfolded; kind >= EK_DIVIDE covers both
            // because % is the last operator kind after /.
            if (v == 0 && kind >= EK_DIVIDE) {
                return this; // throws at run time
            }
            // Long arithmetic wraps on overflow as on the JVM, e.g. Long.MAX_VALUE + 1 folds to
            // Long.MIN_VALUE.
            result = kind == EK_PLUS ? u + v : kind == EK_MINUS ? u - v : kind == EK_MULTIPLY ? u * v : kind == EK_DIVIDE ? u / v : u % v;
            break;
        }
        // Every remaining type kind is folded with int arithmetic, and the division-by-zero rule
        // applies here too.
        default: {
            int u = x.intValue(), v = y.intValue();
            if (v == 0 && kind >= EK_DIVIDE) {
                return this;
            }
            result = kind == EK_PLUS ? u + v : kind == EK_MINUS ? u - v : kind == EK_MULTIPLY ? u * v : kind == EK_DIVIDE ? u / v : u % v;
        }
        }
        return ConstantExpression.make(pos, type, result);
    }

    void generateByteCode(ByteCodeGenerator g) {
        TypeSymbol type = getType();
        if (type.typeKind == 10) {
            generateConcatenation(g);
            return;
        }
        leftOperand.generateByteCode(g);
        rightOperand.generateByteCode(g);
        // Opcodes come in groups of four per operator (one per opcodeIndex column), so - with
        // opcodeIndex 1 gives 0x60 + 4 * 1 + 1 = 0x65, lsub; this relies on EK_PLUS to EK_MODULO
        // being consecutive kinds.
        g.generate_8((byte) (0x60 + 4 * (kind - EK_PLUS) + opcodeIndex(type))); // iadd ... drem
        g.decOpStackHeight((type.typeClass & 0x28) != 0 ? 2 : 1);
    }

    /**
     * doingStringConcatonation tells a concatenation that the builder is already on the stack (it is
     * an operand of an outer one); otherwise it creates the builder and ends with toString().
     */
    private void generateConcatenation(ByteCodeGenerator g) {
        boolean nested = g.doingStringConcatonation;
        char[] builder = (g.parser.options.targetJDKVersion < Options.JDK_1_5_0 ? Identifier.javaLangStringBufferInternal
                          : Identifier.javaLangStringBuilderInternal).name;
        // Only the outermost concatenation creates the builder with new, dup and the no-argument
        // constructor, leaving one builder reference for the appends.
        if (!nested) {
            g.generate_8_16((byte) 0xbb, g.constantPool.enterConstantPoolClass(builder)); // new
            g.generate_8(ByteCodeConstants.dup);
            g.generate_8_16((byte) 0xb7, g.constantPool.enterConstantPoolMethodRef(builder, // invokespecial
                Identifier.initializerIdentifier.name, "()V".toCharArray()));
            g.incOpStackHeight(1);
        }
        // The left operand is appended before the right one, which keeps source order in the
        // resulting String.
        generateAppend(g, leftOperand);
        generateAppend(g, rightOperand);
        if (!nested) {
            g.generate_8_16((byte) 0xb6, g.constantPool.enterConstantPoolMethodRef(builder, // invokevirtual
                "toString".toCharArray(), "()Ljava/lang/String;".toCharArray()));
        }
        // Restores the caller's flag, which generateAppend may have changed while appending the
        // operands.
        g.doingStringConcatonation = nested;
    }

    static void generateAppend(ByteCodeGenerator g, Expression operand) {
        Expression e = ((AppendStringExpression) operand).expr;
        // The flag is set only when the operand is itself a String +, so that inner concatenation
        // appends into the builder already on the stack; "a" + b + c therefore uses a single
        // builder.
        g.doingStringConcatonation = e.kind == EK_PLUS && isString(g.parser, e.getType());
        operand.generateByteCode(g);
    }
}

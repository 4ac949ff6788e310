/*
 * Resolves and emits the compound arithmetic and shift assignments. resolveAndCheck resolves the
 * left side as read-before-write and requires a name or array element. It then either wraps the
 * right side for String appending or checks the numeric or shift types and promotes the right
 * side. generateByteCode reads the variable, computes in the promoted type (unboxing and reboxing
 * a wrapper around that), keeps a copy when the value is used, and writes back through the same
 * left-side node.
 */
package oracle.ojc.compiler;

/**
 * += -= *= /= %= <<= >>= >>>=: the operation in the promoted type, narrowed back to the
 * variable's type (a wrapper is unboxed and boxed again); += on a String variable concatenates.
 */
final class AssignmentOperationExpression extends BinaryExpression {
    AssignmentOperationExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression le = leftOperand;
        // Other left sides are not resolved and fail the check below; a name that does not resolve
        // to a variable fails it too.
        if (le.kind == EK_IDENTIFIER || le.kind == EK_ARRAY) {
            le = le.resolveAndCheckReadBeforeWrite(parser);
        }
        if (le.kind != EK_IDENTIFIER && le.kind != EK_ARRAY) {
            // variable required
            return new ErrorExpression(parser.error(Message.errorDifferentKindRequired, leftOperand.pos, le.kind == EK_ERROR,
                Message.variableString, Message.valueString));
        }
        Expression re = rightOperand.resolveAndCheck(parser);
        TypeSymbol lt = le.getType(), rt = re.getType();
        if (lt.isErroneous() || rt.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        // s += x on a String variable appends x unless x has typeKind 1; such an x falls through
        // to the numeric check, where String is not numeric and the operator is reported as not
        // applicable.
        if (kind == EK_ASSIGNMENT_PLUS && ArithmeticExpression.isString(parser, lt) && rt.typeKind != 1) {
            re = new AppendStringExpression(parser, re);
        } else {
            boolean shift = kind >= EK_ASSIGNMENT_SHIFT_LEFT;
            // Shift operands are promoted separately; the other operators promote both together,
            // e.g. short += long computes in long.
            TypeSymbol type = shift ? TypeSymbol.unaryNumericPromotion(parser, rt) : TypeSymbol.binaryNumericPromotion(parser, lt, rt);
            // For shifts both promoted types must have typeKind 6 or 7, which (k | 1) == 7 tests
            // in one comparison.
            if (type.isErroneous() || !unboxed(parser, lt).isNumericType()
                || shift && ((type.typeKind | 1) != 7 || (TypeSymbol.unaryNumericPromotion(parser, lt).typeKind | 1) != 7)) {
                return notApplicable(parser, lt, rt);
            }
            // a wrapper takes back only its own primitive type (the cast to it only boxes)
            TypeSymbol result = shift ? TypeSymbol.unaryNumericPromotion(parser, lt) : type;
            // For example Integer <<= 2L computes in int, Integer's own type, and is allowed;
            // Integer += 1L computes in long and is an error.
            if (lt.isReferenceType() && result != unboxed(parser, lt)) {
                return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, pos, false, result.errorName(), lt.errorName()));
            }
            // The right side becomes the common type for arithmetic, or its own promoted type for
            // a shift count.
            re = re.promoteType(parser, type);
        }
        le.markDefined(parser);
        leftOperand = le;
        rightOperand = re;
        setType(lt);
        return this;
    }

    void generateByteCode(ByteCodeGenerator g) {
        Expression le = leftOperand, re = rightOperand;
        TypeSymbol lt = le.getType();
        // When the node's type has typeKind 1 the result is unused: the read is told it is a
        // statement expression and no copy of the result is kept.
        boolean value = getType().typeKind != 1;
        le.generateByteCodeReadBeforeWrite(g, !value);
        if (re instanceof AppendStringExpression) {
            // new StringBuilder below the left value, which it appends first
            boolean old = g.parser.options.targetJDKVersion < Options.JDK_1_5_0;
            char[] builder = (old ? Identifier.javaLangStringBufferInternal : Identifier.javaLangStringBuilderInternal).name;
            g.generate_8_16((byte) 0xbb, g.constantPool.enterConstantPoolClass(builder)); // new
            g.generate_8((byte) Instruction.dup_x1);
            g.generate_8_16((byte) 0xb7, g.constantPool.enterConstantPoolMethodRef(builder, // invokespecial
                Identifier.initializerIdentifier.name, "()V".toCharArray()));
            g.generate_8_16((byte) 0xb6, g.constantPool.enterConstantPoolMethodRef(builder, Identifier.appendIdentifier.name, // invokevirtual
                (old ? Identifier.javaLangStringBufferMethodStringSignature : Identifier.javaLangStringBuilderMethodStringSignature).name));
            // Net stack effect: the loaded String is replaced by one builder reference; new and
            // dup_x1 add two slots, and the constructor and append remove two.
            g.incOpStackHeight(2);
            g.decOpStackHeight(2);
            ArithmeticExpression.generateAppend(g, re);
            // generateAppend may set the flag; it is cleared here so that later concatenations
            // create their own builder.
            g.doingStringConcatonation = false;
            g.generate_8_16((byte) 0xb6, g.constantPool.enterConstantPoolMethodRef(builder, // invokevirtual
                "toString".toCharArray(), "()Ljava/lang/String;".toCharArray()));
        } else {
            TypeSymbol p = lt;
            // A wrapper variable is unboxed to its primitive p for the arithmetic and boxed back
            // after narrowing.
            if (lt.isReferenceType()) {
                p = BoxingExpression.getPrimitiveType(g.parser, lt);
                AutoUnboxingExpression.generateByteCode(g, lt, p);
            }
            TypeSymbol type = re.getType();
            // For a shift the left value is promoted on its own, and generateShift is told the
            // count's own type.
            if (kind >= EK_ASSIGNMENT_SHIFT_LEFT) {
                type = TypeSymbol.unaryNumericPromotion(g.parser, p);
                g.generateWideningPrimitiveConversion(p.typeClass, type.typeClass);
                re.generateByteCode(g);
                ShiftExpression.generateShift(g, kind - EK_ASSIGNMENT_SHIFT_LEFT, type, re.getType());
            } else {
                // The left value is widened to the common type before the right operand is pushed,
                // e.g. a short becomes long for short += long.
                g.generateWideningPrimitiveConversion(p.typeClass, type.typeClass);
                re.generateByteCode(g);
                g.generate_8((byte) (0x60 + 4 * (kind - EK_ASSIGNMENT_PLUS) + opcodeIndex(type))); // iadd ... drem
                g.decOpStackHeight((type.typeClass & 0x28) != 0 ? 2 : 1);
            }
            // The result is narrowed back to the variable's primitive type: byte b; b += 300
            // computes in int and keeps the low byte, as the implicit cast of a compound
            // assignment requires.
            g.generateNarrowingPrimitiveConversion(type.typeClass, p.typeKind);
            if (p != lt) {
                AutoBoxingExpression.generateByteCode(g, p, lt);
            }
        }
        if (value) {
            // The expression's value is copied before the write consumes it; dupValue picks the
            // duplication from the left-side node.
            IncrementExpression.dupValue(g, le);
        }
        le.generateByteCodeWrite(g);
    }
}

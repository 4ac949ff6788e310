/*
 * Fills a newly created array from an initializer list such as {a, b, c}. resolveAndCheck resolves
 * the array-creating expression and takes its element type, which has one less dimension, e.g.
 * int[][] gives int[]. Each initializer is then checked against that type and converted, and the
 * first incompatible one stops the check. generateByteCode leaves the array on the stack and
 * stores each value at indexes 0, 1, 2 and so on.
 */
package oracle.ojc.compiler;

final class ArrayInitializerExpression extends Expression {
    Expression arrayExpr;
    ExpressionList initializers;

    Expression resolveAndCheck(Parser parser) {
        this.arrayExpr = this.arrayExpr.resolveAndCheck(parser);
        TypeSymbol arrayType = this.arrayExpr.getType();
        if (arrayType.isErroneous()) {
            return ErrorExpression.errorExpression;
        }

        TypeSymbol baseType = ((ArraySymbol)arrayType).baseType;
        TypeSymbol resultType = ArraySymbol.getArrayType(baseType, ((ArraySymbol)arrayType).dimension-1);
        for (ExpressionList l = this.initializers; l != null; l = l.next) {
            // Initializers that accept a target type, such as a nested initializer, get the
            // element type as context.
            if (l.expr.takeAssignmentContext()) {
                // Pass the element type on as assignment context
                parser.assignmentContext = resultType;
            }
            Expression expression = l.expr.resolveAndCheck(parser);
            TypeSymbol type = expression.getType();
            if (resultType.isErroneous() || type.isErroneous()) {
                // Initializers already in error are skipped without a new message.
                continue;
            }
            if ((resultType.typeClass & ~0x3f) != 0) {
                // Target type is reference type
                if ((type.typeClass & ~0x3f) == 0) {
                    /* not reference type */
                    if (parser.options.sourceJDKVersion < Options.JDK_1_5_0 ||
                            !type.isPrimitiveType()) {
                        Error error = parser.error(Message.errorIncompatibleTypes, expression.pos, false, type.errorName(), resultType.errorName());
                        return new ErrorExpression(error);
                    } else {
                        l.expr = expression.promoteType(parser, resultType);
                    }
                } else {
                    ReferenceTypeSymbol arrayElementType = (ReferenceTypeSymbol)resultType;
                    ReferenceTypeSymbol initializerType = (ReferenceTypeSymbol)type;

                    if (arrayElementType.isTypeParameter()) {
                        // A type-parameter element accepts only that same type parameter or null.
                        if (initializerType != arrayElementType &&
                                initializerType != ReferenceTypeSymbol.nullTypeSymbol) {
                            Error error = parser.error(Message.errorIncompatibleTypes, expression.pos, false, type.errorName(), resultType.errorName());
                            return new ErrorExpression(error);
                        }
                    } else if (initializerType.isTypeParameter()) {
                        // A type-parameter initializer is checked through its bound.
                        initializerType = ((TypeParameterSymbol)initializerType).bound;
                    }
                    if (!initializerType.isAssignmentCompatible(parser, arrayElementType)) {
                        Error error = parser.error(Message.errorIncompatibleTypes, expression.pos, false, type.errorName(), resultType.errorName());
                        return new ErrorExpression(error);
                    }
                    resultType.checkUncheckConversion(parser, expression.pos, type, false);
                    l.expr = expression.promoteType(parser, resultType);
                }

            } else if ((resultType.typeClass & 2) != 0) {
                // Target type is boolean
                if ((type.typeClass & 2) == 0) {
                    // From source 1.5, a reference type that unboxes to a primitive is accepted
                    // for a boolean slot.
                    if (parser.options.sourceJDKVersion < Options.JDK_1_5_0 ||
                            !type.isReferenceType() || BoxingExpression.getPrimitiveType(parser, type) == null) {
                        Error error = parser.error(Message.errorIncompatibleTypes, expression.pos, false, type.errorName(), resultType.errorName());
                        return new ErrorExpression(error);
                    } else {
                        l.expr = expression.promoteType(parser, resultType);
                    }
                }
            } else {
                // Target type is a number
                if ((type.typeClass & ~0x3d) != 0) {
                    // Not numeric type
                    if (parser.options.sourceJDKVersion < Options.JDK_1_5_0 ||
                            !type.isReferenceType() || BoxingExpression.getPrimitiveType(parser, type) == null) {
                        Error error = parser.error(Message.errorIncompatibleTypes, expression.pos, false, type.errorName(), resultType.errorName());
                        return new ErrorExpression(error);
                    } else {
                        l.expr = expression.promoteType(parser, resultType);
                    }
                }
                l.expr = expression.promoteType(parser, resultType);
            }
        }
        // The whole expression has the created array's type.
        setType(this.arrayExpr.getType());
        return this;
    }
    void generateByteCode(ByteCodeGenerator bg) {
        this.arrayExpr.generateByteCode(bg);
        ArraySymbol arraySymbol = (ArraySymbol)this.arrayExpr.getType();
        TypeSymbol arrayType = ArraySymbol.getArrayType(arraySymbol.baseType, arraySymbol.dimension-1);

        // Store each initializer into the array
        int arrayIndex = 0;
        for(ExpressionList l = this.initializers; l != null; l = l.next){
            // dup keeps the array reference below for the next store and for the result.
            bg.generate_8(ByteCodeConstants.dup);
            bg.incOpStackHeight(1);

            IntConstantExpression.generateByteCodeIntConstant(bg, arrayIndex);

            l.expr.generateByteCode(bg);
            bg.generate_8(ArrayExpression.astore_opcode[arrayType.typeKind]);
            // The store pops the array, the index and the value: 3 slots, or 4 when the value is a
            // long or double.
            bg.decOpStackHeight((arrayType.typeClass & 0x28) != 0 ? 4 : 3);
            arrayIndex++;
        }
    }

    ArrayInitializerExpression(Expression arrayExpr, ExpressionList initializers, int pos) {
        super(EK_ARRAY_INITIALIZER, pos);
        this.arrayExpr = arrayExpr;
        this.initializers = initializers;
    }
}

/*
 * Checks and compiles the enhanced for loop over either an array or an Iterable. resolveAndCheck
 * derives the element type, checks that it can be assigned to the loop variable (with boxing,
 * unboxing or widening), updates the definite-assignment sets and checks the body.
 * generateByteCode then emits either an index-counting loop or an iterator loop. For arrays,
 * generateByteCodePrologue may be called first to evaluate the array into its own slot; the
 * prologueGenerated flag makes sure that happens once per generation.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

final class EnhancedForStatement extends LoopStatement {

    MethodVariableSymbol localVar;
    Expression expr;
    /**
     * Element type as derived before any boxing or unboxing toward the loop variable's type; code
     * generation relies on this for the array load opcode, the cast after next() and the
     * conversion step.
     */
    TypeSymbol elementType;
    /**
     * Local slot that holds the evaluated array, so the expression is evaluated only once and is
     * not re-read on each iteration.
     */
    private short arrayVar;
    /**
     * Set when the prologue has already been emitted for the current generation, so
     * generateByteCode does not emit it a second time.
     */
    private boolean prologueGenerated;

    EnhancedForStatement(StatementList parentStatementList, int pos1, int pos2, MethodVariableSymbol var, Expression expr, StatementList statements) {
        super(parentStatementList, pos1, pos2, (byte) 11, statements);
        this.localVar = var;
        this.expr = expr;
    }

    /**
     * Resolves the expression, derives the element type and checks it against the loop variable,
     * then checks the body with the loop variable marked as assigned.
     */
    void resolveAndCheck(Parser parser) {
        SwitchLoopList savedLoopRec = parser.innerSwitchLoop;

        try {
            // The loop record is installed as the innermost switch/loop, so break and continue in
            // the body bind to this loop.
            loopRec = new SwitchLoopList(savedLoopRec, null, this, parser.defSet, parser.posSet, parser.useSet);
            parser.innerSwitchLoop = loopRec;

            expr = expr.resolveAndCheck(parser);
            TypeSymbol exprType = expr.getType();
            if ((exprType.typeClass & ~0x3f) == 0) {
                // Error reporting passes whether the type is erroneous, so an already broken
                // expression is flagged accordingly rather than treated as a fresh mistake.
                parser.error(Message.errorTypeNotAllowed, expr.pos, exprType.isErroneous(), exprType.errorName());
            } else if (!exprType.isErroneous()) {
                TypeSymbol type = localVar.type;
                TypeSymbol elementType;
                if (exprType.isClass()) {
                    ClassSymbol exprClassSymbol = (ClassSymbol) exprType;
                    if ((!exprClassSymbol.equalTo(parser.javaLangIterableSymbol))
                            && (!exprClassSymbol.implementsInterface(parser.javaLangIterableSymbol))) {
                        parser.error(Message.errorTypeNotAllowed, expr.pos, false, exprType.errorName());
                        elementType = TypeSymbol.intSymbol;
                        type = TypeSymbol.intSymbol;
                    } else {
                        if (!exprClassSymbol.equalTo(parser.javaLangIterableSymbol)) {
                            // A subtype of Iterable is replaced by its Iterable supertype, so the
                            // type argument can be read from it; for a class implementing
                            // Iterable<String>, that view yields String.
                            exprClassSymbol = exprClassSymbol.getInterface(parser.javaLangIterableSymbol);
                        }
                        assert exprClassSymbol != null;
                        if (!exprClassSymbol.isParameterizedClass()) {
                            // A raw Iterable gives Object as the element type.
                            elementType = parser.javaLangObjectPcs;
                        } else {
                            ParameterizedClassSymbol iterable = (ParameterizedClassSymbol) exprClassSymbol;
                            if (iterable.typeVariableList == null || iterable.typeVariableList.typeVariable == null) {
                                elementType = parser.javaLangObjectPcs;
                            } else {
                                elementType = iterable.typeVariableList.typeVariable.refSymbol;
                                if (elementType == null) {
                                    elementType = parser.javaLangObjectPcs;
                                } else if (elementType.isTypeParameter()) {
                                    // A type variable as the argument, such as T extends Number,
                                    // is replaced by its bound, here Number.
                                    elementType = ((TypeParameterSymbol) elementType).bound;
                                }
                            }
                        }
                    }
                } else {
                    assert exprType.isArrayType();
                    ArraySymbol exprArraySymbol = (ArraySymbol) exprType;
                    // The element of an array with N dimensions is the same base type with N-1
                    // dimensions, so int[][] gives int[] and int[] gives int.
                    elementType = ArraySymbol.getArrayType(exprArraySymbol.baseType,
                            exprArraySymbol.dimension - 1);
                }

                this.elementType = elementType;
                // For a primitive loop variable, a boxed element is first unboxed; the types must
                // then match, or the variable must be a wider numeric type that is not char. For
                // example, long over int[] passes, but char over byte[] is reported.
                if (type.isPrimitiveType() && !type.isErroneous()) {
                    if (elementType.isReferenceType()) {
                        TypeSymbol primitiveTypeSymbol = BoxingExpression.getPrimitiveType(parser, elementType);
                        if (primitiveTypeSymbol != null) {
                            elementType = primitiveTypeSymbol;
                        }
                    }
                    if (type != elementType) {
                        if ((!TypeSymbol.isWider(type.typeKind, elementType.typeKind))
                                || (type == TypeSymbol.charSymbol || !type.isNumericType())) {
                            parser.error(Message.errorIncompatibleTypes, expr.pos, false, elementType.errorName(), type.errorName());
                        }
                    }
                } else if (type.isReferenceType()) {
                    // For a reference loop variable, a primitive element is boxed first, so
                    // Integer over int[] checks Integer against Integer; a raw-to-generic
                    // assignment then gets an unchecked-conversion check.
                    if (BoxingExpression.isBoxableType(elementType)) {
                        elementType = BoxingExpression.getBoxedType(parser, elementType);
                    }
                    if (!elementType.isReferenceType()) {
                        parser.error(Message.errorIncompatibleTypes, expr.pos, false, elementType.errorName(), type.errorName());
                    } else if (!((ReferenceTypeSymbol) elementType).isAssignmentCompatible(parser, (ReferenceTypeSymbol) type)) {
                        parser.error(Message.errorIncompatibleTypes, expr.pos, false, elementType.errorName(), type.errorName());
                    } else {
                        type.checkUncheckConversion(parser, pos, elementType, false);
                    }
                }
            } // end else

            // Locals follow the fields in the definite-assignment bitset, hence the offset of
            // fieldCount. The saved set is restored after the body, because the body may run zero
            // times and its assignments must not count after the loop.
            BitSet savedDefSet = (BitSet) parser.defSet.clone();
            parser.defSet.set(parser.currentClassSymbol.cd.fieldCount + localVar.varStackIndex);

            if (bodyStatements != null) {
                bodyStatements.resolveAndCheck(parser);
            }

            // Labels are inserted before defSet is restored, while the loop's own state is still
            // in effect.
            loopRec.insertLabels();
            parser.defSet = savedDefSet;

            // Uses collected by this loop's record are merged back into the enclosing use set.
            if (resultUseSet != null) {
                parser.useSet.or(resultUseSet);
            }

            checkPosibleReinitializations(parser);
        } finally {
            // Restored in finally, so an exception during checking cannot leave this loop as the
            // innermost one.
            parser.innerSwitchLoop = savedLoopRec;
        }

        parser.estimatedLineCount += 1;
    }

    /**
     * Allocates a fresh local slot (localVarCount is post-incremented) with an empty debug entry,
     * and stores the evaluated array in it; iterator loops need no prologue.
     */
    void generateByteCodePrologue(ByteCodeGenerator generator) {
        prologueGenerated = true;
        TypeSymbol exprTypeSymbol = this.expr.getType();
        if (exprTypeSymbol.typeKind == 11) {
            MethodSymbol currentMethodSymbol = generator.methodSymbol;
            arrayVar = currentMethodSymbol.localVarCount++;

            // Allocate local variable debug entry for the array variable
            currentMethodSymbol.cmd.localVariables.add(null);

            this.expr.generateByteCode(generator);
            generator.storeLocalVariable(exprTypeSymbol, arrayVar);
        }
    }

    /**
     * Emits the loop with the test at the bottom: a jump to the check label, then the body, then
     * the test that branches back. An empty array or iterator therefore skips the body entirely.
     */
    void generateByteCode(ByteCodeGenerator generator) {
        if (!prologueGenerated) {
            generateByteCodePrologue(generator);
        }
        // Reset so the next generation of this statement will emit its prologue again.
        prologueGenerated = false;

        TypeSymbol varType = localVar.type;
        TypeSymbol exprType = this.expr.getType();
        MethodSymbol currentMethodSymbol = generator.methodSymbol;
        // One extra slot holds the index for arrays or the Iterator for Iterables.
        short arrayLoopVar = currentMethodSymbol.localVarCount++;

        // Allocate local variable debug entry for the index or iterator variable
        currentMethodSymbol.cmd.localVariables.add(null);

        if (exprType.typeKind == 11) {
            // Assign index 0 to the array loop variable
            generator.generate_8((byte) 3);
            // The tracked operand-stack height is adjusted by hand, because the constant is
            // emitted as a raw opcode.
            generator.incOpStackHeight(1);
            generator.storeLocalVariable(TypeSymbol.intSymbol, arrayLoopVar);

            Label checkLabel = new Label();
            Label bodyLabel = new Label();
            generator.generateBranch_goto(checkLabel);
            generator.setLabel(bodyLabel);

            SwitchLoopList savedLoopRec = generator.parser.innerSwitchLoop;

            // The loop record is made innermost while the body is generated, and each generation
            // gets fresh break and continue labels.
            generator.parser.innerSwitchLoop = loopRec;

            if (loopRec.continueSymbol != null) {
                loopRec.continueSymbol.label = new Label();
            }

            if (loopRec.breakSymbol != null) {
                loopRec.breakSymbol.label = new Label();
            }

            // Load the current array element
            generator.loadLocalVariable(exprType, arrayVar);
            generator.loadLocalVariable(TypeSymbol.intSymbol, arrayLoopVar);
            // The load opcode is chosen from elementType.typeKind, so an int[] uses the int load
            // and a String[] uses the reference load.
            generator.generate_8(ArrayExpression.aload_opcode[this.elementType.typeKind]);

            // Conversion runs from the unadjusted elementType to the variable's type, mirroring
            // the boxing or unboxing that resolveAndCheck allowed.
            if (varType.isPrimitiveType() && this.elementType.isReferenceType()) {
                AutoUnboxingExpression.generateByteCode(generator, this.elementType, varType);
            } else if (varType.isReferenceType() && BoxingExpression.isBoxableType(this.elementType)) {
                AutoBoxingExpression.generateByteCode(generator, this.elementType, varType);
            }

            if ((this.elementType.typeClass & 0x28) == 0) {
                generator.decOpStackHeight(1);
            }

            if (varType.typeClass != this.elementType.typeClass) {
                // Covers the widening case accepted during checking, such as an int element stored
                // into a long variable.
                generator.generateWideningPrimitiveConversion(this.elementType.typeClass, varType.typeClass);
            }

            // Store the element into the loop variable
            generator.storeLocalVariable(varType, localVar.varStackIndex);

            // Both PCs are masked as unsigned 16-bit values. If startPC holds 0xFFFF, it reads as
            // 65535, so any real PC replaces it, and the variable's debug range starts at its
            // first store.
            int currentPc = generator.generateGetPC() & 0xFFFF;

            if (currentPc < (localVar.startPC & 0xFFFF)) {
                localVar.startPC = (short) currentPc;
            }

            if (bodyStatements != null) {
                bodyStatements.generateByteCode(generator);
            }

            // Use the position contained in the foreach() statement
            generator.generateLineNumber( Scanner.positionToLine(this.pos));

            // IINC is used to increase the value of the loop control variable
            if (arrayLoopVar <= 0xFF) {

                // IINC is used to increase the value of the loop
                // control variable.
                // IINC <index> (8 bit) <literal value> (8 bit)
                generator.generate_8_8_8((byte) -124, (byte) arrayLoopVar,
                        (byte) 1);
            } else {
                // wide uint8 uint8 uint16 uint16
                // WIDE IINC <index> (16 bit) <literal value> (16 bit)
                generator.generate_8_8((byte) -60, (byte) -124);
                generator.generate_16_16(arrayLoopVar, (short) 1);
            }

            // Restored before the check code, because the loop test lies outside the body's
            // break/continue scope.
            generator.parser.innerSwitchLoop = savedLoopRec;

            generator.setLabel(checkLabel);

            generator.loadLocalVariable(TypeSymbol.intSymbol, arrayLoopVar);
            generator.loadLocalVariable(exprType, arrayVar);
            generator.generate_8((byte) -66); // array_length
            // Trace for length 2: index 0 < 2 runs the body; the increment gives 1 < 2, which runs
            // it again; at 2 the test fails and the loop falls through. The compare pops both
            // ints, hence the decrement by 2.
            generator.generateBranch_if_icmplt(bodyLabel);
            generator.decOpStackHeight(2);
        } else {

            this.expr.generateByteCode(generator);

            ClassSymbol exprClassSymbol = (ClassSymbol) exprType;
            // iterator() is called through an interface method reference when the static type is
            // an interface, and through a class method reference otherwise. The interface form
            // carries the extra count and zero bytes.
            if (exprClassSymbol.isInterface()) {
                generator.generate_8_16((byte) -71, generator.constantPool.enterConstantPoolInterfaceMethodRef(exprClassSymbol.getInternalName(),
                        Identifier.iteratorIdentifier.name, Identifier.javaUtilIteratorMethodSignature.name));
                generator.generate_8_8((byte) 1, (byte) 0);
            } else {
                generator.generate_8_16((byte) -74, generator.constantPool.enterConstantPoolMethodRef(exprClassSymbol.getInternalName(),
                        Identifier.iteratorIdentifier.name, Identifier.javaUtilIteratorMethodSignature.name));
            }
            // The iterator is held in a reference slot typed as Object, since only interface calls
            // are made on it later.
            generator.storeLocalVariable(generator.parser.javaLangObjectSymbol, arrayLoopVar);

            Label checkLabel = new Label();
            Label bodyLabel = new Label();
            generator.generateBranch_goto(checkLabel);
            generator.setLabel( bodyLabel);

            SwitchLoopList savedLoopRec = generator.parser.innerSwitchLoop;

            generator.parser.innerSwitchLoop = loopRec;

            if (loopRec.continueSymbol != null) {
                loopRec.continueSymbol.label = new Label();
            }

            if (loopRec.breakSymbol != null) {
                loopRec.breakSymbol.label = new Label();
            }

            // Fetch the next element from the iterator
            generator.loadLocalVariable(generator.parser.javaLangObjectSymbol, arrayLoopVar);
            generator.generate_8_16((byte) -71, generator.constantPool.enterConstantPoolInterfaceMethodRef(Identifier.javaUtilIteratorInternal.name,
                    Identifier.nextIdentifier.name, Identifier.javaLangObjectMethodSignature.name));
            generator.generate_8_8((byte) 1, (byte) 0);
            // next() returns Object, so the result is narrowed to elementType's class through a
            // class constant before it is unboxed or stored.
            generator.generate_8_16((byte) -64, generator.constantPool.enterConstantPoolClass(this.elementType.getInternalName()));

            // Only unboxing is needed here, because elements from an iterator are always
            // references.
            if (varType.isPrimitiveType()) {
                AutoUnboxingExpression.generateByteCode(generator, this.elementType, varType);
            }

            // Store the element into the loop variable
            generator.storeLocalVariable(varType, localVar.varStackIndex);

            int currentPc = generator.generateGetPC() & 0xFFFF;

            if (currentPc < (localVar.startPC & 0xFFFF)) {
                localVar.startPC = (short) currentPc;
            }

            if (bodyStatements != null) {
                bodyStatements.generateByteCode(generator);
            }

// Use the position contained in the foreach() statement
            generator.generateLineNumber( Scanner.positionToLine(this.pos));

            generator.parser.innerSwitchLoop = savedLoopRec;

            generator.setLabel(checkLabel);

            generator.loadLocalVariable(generator.parser.javaLangObjectSymbol, arrayLoopVar);
            generator.generate_8_16((byte) -71, generator.constantPool.enterConstantPoolInterfaceMethodRef(Identifier.javaUtilIteratorInternal.name,
                    Identifier.hasNextIdentifier.name, Identifier.booleanMethodSignature.name));
            generator.generate_8_8((byte) 1, (byte) 0);
            // The branch consumes the boolean from hasNext(), so the tracked stack height drops by
            // one.
            generator.generateBranch_ifne(bodyLabel);
            generator.decOpStackHeight(1);
        }
    }

    /**
     * Reports true unconditionally, since iteration can end and control then continues after the
     * loop.
     */
    boolean canReachNextStatement(boolean recursive) {
        return true;
    }

}

/*
 * Models a Java instance or array creation expression in the compiler. resolveAndCheck runs first:
 * it resolves the created type, checks dimension expressions, qualified inner and anonymous class
 * rules, and records the dimension count. It returns either this node with its type set or an
 * ErrorExpression carrying the reported error. generateByteCode later reads newType, dimExprList
 * and dimension as left by that pass to emit the creation bytecode. Anonymous classes share state
 * through CSF_ERRORFLAGGED, so a failure reported on one path is not reported again on another.
 */
package oracle.ojc.compiler;

final class NewExpression extends Expression {
	/**
	 * Indexed by a primitive element type's typeKind to give the one-byte operand for
	 * single-dimension primitive array creation; entries never set in the static block stay 0.
	 */
	static final byte[] newArrayKind;
    ExpressionList dimExprList;
    Expression outerClassExpression;
    TypeSymbol newType;
    /**
     * Number of dimension expressions actually written, set in resolveAndCheck and read by
     * generateByteCode, so resolution must happen before code generation.
     */
    int dimension;
    
    static {
    	newArrayKind = new byte[12];

        NewExpression.newArrayKind[ 2] = 4;
        NewExpression.newArrayKind[ 4] = 5;
        NewExpression.newArrayKind[ 8] = 6;
        NewExpression.newArrayKind[ 9] = 7;
        NewExpression.newArrayKind[ 3] = 8;
        NewExpression.newArrayKind[ 5] = 9;
        NewExpression.newArrayKind[ 6] = 10;
        NewExpression.newArrayKind[ 7] = 11;
    }
    
	NewExpression(final int pos, final TypeSymbol newType,
					final Expression outerClassExpression,
					final ExpressionList dimExprList) {
		super(EK_NEW, pos);
		this.newType = newType;
		this.outerClassExpression = outerClassExpression;
		this.dimExprList = dimExprList;
	}
	
	/**
	 * Returns this node, typed, on success, or an ErrorExpression after reporting the first
	 * failure; the three main branches handle arrays, qualified creations (outer.new) and
	 * unqualified class creations.
	 */
	Expression resolveAndCheck(final Parser parser) {
		if (this.outerClassExpression != null) {
			this.outerClassExpression = this.outerClassExpression.resolveAndCheck(parser);
			// The qualifier must have a class type before the inner class name can be looked up in
			// it.
			final TypeSymbol type = this.outerClassExpression.getType();
			if (!type.isClass()) {
				final Error e = parser.error(Message.errorObjectRequired, this.outerClassExpression.pos, type.isErroneous(),
						type.errorName());
				return new ErrorExpression(e);
			}
			if (this.newType instanceof UnresolvedClassSymbol) {
				final UnresolvedClassSymbol newType = (UnresolvedClassSymbol) this.newType;
				// Pointing the unresolved name at the outer class's scope makes resolveType find
				// it as a member of that class; a qualified name here is reported but resolution
				// continues.
				newType.scope = ((ClassSymbol) type).getClassScope();
				if (newType.qualifierList != null) {
					parser.error(Message.errorIllegalQualifier, this.pos, false, "new");
				}
			}
		}
		// Anonymous class symbols are kept as they are, while any other type is resolved and
		// written back into newType so code generation sees the resolved type.
		TypeSymbol resolvedType = this.newType.isAnonymousInnerClass() ? this.newType
				: (this.newType = this.newType.resolveType(parser, this.pos, false, true, false));
		if (resolvedType.isPrimitiveType()) {
			final Error e = parser.error(Message.errorDifferentKindRequired, this.pos, resolvedType.isErroneous(), Message.classString,
					resolvedType.errorName());
			return new ErrorExpression(e);
		}
		resolvedType.checkDeprecated(parser, this.pos);
		if (resolvedType.isArrayType()) {
			ExpressionList dimExprList;
			int dimension;
			// Walks the dimension list while counting it; for new int[3][4][] two expressions are
			// visited and dimension ends at 2, though the array type has three dimensions.
			for (dimExprList = this.dimExprList, dimension = 0; dimExprList != null; 
					dimExprList = dimExprList.next, ++dimension) {
				Expression expression = dimExprList.expr.resolveAndCheck(parser);
				TypeSymbol dimType = expression.getType();
				// A dimension type lacking typeClass bit 0x4 is accepted only when the source
				// level is at least 1.5, it is a reference type and it unboxes to a primitive that
				// has that bit; otherwise the error names int as the expected type.
				if ((dimType.typeClass & 0x4) == 0x0) {
					// a wrapper type is accepted as a dimension from source level 1.5 on, via auto-unboxing
					TypeSymbol primitiveType;
					if (parser.options.sourceJDKVersion < Options.JDK_1_5_0
							|| !dimType.isReferenceType()
							|| (primitiveType = BoxingExpression.getPrimitiveType(parser,
									dimType)) == null
							|| (primitiveType.typeClass & 0x4) == 0x0) {
						final Error e = parser.error(Message.errorIncompatibleTypes, expression.pos,
								dimType.isErroneous(), dimType.errorName(), "int");
						return new ErrorExpression(e);
					}
					expression = new AutoUnboxingExpression(expression, primitiveType);
					dimType = primitiveType;
				}
				// Unary numeric promotion is applied to each dimension, and the promoted
				// expression replaces the one in the list.
				dimExprList.expr = expression.promoteType(parser,
						TypeSymbol.unaryNumericPromotion(parser, dimType));
			}
			this.dimension = dimension;
			final ArraySymbol arraySymbol = (ArraySymbol) resolvedType;
			// An array whose base is a parameterized, non-reifiable class is rejected after all
			// dimensions are checked.
			if (arraySymbol.baseType.isParameterizedClass()
					&& !arraySymbol.baseType.isReifiable()) {
				final Error e = parser.error(Message.errorGenericsInArrayCreation, this.pos, false);
				return new ErrorExpression(e);
			}
		} else if (this.outerClassExpression != null) {
			AnonymousClassSymbol anonymousClassSymbol = null;
			// For an anonymous class the name looked up in the outer class is that of its
			// superclass, since the anonymous class itself has no name there.
			Identifier identifier = resolvedType.identifier;
			if (resolvedType.isAnonymousInnerClass()) {
				anonymousClassSymbol = (AnonymousClassSymbol) resolvedType;
				final ClassSymbol superClass = anonymousClassSymbol.superClass;
				identifier = superClass.identifier;
				if (superClass instanceof UnresolvedClassSymbol
						&& ((UnresolvedClassSymbol) superClass).qualifierList != null) {
					final Error error = parser.error(Message.errorIllegalQualifier, this.pos, false, "new");
					if (anonymousClassSymbol != null) {
						// CSF_ERRORFLAGGED marks the anonymous class as already reported, so the later path
						// returns the shared error expression without a second error.
						anonymousClassSymbol.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
					}
					return new ErrorExpression(error);
				}
			}
			TypeSymbol outerType = this.outerClassExpression.getType();
			// A raw outer type is wrapped as a parameterized symbol with no arguments so the cast
			// to ParameterizedClassSymbol below holds in both cases.
			if (outerType.isRawClass()) {
				outerType = ParameterizedClassSymbol.getParameterizedClassSymbol((RawClassSymbol) outerType, null, null);
			}
			final ParameterizedClassSymbol enclosingType = (ParameterizedClassSymbol) outerType;
			final RawClassSymbol innerClass = enclosingType
					.getClassSymbol().lookupInnerClassByName(identifier);
			// The inner class is reported as not found when the outer class has no member of that
			// name or the member has access bit 0x8; the anonymous class is flagged so the later
			// path does not report again.
			if (innerClass == null
					|| (innerClass.access & 0x8) != 0x0) {
				final Error error = parser.error(Message.errorNotFound, this.pos, resolvedType
						.isErroneous(), resolvedType.errorName(), new StringBuffer()
						.append(Message.inString).append(" ")
						.append(enclosingType.errorName()).toString());
				if (anonymousClassSymbol != null) {
					anonymousClassSymbol.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
				}
				return new ErrorExpression(error);
			}
			parser.addAmbiguityCheck(enclosingType.getClassSymbol(), innerClass);
			// The access error names private when bit 0x2 is set and protected otherwise; a class
			// with bit 0x2 is rejected outside its own top-level class even when isAccessible
			// allows it.
			if (!innerClass.isAccessible(parser.currentClassSymbol)
					|| (innerClass.getTopLevelClass() != parser.currentClassSymbol
							.getTopLevelClass() && (innerClass.access & 0x2) != 0x0)) {
				final Error error = parser
						.error(Message.errorAccessError, this.pos, innerClass.isErroneous(), innerClass
								.errorName(), ((innerClass.access & 0x2) != 0x0) ? "private"
								: "protected", new StringBuffer() .append(Message.inString)
								.append(" ") .append(parser.currentClassSymbol .errorName()) .toString());
				if (anonymousClassSymbol != null) {
					anonymousClassSymbol.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
				}
				return new ErrorExpression(error);
			}
			// The abstract check is skipped for anonymous classes, which may extend an abstract
			// inner class.
			if (anonymousClassSymbol == null && (innerClass.access & 0x400) != 0x0) {
				final Error error = parser.error(Message.errorAbstractInstantiation, this.pos, innerClass .isErroneous(), innerClass.errorName());
				return new ErrorExpression(error);
			}
			// The anonymous superclass is rebuilt as a parameterized type whose enclosing type is
			// the qualifier's type, checked, and stored before the anonymous class is completed.
			if (anonymousClassSymbol != null) {
				final UnresolvedClassSymbol superClass = (UnresolvedClassSymbol) anonymousClassSymbol.superClass;
				superClass.resolveActualTypeParameters(parser, this.pos, false);
				final ParameterizedClassSymbol parameterizedClassSymbol = ParameterizedClassSymbol.getParameterizedClassSymbol(innerClass,
						superClass.typeVariableList, enclosingType);
				parameterizedClassSymbol.checkActualTypeParameters(parser, this.pos);
				anonymousClassSymbol.superClass = parameterizedClassSymbol;
				anonymousClassSymbol.completeAnonymousClass(parser);
			} else {
				// A non-anonymous qualified creation is rebuilt with enclosingType so newType
				// carries the qualifier's type arguments; this relies on the resolved type being a
				// ParameterizedClassSymbol.
				final ParameterizedClassSymbol genericType = (ParameterizedClassSymbol) resolvedType;
				this.newType = (resolvedType = ParameterizedClassSymbol.getParameterizedClassSymbol(genericType.genericClassSymbol,
						genericType.typeVariableList, enclosingType));
			}
		} else {
			final RawClassSymbol classSymbol = ((ClassSymbol) resolvedType).getClassSymbol();
			if (classSymbol.isAnonymousInnerClass()) {
				final AnonymousClassSymbol anonymousClassSymbol = (AnonymousClassSymbol) classSymbol;
				// A failure earlier set CSF_ERRORFLAGGED and was already reported.
				if ((anonymousClassSymbol.flags & RawClassSymbol.CSF_ERRORFLAGGED) != 0x0) {
					return ErrorExpression.errorExpression;
				}
				anonymousClassSymbol.completeAnonymousClass(parser);
				final ClassSymbol superClass = anonymousClassSymbol.superClass = (ClassSymbol) anonymousClassSymbol.superClass
						.resolveType(parser, this.pos, true, true, false);
				// An anonymous class extending a non-static inner class is rejected when the
				// current method or field has access bit 0x8, and the anonymous class is flagged.
				if (superClass.isNonStaticInnerClass()
						&& ((parser.currentMethodSymbol != null && (parser.currentMethodSymbol.access & 0x8) != 0x0) || (parser.currentFieldSymbol != null && (parser.currentFieldSymbol.access & 0x8) != 0x0))) {
					final Error error = parser.error(Message.errorUndefinedThis, this.pos, superClass.isErroneous(), superClass.errorName());
					anonymousClassSymbol.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
					return new ErrorExpression(error);
				}
			}
			// For an anonymous class the access bits checked here are those of the anonymous class
			// symbol itself.
			if ((classSymbol.access & 0x400) != 0x0) {
				final Error error = parser.error(Message.errorAbstractInstantiation, this.pos, classSymbol.isErroneous(), classSymbol.errorName());
				return new ErrorExpression(error);
			}
			// For non-static inner classes, ambiguity checks are registered for the outer and
			// inner pair, skipping local classes, then two context checks report
			// errorUndefinedThis when no suitable enclosing instance is available.
			if (classSymbol.isNonStaticInnerClass()) {
				if (classSymbol.isAnonymousInnerClass()) {
					final ClassSymbol superClass = ((AnonymousClassSymbol) classSymbol).superClass;
					if (superClass.isInnerClass()
							&& !superClass.isLocalInnerClass()) {
						parser.addAmbiguityCheck(superClass.getOuterClass(),
								superClass.getClassSymbol());
					}
				} else if (!classSymbol.isLocalInnerClass()) {
					parser.addAmbiguityCheck(classSymbol.getOuterClass(), classSymbol);
				}
				// Applies when the current class has access bit 0x8, shares the created class's
				// top-level class and is neither inside, equal to, nor a subclass of the created
				// class or its outer class.
				if ((parser.currentClassSymbol.access & 0x8) != 0x0
						&& classSymbol.getTopLevelClass() == parser.currentClassSymbol
								.getTopLevelClass()
						&& !classSymbol.isInnerClass(parser.currentClassSymbol)
						&& !parser.currentClassSymbol.equalTo(classSymbol)
						&& !parser.currentClassSymbol.isSuperclass(classSymbol)
						&& !classSymbol.getOuterClass().equalTo(parser.currentClassSymbol)
						&& !classSymbol.getOuterClass().isSuperclass(
								parser.currentClassSymbol)) {
					final Error error = parser.error(Message.errorUndefinedThis, this.pos, classSymbol
							.isErroneous(), classSymbol.errorName());
					return new ErrorExpression(error);
				}
				// Applies inside a method or field with access bit 0x8 when the current class is
				// not an inner class, or has bit 0x8 and is neither the created class nor a
				// subclass of it.
				if (((parser.currentMethodSymbol != null && (parser.currentMethodSymbol.access & 0x8) != 0x0)
						|| (parser.currentFieldSymbol != null && (parser.currentFieldSymbol.access & 0x8) != 0x0))
						&& (!parser.currentClassSymbol.isInnerClass()
								|| ((parser.currentClassSymbol.access & 0x8) != 0x0
										&& !parser.currentClassSymbol.equalTo(classSymbol) && !parser.currentClassSymbol
										.isSuperclass(classSymbol)))) {
					final Error error = parser.error(Message.errorUndefinedThis, this.pos, classSymbol
							.isErroneous(), classSymbol.errorName());
					return new ErrorExpression(error);
				}
			}
		}
		// Both new T() and new T[n] are rejected by checking the element type of an array as well
		// as a plain type.
		TypeSymbol typeSymbol = resolvedType;
		if (typeSymbol.isArrayType()) {
			typeSymbol = ((ArraySymbol) typeSymbol).baseType;
		}
		if (typeSymbol.isTypeParameter()) {
			final Error e = parser.error(Message.errorIllegalTypeParameterOperator, this.pos, false, this.toString());
			return new ErrorExpression(e);
		}
		this.setType(resolvedType);
		return this;
	}
	
	void generateByteCode(final ByteCodeGenerator byteCodeGenerator) {
		// Emission order matters: dimensions before array creation, and the new instance followed
		// by any hidden outer this and the outer instance, with the tracked stack height adjusted
		// after each step.
		final RawClassSymbol currentClassSymbol = byteCodeGenerator.parser.currentClassSymbol;
		final TypeSymbol type = this.newType;
		if (type.isArrayType()) {
			ExpressionList dimExprList = this.dimExprList;
			int dimension = this.dimension;
			final ArraySymbol arraySymbol = (ArraySymbol) type;
			// With one dimension the element type has one dimension fewer than the array: new
			// int[5] gives int and uses newArrayKind, while new String[5][] gives String[] and a
			// class constant.
			if (dimension == 1) {
				dimExprList.expr.generateByteCode(byteCodeGenerator);
				final TypeSymbol arrayType = ArraySymbol.getArrayType(arraySymbol.baseType, arraySymbol.dimension - 1);
				if (arrayType.isPrimitiveType()) {
					byteCodeGenerator.generate_8_8((byte) 188, NewExpression.newArrayKind[arrayType.typeKind]);
				} else {
					byteCodeGenerator.generate_8_16((byte) 189, byteCodeGenerator.constantPool.enterConstantPoolClass(arrayType.getInternalName()));
				}
			} else {
				// All dimension values are pushed first, then one instruction takes the full array
				// class and the count; for three dimensions three values become one reference, so
				// the height drops by 2.
				while (dimExprList != null) {
					dimExprList.expr.generateByteCode(byteCodeGenerator);
					dimExprList = dimExprList.next;
				}
				byteCodeGenerator.generate_8_16_8((byte) 197, byteCodeGenerator.constantPool .enterConstantPoolClass(arraySymbol .getInternalName()), (byte) dimension);
				byteCodeGenerator.decOpStackHeight(dimension - 1);
			}
			// For a result type kind of 1 the array reference is popped and the tracked height
			// reduced to match.
			if (this.getType().typeKind == 1) {
				byteCodeGenerator.generate_8(ByteCodeConstants.pop);
				byteCodeGenerator.decOpStackHeight(1);
			}
			final TypeSymbol baseType = arraySymbol.baseType;
			// An element class type is passed to the constant pool check for inner classes from
			// other packages, as is the created class in the non-array branch.
			if (baseType.isClass()) {
				final RawClassSymbol classSymbol = ((ClassSymbol) baseType).getClassSymbol();
				byteCodeGenerator.constantPool.checkForOutOfPackageInnerClass(
						currentClassSymbol, classSymbol);
			}
		} else {
			// One call emits the class instruction followed by dup, leaving two references, so the
			// height rises by 2.
			byteCodeGenerator.generate_8_16_8((byte) 187, byteCodeGenerator.constantPool.enterConstantPoolClass(type.getInternalName()), ByteCodeConstants.dup);
			byteCodeGenerator.incOpStackHeight(2);
			// An anonymous class that needs a hidden outer this gets one extra value pushed before
			// the outer instance.
			if (type.isAnonymousInnerClass() && ((AnonymousClassSymbol) type).hasHiddenOuterThisArgument()) {
				byteCodeGenerator.generate_8((byte) 42);
				byteCodeGenerator.incOpStackHeight(1);
			}
			if (this.outerClassExpression != null) {
				this.outerClassExpression.generateByteCode(byteCodeGenerator);
				// The outer instance is not checked when it is a plain this without an outer class
				// symbol; otherwise a copy is passed to getClass and the result popped, so the net
				// stack change is zero.
				if (!(this.outerClassExpression instanceof ThisExpression) || ((ThisExpression) this.outerClassExpression).outerClassSymbol != null) {
					// null check on the outer instance through a discarded getClass() call
					final short getClassRef = byteCodeGenerator.constantPool .enterConstantPoolMethodRef(Identifier .javaLangObjectInternal.name, Identifier.getClassIdentifier.name, Identifier.javaLangClassMethodSignature.name);
					byteCodeGenerator.generate_8(ByteCodeConstants.dup);
					byteCodeGenerator.generate_8_16_8((byte) 182, getClassRef, ByteCodeConstants.pop);
					byteCodeGenerator.incOpStackHeight(1);
					byteCodeGenerator.decOpStackHeight(1);
				}
			} else {
				// For an anonymous class the rules for an implicit outer instance come from its
				// superclass.
				RawClassSymbol classSymbol = ((ClassSymbol) type).getClassSymbol();
				if (classSymbol.isAnonymousInnerClass()) {
					classSymbol = classSymbol.getSuperClassSymbol().getClassSymbol();
				}
				if (classSymbol.isNonStaticInnerClass()) {
					final RawClassSymbol outerClass = classSymbol.getOuterClass();
					// When the current class is an inner class not equal to, nested in or a
					// subclass of the outer class, the outer instance is reached through an
					// outer-class field accessor; inside a constructor local 0 is not loaded
					// first.
					if (!(!currentClassSymbol.isInnerClass() || outerClass.equalTo(currentClassSymbol) || outerClass.isInnerClass(currentClassSymbol) || outerClass.isSuperclass(currentClassSymbol))) {
						if (!byteCodeGenerator.parser.currentMethodSymbol.isConstructor()) {
							byteCodeGenerator.loadLocalVariable(outerClass, (short) 0);
						}
						byteCodeGenerator.generateOuterClassFieldAccessor(outerClass, currentClassSymbol, false);
					} else {
						byteCodeGenerator.loadLocalVariable(outerClass, (short) 0);
					}
				}
			}
			final RawClassSymbol classSymbol = ((ClassSymbol) type).getClassSymbol();
			byteCodeGenerator.constantPool.checkForOutOfPackageInnerClass(
					currentClassSymbol, classSymbol);
		}
	}
	
	public String toString() {
		return "new";
	}

}

/*
 * Handles plain assignment. resolveAndCheck requires the left side to be a variable, resolves the
 * right side (handing it the left type as context when it asks for it) and checks compatibility
 * across reference, boolean, numeric and boxing cases. It then stores a promoted right operand. It
 * also records initializers of final locals and fields, marks a local in useSet when null is
 * assigned to it, and warns on self-assignment. generateByteCode pushes the store target's
 * receiver, or the array and index, then the right value. It duplicates that value when the
 * assignment is itself used as a value, and emits the store through the left operand.
 */
package oracle.ojc.compiler;

final class AssignmentExpression extends BinaryExpression {
  AssignmentExpression(int pos, Expression leftOperand, Expression rightOperand) {
    super(EK_ASSIGNMENT, pos, leftOperand, rightOperand);
  }

  /* resolve and check Expression with given Parser
   */
  Expression resolveAndCheck(Parser parser) {
    // resolve and check left operand expression
    Expression le = this.leftOperand;
    // Checked before and after resolution, because resolving may change the operand's kind.
    byte kind = le.kind;
    if (!(kind == EK_IDENTIFIER || kind == EK_ARRAY)) {
      // variable required
      Error error = parser.error(Message.errorDifferentKindRequired, le.pos, kind == EK_ERROR,
                                  Message.variableString, Message.valueString);
      return new ErrorExpression(error);
    }
    // Resolved as a pure write: unlike compound assignment, the old value is not read.
    le = le.resolveAndCheckWrite(parser);
    kind = le.kind;
    if (!(kind == EK_IDENTIFIER || kind == EK_ARRAY)) {
      // variable required
      Error error = parser.error(Message.errorDifferentKindRequired, this.leftOperand.pos, (le.kind == EK_ERROR),
                                  Message.variableString, Message.valueString);
      return new ErrorExpression(error);
    }
    TypeSymbol lct = le.getType();

    Expression re = this.rightOperand;
    // Only expressions that opt in receive the left type as context, and it is set before they are
    // resolved so they can use it.
    if (re.takeAssignmentContext()) {
      parser.assignmentContext = lct;
    }
    re = re.resolveAndCheck(parser);
    // Marked after the right side is resolved, so resolving the right side sees the state before
    // this assignment.
    le.markDefined(parser); // mark the left operand
    TypeSymbol rct = re.getType();
    // If either side is already erroneous, the shared error expression is returned without a new
    // message.
    if (lct.isErroneous() || rct.isErroneous()) {
      return ErrorExpression.errorExpression;
    }

    if (lct.isReferenceType()) {
      if (!rct.isReferenceType()) {
        // A primitive value reaches a reference target only by boxing (source level 150);
        // promoteType checks the target.
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
            rct.isPrimitiveType()) {
          // Boxing case, e.g. an int value assigned to an Integer target is promoted to the left
          // type.
          this.rightOperand = re.promoteType(parser, lct);
        }
        else {
          Error error = parser.error(Message.errorOperatorNotApplicable, this.pos,
                                      (rct.isErroneous() | lct.isErroneous()), toString(),
                                      lct.errorName() + " " + Message.andString + " " + rct.errorName());
          return new ErrorExpression(error);
        }
      }
      else {
        // left hand is a type parameter, a type parameter == right hand (including nullTypeSymbol), or
        // right hand is a type parameter whose bound == left hand(a type parameter or a class)
        // or
        // left hand and right hand are reference types
        rct.resolveType(parser, this.pos, false, true, false);
        ReferenceTypeSymbol lrt = (ReferenceTypeSymbol)lct;
        ReferenceTypeSymbol rrt = (ReferenceTypeSymbol)rct;
        // A type parameter target accepts only itself, null, or another type parameter whose bound
        // is exactly this parameter. Anything else is an error here.
        if (lrt.isTypeParameter()) {
          if (lrt != rrt && rrt != ReferenceTypeSymbol.nullTypeSymbol) {
            boolean incompatible = true;
            if (rrt.isTypeParameter()) {
              incompatible = lrt != ((TypeParameterSymbol)rrt).bound;
            }
            if (incompatible) {
              Error error = parser.error(Message.errorIncompatibleTypes, this.pos, false, rct.errorName(), lct.errorName());
              return new ErrorExpression(error);
            }
          }
        }
        // A type parameter on the right is checked through its bounds, interface bounds too.
        if (!rrt.isAssignmentCompatible(parser, lrt)) {
          Error error = parser.error(Message.errorIncompatibleTypes, this.pos, false, rct.errorName(), lct.errorName());
          return new ErrorExpression(error);
        }
        // Unchecked conversion is checked before the right operand is promoted to the left type.
        lct.checkUncheckConversion(parser, this.pos, rct, false);
        this.rightOperand = re.promoteType(parser, lct);
        // Assigning null to a local sets its bit in useSet, where locals are numbered after the
        // class's fields. With 3 fields, the local at stack index 2 uses bit 5.
        if (rrt == ReferenceTypeSymbol.nullTypeSymbol && le instanceof MethodVariableExpression) {
          // mark the MethodVariableExpression
          int useIndex = parser.currentClassSymbol.cd.fieldCount
                         + ((MethodVariableExpression)le).variable.varStackIndex;
          parser.useSet.set(useIndex);
        }
      }
    }
    else if ((lct.typeClass & 2) != 0) {
      // boolean type
      // right operand should be boolean type or automatically convertible
      if ((rct.typeClass & 2) == 0) {
        // A boolean target takes a Boolean right side through promoteType at source 1.5 or later;
        // any other non-boolean is rejected.
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 && rct.equalTo(parser.javaLangBooleanSymbol)) {
          re = re.promoteType(parser, lct);
        }
        else {
          Error error = parser.error(Message.errorOperatorNotApplicable, this.pos, false, toString(),
                                      lct.errorName() + " " + Message.andString + " " + rct.errorName());
          return new ErrorExpression(error);
        }
      }
      // Assigned here so that the promoted Boolean form, when there is one, is kept.
      this.rightOperand = re;
    }
    else if ((rct.typeClass & ~0x3d) == 0) {
      // right operand is numeric or char type
      if (re.kind == EK_CONSTANT && this.rightOperand instanceof FieldExpression &&
          ((FieldExpression)this.rightOperand).thisArgument != null) {
        // check possible loss of precision
        if ((lct.typeClass & rct.typeClass & 4) != 0 && !lct.equalTo(rct)) {
          // Checked only for a constant right side that began as a field access with a receiver,
          // when both types share class bit 4 but differ.
          Error error = parser.error(Message.errorLossOfPrecision, this.pos, false, rct.errorName(), lct.errorName());
          return new ErrorExpression(error);
        }
      }
      // Other numeric and char cases are converted by promoteType toward the left type.
      this.rightOperand = re.promoteType(parser, lct);
    }
    else {
      // The remaining right operands pass only if they are wrapper types with a primitive
      // counterpart, at source 1.5 or later.
      if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
          rct.isReferenceType() &&
          BoxingExpression.getPrimitiveType(parser, rct) != null) {
        this.rightOperand = re.promoteType(parser, lct);
      }
      else {
        Error error = parser.error(Message.errorOperatorNotApplicable, this.pos, false, toString(),
                                    lct.errorName() + " " + Message.andString + " " + rct.errorName());
        return new ErrorExpression(error);
      }
    }
    this.leftOperand = le;
    setType(lct);
    // For a final local, the first assignment records the right side as initializer and sets flag
    // 2. A later assignment clears the initializer, so only a local assigned once keeps one.
    if (le instanceof MethodVariableExpression) {
      MethodVariableExpression mve = (MethodVariableExpression)le;
      if ((mve.getAccess() & 0x10) != 0 && mve.variable instanceof LocalVariableSymbol) {
        // assigning to a final local variable
        LocalVariableSymbol variable = (LocalVariableSymbol)mve.variable;
        if ((variable.flags & 2) == 0) {
          variable.initializer = re;
          variable.flags |= 2;
        }
        else {
          variable.initializer = null;
        }
      }
    }
    else if (le instanceof FieldExpression) {
      // A final field assigned while a field symbol is current gets the right side recorded as its
      // initializer.
      FieldSymbol field = (FieldSymbol)((FieldExpression)le).field;
      if ((field.access & 0x10) != 0) {
        // assigning to a final field
        if (parser.currentFieldSymbol != null) {
          // record the initializer expression if a final field is initialized in field initializer
          field.initializer = re;
          field.flags |= 0xffff8004;
        }
      }
    }

    // Warns when the same local is on both sides, or the same field is read and written through
    // this of the same outer class.
    if (le.kind == re.kind) {
      if (le instanceof MethodVariableExpression && re instanceof MethodVariableExpression) {
        MethodVariableExpression mve = (MethodVariableExpression)le;
        MethodVariableExpression that = (MethodVariableExpression)re;
        if (mve.variable == that.variable) {
          parser.warning(mve.variable, Message.warningSelfAssignment, this.pos, mve.variable.errorName());
        }
      }
      else if (le instanceof FieldExpression && re instanceof FieldExpression) {
        FieldExpression mfe = (FieldExpression)le;
        FieldExpression that = (FieldExpression)re;
        if (mfe.field == that.field &&
            mfe.thisArgument instanceof ThisExpression && that.thisArgument instanceof ThisExpression) {
          ThisExpression tte = (ThisExpression)that.thisArgument;
          if (((ThisExpression)mfe.thisArgument).outerClassSymbol == tte.outerClassSymbol) {
            parser.warning(mfe.field, Message.warningSelfAssignment, this.pos, mfe.field.errorName());
          }
        }
      }
    }
    return this;
  }

  void generateByteCode(ByteCodeGenerator byteCodeGenerator) {
    // generate byte code to load the context variable
    Expression le = this.leftOperand;
    // Pushes the receiver first so the store later finds it under the value. In a constructor of
    // an inner class, a field outside the class and its superclasses is reached through an
    // outer-class accessor instead.
    if (le instanceof FieldExpression) {
      FieldExpression fe = (FieldExpression)le;
      FieldSymbol field = (FieldSymbol)fe.field;
      RawClassSymbol cs = field.definingClass;
      Expression obj = fe.thisArgument;
      if (obj != null) {
        cs = ((ClassSymbol)obj.getType()).getClassSymbol();
        if (!byteCodeGenerator.methodSymbol.isConstructor() ||
            !cs.isInnerClass() ||
            field.definingClass.equalTo(cs) ||
            field.definingClass.isSuperclass(cs)) {
          obj.generateByteCode(byteCodeGenerator);
        }
      }
      else if (fe.qualification != null) {
        cs = fe.qualification.getClassSymbol();
      }
      if (cs.isInnerClass() &&
          !field.definingClass.equalTo(cs) &&
          !field.definingClass.isSuperclass(cs)) {
        byteCodeGenerator.generateOuterClassFieldAccessor(field.definingClass, cs, false /* not read access */);
      }
    }
    else if (le.kind == EK_ARRAY) {
      // An array store needs the array reference and the index below the value.
      ArrayExpression ae = (ArrayExpression)le;
      ae.arrayExpr.generateByteCode(byteCodeGenerator);
      ae.indexExpr.generateByteCode(byteCodeGenerator);
    }

    // generate byte code to load the right operand
    this.rightOperand.generateByteCode(byteCodeGenerator);

    /* if the result is used as value, duplicate it.
     */
    if (getType().typeKind != 1) { // it is a value expression
      byte insn;
      // The copy goes below the store's operands. For an int stored into an array element whose
      // value is used, dup_x2 turns ref, index, value into value, ref, index, value, and the store
      // then leaves the value.
      if ((le.getType().typeClass & 0x28) != 0) {
        // long or double type
        if (le.kind == EK_ARRAY) {
          insn = (byte)Instruction.dup2_x2;
          // The stack height is raised by the width of the copy: two words for long or double.
          byteCodeGenerator.incOpStackHeight(2);
        }
        else {
          if (le instanceof MethodVariableExpression) {
            insn = (byte)Instruction.dup2;
          }
          else {
            if ((((FieldSymbol)((FieldExpression)le).field).access & 8) != 0) {
              // static field
              insn = (byte)Instruction.dup2;
            }
            else {
              // instance field
              insn = (byte)Instruction.dup2_x1;
            }
          }
          byteCodeGenerator.incOpStackHeight(2);
        }
      }
      else {
        // not long or double type
        if (le.kind == EK_ARRAY) {
          insn = (byte)Instruction.dup_x2;
          byteCodeGenerator.incOpStackHeight(1);
        }
        else {
          if (le instanceof MethodVariableExpression) {
            insn = (byte)Instruction.dup;
          }
          else {
            if ((((FieldSymbol)((FieldExpression)le).field).access & 8) != 0) {
              // static field
              insn = (byte)Instruction.dup;
            }
            else {
              // instance field
              insn = (byte)Instruction.dup_x1;
            }
          }
          byteCodeGenerator.incOpStackHeight(1);
        }
      }
      byteCodeGenerator.generate_8(insn);
    }

    // The store consumes the target's operands and one copy of the value.
    le.generateByteCodeWrite(byteCodeGenerator);
  }

  /**
   * Operator text used in the not-applicable error messages above.
   */
  public String toString() {
    return "=";
  }
}

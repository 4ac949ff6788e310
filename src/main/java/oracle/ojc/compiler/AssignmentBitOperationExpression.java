/*
 * Handles compound assignments that combine the old and new values with one caller-supplied int or
 * long instruction; boolean operands use the int instruction. resolveAndCheck requires the left
 * operand to be a variable and resolves it as read-before-write. It then accepts operands that
 * survive binary numeric promotion, plus boolean or Boolean pairs at source 1.5 and above, and
 * takes the left type as the result type. generateByteCode loads the left value and unboxes it,
 * combines it with the right value, and narrows back to the left type. It then reboxes if the left
 * side was a wrapper, duplicates the result when it is used as a value, and writes it back.
 */
package oracle.ojc.compiler;

abstract class AssignmentBitOperationExpression extends BinaryExpression {
  AssignmentBitOperationExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
    super(kind, pos, leftOperand, rightOperand);
  }

  /* resolve and check Expression with given Parser
   */
  Expression resolveAndCheck(Parser parser) {
    // resolve and check left operand expression
    Expression le = this.leftOperand;
    // The variable check runs twice, on the raw operand and again after resolution, because
    // resolving can change the operand's kind, for example to an error.
    byte kind = le.kind;
    if (!(kind == EK_IDENTIFIER || kind == EK_ARRAY)) {
      // variable required
      Error error = parser.error(Message.errorDifferentKindRequired, le.pos, kind == EK_ERROR,
                                  Message.variableString, Message.valueString);
      return new ErrorExpression(error);
    }
    // Resolved as read-before-write because the old value is read as well as stored.
    le = le.resolveAndCheckReadBeforeWrite(parser);
    kind = le.kind;
    if (!(kind == EK_IDENTIFIER || kind == EK_ARRAY)) {
      // variable required
      Error error = parser.error(Message.errorDifferentKindRequired, this.leftOperand.pos, kind == EK_ERROR,
                                  Message.variableString, Message.valueString);
      return new ErrorExpression(error);
    }

    Expression re = this.rightOperand.resolveAndCheck(parser);

    TypeSymbol lct = le.getType();
    TypeSymbol rct = re.getType();
    // When both operands have typeKind 2, the promotion check is skipped. Otherwise a failed
    // promotion is still accepted for boolean/Boolean pairs at source 1.5 and above.
    if (!(lct.typeKind == 2 && rct.typeKind == 2)) {
      TypeSymbol t = TypeSymbol.binaryNumericPromotion(parser, lct, rct);
      if (t.isErroneous()) {
        if (!(parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
              (lct == TypeSymbol.booleanSymbol || lct.equalTo(parser.javaLangBooleanSymbol)) &&
              (rct == TypeSymbol.booleanSymbol || rct.equalTo(parser.javaLangBooleanSymbol)))) {
          Error error = parser.error(Message.errorOperatorNotApplicable, this.pos,
                                      (rct.isErroneous() | lct.isErroneous()), toString(),
                                      lct.errorName() + " " + Message.andString + " " + rct.errorName());
          return new ErrorExpression(error);
        }
      }
    }
    // The result type is the left type, not the promoted type; generateByteCode narrows back to
    // it.
    setType(lct);
    this.leftOperand = le;
    this.rightOperand = re;
    return this;
  }

  void generateByteCode(ByteCodeGenerator byteCodeGenerator, byte intInsn, byte longInsn) {
    // left expression
    Expression le = this.leftOperand;
    // Loads the current left value first, so it sits below the right value for the binary
    // instruction.
    le.generateByteCodeReadBeforeWrite(byteCodeGenerator, false);

    TypeSymbol lct = le.getType();
    TypeSymbol unboxedT = null;
    // A wrapper on the left is unboxed here. unboxedT stays non-null as the signal to rebox before
    // the store.
    if (lct.isReferenceType()) {
      unboxedT = BoxingExpression.getPrimitiveType(byteCodeGenerator.parser, lct);
      AutoUnboxingExpression.generateByteCode(byteCodeGenerator, lct, unboxedT);
      lct = unboxedT;
    }

    // right expression
    Expression re = this.rightOperand;
    TypeSymbol rct = re.getType();

    TypeSymbol t;
    int lctypeClass = lct.typeClass;
    // Boolean path: the right value is unboxed to boolean if needed, and the int instruction
    // combines the two stack words, popping one.
    if ((lctypeClass & 2) != 0) {
      re.generateByteCode(byteCodeGenerator);
      if (rct.isReferenceType()) {
        AutoUnboxingExpression.generateByteCode(byteCodeGenerator, rct, TypeSymbol.booleanSymbol);
      }
      byteCodeGenerator.generate_8(intInsn);
      byteCodeGenerator.decOpStackHeight(1);
      t = TypeSymbol.booleanSymbol;
    }
    else {
      // Numeric path: both sides are widened to the promoted class tct. For example, a byte left
      // side with a long right side is widened to long, combined with longInsn, then narrowed back
      // to byte.
      t = TypeSymbol.binaryNumericPromotion(byteCodeGenerator.parser, lct, rct);
      byte tct = t.typeClass;
      byteCodeGenerator.generateWideningPrimitiveConversion(lct.typeClass, tct);

      re.generateByteCode(byteCodeGenerator);
      if (rct.isReferenceType()) {
        TypeSymbol primitiveT = BoxingExpression.getPrimitiveType(byteCodeGenerator.parser, rct);
        AutoUnboxingExpression.generateByteCode(byteCodeGenerator, rct, primitiveT);
        rct = primitiveT;
      }
      byteCodeGenerator.generateWideningPrimitiveConversion(rct.typeClass, tct);

      // tct 4 selects the int instruction, popping one word, and tct 8 the long instruction,
      // popping two.
      switch (tct) {
      default:
        assert false;
        // fall through
      case 4:
        byteCodeGenerator.generate_8(intInsn);
        byteCodeGenerator.decOpStackHeight(1);
        break;
      case 8:
        byteCodeGenerator.generate_8(longInsn);
        byteCodeGenerator.decOpStackHeight(2);
        break;
      }
      // Narrows the combined value back to the left operand's primitive kind before any boxing or
      // the store.
      byteCodeGenerator.generateNarrowingPrimitiveConversion(tct, lct.typeKind);
    }
    // auto boxing
    if (unboxedT != null) { // need auto boxing
      // Boxes from the operation type back to the left operand's declared wrapper type.
      AutoBoxingExpression.generateByteCode(byteCodeGenerator, t, le.getType());
    }

    // The copy is placed below what the store consumes, so it survives the write. dup_x2 skips an
    // array reference and index, dup_x1 skips an object reference, and plain dup serves locals and
    // static fields. The 2-forms handle long and double.
    if (getType().typeKind != 1) {
      // needs to duplicate value
      byte insn;
      if ((le.getType().typeClass & 0x28) != 0) {
        // long or double type
        if (le.kind == EK_ARRAY) {
          insn = (byte)Instruction.dup2_x2;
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
        }
        // The stack grows by the width of the copy: two words for long or double, one otherwise.
        byteCodeGenerator.incOpStackHeight(2);
      }
      else {
        // not long nor double
        if (le.kind == EK_ARRAY) {
          insn = (byte)Instruction.dup_x2;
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
        }
        byteCodeGenerator.incOpStackHeight(1);
      }
      byteCodeGenerator.generate_8(insn);
    }

    // write back
    le.generateByteCodeWrite(byteCodeGenerator);
  }
}

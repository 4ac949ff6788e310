/*
 * Represents a cast expression. resolveAndCheck validates the operand type against the target
 * type, rewrites casts as auto-unboxing or auto-boxing nodes when the source level is JDK 1.5 or
 * later, and folds numeric constants through castNumericConstant. constantFolding folds the
 * operand first and then applies the same numeric folding. generateByteCode emits the operand
 * followed by a JVM conversion opcode, adjusting the tracked operand stack height, or emits a
 * checkcast for class and array targets.
 */
package oracle.ojc.compiler;

final class CastExpression extends UnaryExpression
{
  CastExpression(int pos, Expression operand, TypeSymbol castType)
  {
    super(EK_CAST, pos, operand);
    this.castType = castType;
  }

  // Cast an expression which has a numeric constant type
  // to a given numeric type.
  static Expression castNumericConstant(Expression expression,
                                        TypeSymbol type, boolean newExpr)
  {
    // With newExpr false, an int, byte or short constant cast to int, short or byte is changed in
    // place, and a same-type cast returns the input. With newExpr true, a fresh node is always
    // returned. For example, int 300 cast to byte with newExpr false sets ival to (byte)300 = 44
    // and retypes the same object.
    assert expression.kind == EK_CONSTANT;
    TypeSymbol eType = expression.getType();
    assert type.isNumericType() && eType.isNumericType();
    int typeKind = type.typeKind;

    // Dispatches on the source constant's kind, then on the target kind. Each conversion uses
    // Java's own cast semantics.
    switch (eType.typeKind)
    {
    case 6: // int
    case 3: // byte
    case 5: // short
      {
        IntConstantExpression intExpr = (IntConstantExpression)expression;
        int ival = intExpr.ival;

        switch (typeKind)
        {
        case 9: // double
          return new DoubleConstantExpression(expression.pos, ival);
        case 8: // float
          return new FloatConstantExpression(expression.pos, ival);
        case 7: // long
          return new LongConstantExpression(expression.pos, ival);
        case 6: // int
          if (newExpr)
            return new IntConstantExpression(expression.pos,
                                             TypeSymbol.intSymbol, ival);
          // An int target only retypes the node, because a byte or short value already fits in an
          // int.
          type = TypeSymbol.intSymbol;
          break;
        case 4: // char
          return new CharConstantExpression(expression.pos, (char)ival);
        case 5: // short
          if (newExpr)
            return new IntConstantExpression(expression.pos,
                                             TypeSymbol.shortSymbol, ival);
          intExpr.ival = (short)ival;
          type = TypeSymbol.shortSymbol;
          break;
        default:
          // With assertions disabled, an unexpected target kind falls into the byte case.
          assert false;
        case 3: // byte
          if (newExpr)
            return new IntConstantExpression(expression.pos,
                                             TypeSymbol.byteSymbol, ival);
          intExpr.ival = (byte)ival;
          type = TypeSymbol.byteSymbol;
          break;
        }

        // The type is updated to match the narrowed ival stored above.
        intExpr.setType(type);
        return intExpr;
      }
    case 7: // long
      {
        LongConstantExpression longExpr = (LongConstantExpression)expression;
        long lval = longExpr.lval;

        switch (typeKind)
        {
        case 9:
          return new DoubleConstantExpression(expression.pos, lval);
        case 8:
          return new FloatConstantExpression(expression.pos, lval);
        case 6:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.intSymbol, (int)lval);
        case 7:
          if (newExpr)
            return new LongConstantExpression(expression.pos, lval);
          return longExpr;
        case 5:
          // Narrowing to short goes through int, matching the JVM sequence l2i then i2s. For
          // example, 0x12345678L becomes (short)0x5678 = 22136.
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.shortSymbol,
                                           (short)(int)lval);
        case 4:
          return new CharConstantExpression(expression.pos,
                                            (char)(int)lval);
        default:
          assert false;
        case 3:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.byteSymbol, (byte)(int)lval);
        }
      }
    case 8: // float
      {
        FloatConstantExpression floatExpr =
          (FloatConstantExpression)expression;
        float fval = floatExpr.fval;

        switch (typeKind)
        {
        case 9:
          return new DoubleConstantExpression(expression.pos, fval);
        case 8:
          if (newExpr)
            return new FloatConstantExpression(expression.pos, fval);
          return floatExpr;
        case 7:
          // Java's float-to-long conversion maps NaN to 0 and saturates out-of-range values at the
          // long limits.
          return new LongConstantExpression(expression.pos, (long)fval);
        case 6:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.intSymbol, (int)fval);
        case 5:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.shortSymbol,
                                           (short)(int)fval);
        case 4:
          return new CharConstantExpression(expression.pos,
                                            (char)(int)fval);
        default:
          assert false;
        case 3:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.byteSymbol, (byte)(int)fval);
        }
      }
    case 9: // double
      {
        DoubleConstantExpression doubleExpr =
          (DoubleConstantExpression)expression;
        double dval = doubleExpr.dval;

        switch (typeKind)
        {
        case 9:
          if (newExpr)
            return new DoubleConstantExpression(expression.pos, dval);
          return doubleExpr;
        case 8:
          return new FloatConstantExpression(expression.pos, (float)dval);
        case 7:
          return new LongConstantExpression(expression.pos, (long)dval);
        case 6:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.intSymbol, (int)dval);
        case 5:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.shortSymbol,
                                           (short)(int)dval);
        case 4:
          return new CharConstantExpression(expression.pos,
                                            (char)(int)dval);
        default:
          assert false;
        case 3:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.byteSymbol, (byte)(int)dval);
        }
      }
    default:
      // With assertions disabled, an unexpected source kind is handled as a char.
      assert false;
    case 4: // char
      {
        CharConstantExpression charExpr =
          (CharConstantExpression)expression;
        char cval = charExpr.cval;

        switch (typeKind)
        {
        case 9:
          return new DoubleConstantExpression(expression.pos, cval);
        case 8:
          return new FloatConstantExpression(expression.pos, cval);
        case 7:
          return new LongConstantExpression(expression.pos, cval);
        case 6:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.intSymbol, cval);
        case 5:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.shortSymbol, (short)cval);
        case 4:
          if (newExpr)
            return new CharConstantExpression(expression.pos, cval);
          return charExpr;
        default:
          assert false;
        case 3:
          return new IntConstantExpression(expression.pos,
                                           TypeSymbol.byteSymbol, (byte)cval);
        }
      }
    }
  }

  /**
   * Only numeric targets with a constant operand are folded. Any other cast is returned unchanged.
   */
  Expression foldExpression()
  {
    TypeSymbol type = getType();
    if (type.isNumericType())
    {
      Expression operand = this.operand;
      // Because newExpr is false, the operand constant node may be changed in place and returned
      // in place of this cast.
      if (operand.kind == EK_CONSTANT)
        return castNumericConstant(operand, type, false);
    }
    return this;
  }

  Expression constantFolding()
  {
    // Compile-time constant expressions:
    // Casting conversions to type primitive or type String of compile-time
    // constant expressions result in compile-time constants.
    operand = operand.constantFolding();
    // Folding the operand first makes nested casts collapse bottom-up. For example, (byte)(int)3.7
    // becomes int 3 and then byte 3.
    return foldExpression();
  }

  Expression resolveAndCheck(Parser parser)
  {
    // Resolve subexpression.
    Expression expression = operand.resolveAndCheck(parser);
    // An erroneous operand is returned as is, so no further cast error is reported for it.
    if (expression instanceof ErrorExpression)
      return expression;

    // Resolve cast type.
    TypeSymbol castType = this.castType.resolveType(parser, pos, false, true, false);
    if (castType.isErroneous())
      return ErrorExpression.errorExpression;

    // Check if the expression type is unknown.
    TypeSymbol type = expression.getType();
    if (type.isErroneous())
      return ErrorExpression.errorExpression;

    // An identity cast is dropped. The resolved operand replaces this node.
    if (type == castType)
    {
      // The cast is unnecessary; the operand is already of the correct type.
      parser.warning(type, Message.warningUnnecessaryCast, pos,
                     type.errorName(), castType.errorName());
      return expression;
    }
    castType.checkDeprecated(parser, pos);

    TypeSymbol primitiveType;
    switch (castType.typeKind)
    {
    // A boolean target is allowed only as unboxing of a reference whose primitive is boolean. Any
    // other source is an error.
    case 2: // boolean
      // incompatible types
      if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
          type.isReferenceType() &&
          (primitiveType = BoxingExpression.getPrimitiveType(parser, type)) != null &&
          primitiveType.typeKind == 2)
      {
        return new AutoUnboxingExpression(expression, primitiveType);
      }
      Error error = parser.error(Message.errorCannotCast, pos, false,
                                 type.errorName(),
                                 castType.errorName());
      return new ErrorExpression(error);

    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:

      if (!type.isNumericType())
      {
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
            type.isReferenceType() &&
            (primitiveType = BoxingExpression.getPrimitiveType(parser, type)) != null &&
            primitiveType.isNumericType())
        {
          expression = new AutoUnboxingExpression(expression, primitiveType);
          // If the unboxed type is already the target, the unboxing node alone is returned.
          // Otherwise the break keeps this cast over it, so (long) applied to an Integer unboxes
          // to int and then widens.
          if (primitiveType == castType)
            return expression;
          break;
        }
        else
        {
          error = parser.error(Message.errorCannotCast, pos, false,
                               type.errorName(),
                               castType.errorName());
          return new ErrorExpression(error);
        }
      }

      // A numeric constant operand is folded now, replacing the cast node.
      if (expression.kind == EK_CONSTANT)
        return castNumericConstant(expression, castType, false);
      break;

    default:
      // With assertions disabled, an unexpected target kind is handled as a reference type.
      assert false;
    case 10: // class
    case 11: // array
      // A primitive source with a reference target either becomes an AutoBoxingExpression carrying
      // the cast type, in place of this node, or is an error.
      if (type.isPrimitiveType())
      {
        // A primitive cast to a reference type is allowed as boxing when the kinds match or the
        // target is a supertype of the wrapper; so (Object)5 and (Integer)5 both box.
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 && type.typeKind != 1 &&
            ((primitiveType = BoxingExpression.getPrimitiveType(parser, castType)) != null &&
            primitiveType.typeKind == type.typeKind ||
             ((ReferenceTypeSymbol) BoxingExpression.getBoxedType(parser, type)).isAssignmentCompatible(parser, (ReferenceTypeSymbol) castType)))
        {
          return new AutoBoxingExpression(expression, castType);
        }

        error = parser.error(Message.errorCannotCast, pos, false,
                             type.errorName(),
                             castType.errorName());
        return new ErrorExpression(error);
      }
      else if (!castType.isTypeParameter() &&
               castType.equalTo(parser.javaLangObjectSymbol))
      {
        // A cast to Object only warns, and the node is kept with Object as its type.
        parser.warning(castType, Message.warningUnnecessaryCast, pos,
                       type.errorName(), castType.errorName());
      }
      else
      {
        if (!((ReferenceTypeSymbol)type).isCastCompatible(parser, (ReferenceTypeSymbol)castType))
        {
          error = parser.error(Message.errorCannotCast, pos, false,
                               type.errorName(),
                               castType.errorName());
          return new ErrorExpression(error);
        }

        // After the cast is known to be compatible, an unchecked-conversion check may still warn.
        castType.checkUncheckConversion(parser, pos, type, true);
      }
    }

    // The result type becomes the target, and the operand becomes the resolved expression, which
    // may be wrapped in unboxing.
    setType(castType);
    this.operand = expression;

    return this;
  }

  void generateByteCode(ByteCodeGenerator generator)
  {
    Expression operand = this.operand;
    // The operand's value must be on the stack before any conversion opcode.
    operand.generateByteCode(generator);

    TypeSymbol rType = getType();
    int rTypeKind = rType.typeKind;
    TypeSymbol oType = operand.getType();
    int oTypeKind = oType.typeKind;

    switch (rTypeKind)
    {
    case 3: // byte
    case 4: // char
    case 5: // short
    case 6: // int
      // int, byte, char and short are all int on the JVM stack, so they need no opcode here. long
      // and double take two stack slots, so l2i and d2i lower the height by one.
      switch (oTypeKind)
      {
      case 3:
      case 4:
      case 5:
      case 6:
        break;
      case 7:
        generator.generate_8((byte)0x88); // l2i
        generator.decOpStackHeight(1);
        break;
      case 8:
        generator.generate_8((byte)0x8b); // f2i
        break;
      case 9:
        generator.generate_8((byte)0x8e); // d2i
        generator.decOpStackHeight(1);
        break;
      default:
        assert false;
      }
      // Narrow targets are then trimmed from int. For example, double to byte emits d2i then i2b,
      // and char to short emits only i2s.
      if (rTypeKind == 3)
        generator.generate_8((byte)0x91); // i2b
      else if (rTypeKind == 5)
        generator.generate_8((byte)0x93); // i2s
      else if (rTypeKind == 4)
        generator.generate_8((byte)0x92); // i2c
      break;
    case 7: // long
      switch (oTypeKind)
      {
      case 8:
        generator.generate_8((byte)0x8c); // f2l
        // Results of f2l and i2l take two slots instead of one, so the height rises by one. d2l
        // keeps two slots.
        generator.incOpStackHeight(1);
        break;
      case 9:
        generator.generate_8((byte)0x8f); // d2l
        break;
      default:
        assert false;
      case 3:
      case 4:
      case 5:
      case 6:
        generator.generate_8((byte)0x85); // i2l
        generator.incOpStackHeight(1);
        break;
      }
      break;
    case 8: // float
      switch (oTypeKind)
      {
      case 7:
        generator.generate_8((byte)0x89); // l2f
        // Converting a two-slot long or double to a one-slot float lowers the height by one. i2f
        // keeps one slot.
        generator.decOpStackHeight(1);
        break;
      case 9:
        generator.generate_8((byte)0x90); // d2f
        generator.decOpStackHeight(1);
        break;
      default:
        assert false;
      case 3:
      case 4:
      case 5:
      case 6:
        generator.generate_8((byte)0x86); // i2f
        break;
      }
      break;
    case 9: // double
      switch (oTypeKind)
      {
      case 7:
        generator.generate_8((byte)0x8a); // l2d
        // l2d stays at two slots. f2d and i2d grow from one slot to two.
        break;
      case 8:
        generator.generate_8((byte)0x8d); // f2d
        generator.incOpStackHeight(1);
        break;
      default:
        assert false;
      case 3:
      case 4:
      case 5:
      case 6:
        generator.generate_8((byte)0x87); // i2d
        generator.incOpStackHeight(1);
        break;
      }
      break;
    default:
      assert false;
    case 10: // class
    case 11: // array
      // A cast to the null type emits no instruction.
      if (rType != ReferenceTypeSymbol.nullTypeSymbol)
      {
        if (rType.isClass())
        {
          ClassSymbol classSymbol = (ClassSymbol)rType;
          RawClassSymbol rawClassSymbol = classSymbol.getClassSymbol();
          // The target's raw class is checked for being an inner class from another package before
          // its constant-pool entry is used.
          generator.constantPool.checkForOutOfPackageInnerClass(
            generator.parser.currentClassSymbol, rawClassSymbol);
        }
        // checkcast takes a 16-bit constant-pool index for the target's internal class name.
        generator.generate_8_16((byte)0xc0, // checkcast
                               generator.constantPool.enterConstantPoolClass
                                 (rType.getInternalName()));
      }
    }
  }

  /** The type cast to. */
  TypeSymbol castType;
}

/*
 * Checks a case label once parsing is done. It finds the nearest enclosing switch in the parser's
 * chain of switch and loop entries, resolves the label expression and checks its type against the
 * switch expression, then stores an int caseValue. Enum labels are looked up directly in the
 * enum's class scope, and other labels must fold to an int or char constant. A checked label is
 * added to the switch's caseStmts, and the parser's definite-assignment sets are reset from copies
 * the switch saved, so each label starts from the state at switch entry.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

/**
 * Represents a case statement of a switch statement.
 */
final class CaseStatement extends LabelStatement
{
  CaseStatement(StatementList parent, int pos, Expression caseExpr)
  {
    super(parent, pos, (byte)5, null);
    this.caseExpr = caseExpr;
  }

  void resolveAndCheck(Parser parser)
  {
    SwitchLoopList switchLoop = parser.innerSwitchLoop;
    // Loop entries in the chain have a null switchStmt, so this walks outward past enclosing loops
    // to the innermost switch.
    while (switchLoop != null && switchLoop.switchStmt == null)
      switchLoop = switchLoop.outerSwitchLoop;
    if (switchLoop == null)
      parser.error(Message.errorOrphanedSymbol, pos, false, "case");
    else
    {
      // A null caseExpr skips all value checks and registration, and only the flow-state reset
      // below runs.
      Expression expression = caseExpr;
      // The expression is cleared here. After this method only caseValue carries the label's
      // value.
      caseExpr = null;
      if (expression != null)
      {
        int pos = expression.pos;
        // Kept because expression is replaced by its resolved form, and the receiver test further
        // down needs the unresolved field access.
        Expression originalExpr = expression;
        // Despite the name, this is the switch expression's type, whether or not it is an enum.
        TypeSymbol enumType = switchLoop.switchStmt.switchExpr.getType();
        if (enumType.isEnum() && expression instanceof FieldExpression)
        {
          // enum constant case label
          FieldExpression enumFieldExpr = (FieldExpression)expression;
          // Only a bare, unresolved simple name is accepted, so a label such as Color.RED is
          // rejected.
          if (enumFieldExpr.qualification != null ||
              enumFieldExpr.thisArgument != null ||
              !(enumFieldExpr.field instanceof UnresolvedSymbol) ||
              ((UnresolvedSymbol)enumFieldExpr.field).qualifierList != null)
          {
            // Qualified enum name in case label.
            parser.error(Message.errorQualifiedEnumCaseLabel, pos, false);
            expression = ErrorExpression.errorExpression;
          }
          else
          {
            // Binding the name from the enum's own scope lets a simple constant name resolve even
            // where it is not visible in the enclosing scope. If the lookup fails, the ordinary
            // resolve path reports the error.
            Symbol enumConst = ((ClassSymbol)enumType).getClassScope()
                                 .lookupSpecificSymbolInScope(
                                     enumFieldExpr.field.identifier,
                                     2, true);
            if (enumConst != null)
            {
              enumFieldExpr.field = enumConst;
              enumFieldExpr.setType(enumType);
            }
            else
              expression = expression.resolveAndCheck(parser);
          }
        }
        else
          expression = expression.resolveAndCheck(parser);
        // A label must match the switch: an enum label with the same enum, or an integral label
        // with a non-enum switch. For example, case 1 in a switch on an enum fails at the else-if
        // branch below.
        TypeSymbol type = expression.getType();
        // type class bit 4: integral type
        if ((type.typeClass & 4) == 0)
        {
          if (!type.isEnum())
          {
            // Switch quantity must be of integral type or enum.
            parser.error(Message.errorIncompatibleTypes, pos,
                         type.isErroneous(), type.errorName(),
                         "int");
            // Each early return skips registration and the defSet reset below, and leaves
            // caseValue at 0.
            return;
          }
          if (!type.equalTo(enumType))
          {
            // cannot convert from type to type
            parser.error(Message.errorIncompatibleTypes, pos, false,
                         type.errorName(), enumType.errorName());
            return;
          }
        }
        else if (enumType.isEnum())
        {
          // An integral label does not match an enum switch.
          parser.error(Message.errorIncompatibleTypes, pos, false,
                       type.errorName(), enumType.errorName());
          return;
        }

        if (type.isEnum())
        {
          if (!(expression instanceof FieldExpression))
            // Constant expression required.
            parser.error(Message.errorConstantRequired, this.pos, false);
          else
          {
            FieldSymbol field = (FieldSymbol)
              ((FieldExpression)expression).field;
            // 0x4000: enum constant flag
            if ((field.access & 0x4000) == 0)
              // Constant expression required.
              parser.error(Message.errorConstantRequired, this.pos, false);
            else
            {
              ClassSymbol enumClass = (ClassSymbol)type;
              // Enum labels take their int value from the switch's enumMap rather than from the
              // constant's own value.
              caseValue = switchLoop.switchStmt.enumMap.
                            getEnumConst(enumClass.getClassSymbol(), field);
            }
          }
        }
        else
        {
          Expression initializer;
          // Check whether the expression is a constant expression.
          ConstantExpression c = null;
          // A constant is either a literal or a final field whose initializer is a constant
          // expression.
          if (expression.kind == Expression.EK_CONSTANT)
            c = (ConstantExpression)expression;
          else if (expression instanceof FieldExpression)
          {
            initializer = getFinalInitializer(expression);
            if (initializer instanceof ConstantExpression)
              c = (ConstantExpression)initializer;
          }
          // A field reached through any receiver other than a this of the current class is not
          // treated as a constant.
          if (c != null && originalExpr instanceof FieldExpression)
          {
            FieldExpression fieldExpr = (FieldExpression)originalExpr;
            if (fieldExpr.thisArgument != null)
            {
              if (fieldExpr.thisArgument instanceof ThisExpression)
              {
                if (((ThisExpression)fieldExpr.thisArgument).classSymbol !=
                    parser.currentClassSymbol)
                  c = null;
              }
              else
                c = null;
            }
          }
          if (c == null)
          {
            // An error expression is dropped without a further message.
            if (expression.kind != Expression.EK_ERROR)
              // Constant expression required.
              parser.error(Message.errorConstantRequired, this.pos, false);
            return;
          }
          else
          {
            // Only char and int-family constants reach this point, because integral types were
            // checked above.
            if (c.getType().typeKind == 4) // char
              caseValue = ((CharConstantExpression)c).cval;
            else
              caseValue = ((IntConstantExpression)c).ival;
          }
          // Check if the value of the case expression is representable
          // by the type of the switch expression.
          switch (enumType.typeKind)
          {
          // Only byte, short and char switches need a range check. For example, case 200 in a byte
          // switch fails because 200 > 0x7f. An int switch takes any int value.
          case 3: // byte
            if (caseValue < -0x80 || caseValue > 0x7f)
              parser.error(Message.errorIncompatibleTypes, pos, false,
                           type.errorName(), enumType.errorName());
            break;
          case 5: // short
            if (caseValue < -0x8000 || caseValue > 0x7fff)
              parser.error(Message.errorIncompatibleTypes, pos, false,
                           type.errorName(), enumType.errorName());
            break;
          case 4: // char
            if (caseValue < 0 || caseValue > 0xffff)
              parser.error(Message.errorIncompatibleTypes, pos, false,
                           type.errorName(), enumType.errorName());
          }
        }
        // The label is registered even when a range error was just reported.
        switchLoop.caseStmts.add(this); // register case expression
        // A case nested inside a block of the switch body, rather than directly in it, is reported
        // as orphaned.
        if (switchLoop.switchStmt.bodyStatements != parent)
          parser.error(Message.errorOrphanedSymbol, this.pos, false, "case");
      }
      // The set is cloned so that flow analysis of this label's statements cannot modify the
      // switch's saved set.
      parser.defSet = (BitSet)switchLoop.defSet.clone();
      if (prev != null)
      {
        // If the previous statement cannot complete normally, the possibly-assigned set is also
        // restored from the switch's copy. Otherwise a fall-through warning is given.
        if (prev.canReachNextStatement(false))
        {
          // previous statement (other than a case or default label)
          // falls through into this label
          if (prev.kind != 5 && prev.kind != 6)
            parser.warning(null, Message.warningFallThrough, prev.pos);
        }
        else
          parser.posSet = (BitSet)switchLoop.posSet.clone();
      }
    }
  }

  // -----------------------------------------------------------------------
  // === Private area ======================================================
  // -----------------------------------------------------------------------

  private Expression getFinalInitializer(Expression expression)
  {
    // Returns the initializer of a final field, and null for anything else, including a non-final
    // field or a non-field expression.
    if (expression instanceof FieldExpression)
    {
      FieldExpression fieldExpr = (FieldExpression)expression;
      if (fieldExpr.field.kind == 2)
      {
        FieldSymbol field = (FieldSymbol)fieldExpr.field;
        // 0x10: final
        if ((field.access & 0x10) != 0)
          return field.initializer;
      }
    }
    return null;
  }

  /** Compiled expression of this statement if any. */
  Expression caseExpr;
  /** The case value for this statement. */
  int caseValue;
}

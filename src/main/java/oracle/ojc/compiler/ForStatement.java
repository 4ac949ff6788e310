/*
 * Models a for loop. The constructor replaces a missing condition with constant true and makes the
 * init and update lists children of this node. resolveAndCheck resolves init, condition, body and
 * update in source order. Meanwhile a SwitchLoopList held in parser.innerSwitchLoop collects break
 * and continue information, which then sets definite assignment and reachability after the loop.
 * generateByteCode places the condition after the body, so each iteration costs one conditional
 * branch.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

final class ForStatement extends LoopStatement
{
	StatementList initStatements;
	Expression condition;
	StatementList updateStatements;

	ForStatement(StatementList parent, int pos, int endPos, Expression cond,
		StatementList initStatements, StatementList bodyStatements,
		StatementList updateStatements)
	{
		super(parent, pos, endPos, (byte)11, bodyStatements);

		if (cond == null)
		{
			cond = new BooleanConstantExpression(pos, true);
		}

		this.initStatements = initStatements;
		this.condition = cond;
		this.updateStatements = updateStatements;

		if (initStatements != null)
		{
			initStatements.parent = this;
		}

		if (updateStatements != null)
		{
			updateStatements.parent = this;
		}
	}

	void resolveAndCheck(Parser parser)
	{
		boolean alwaysTrue = false;

		StatementList initStatements = this.initStatements;
		if (initStatements != null)
		{
			initStatements.resolveAndCheck(parser);
		}

		SwitchLoopList oldInnerSwitchLoop = parser.innerSwitchLoop;
		// The record snapshots defSet, posSet and useSet so breaks and continues in the body can
		// be merged later; the finally block restores the outer record even if an exception
		// escapes.
		loopRec = new SwitchLoopList(oldInnerSwitchLoop, null, this,
			parser.defSet, parser.posSet, parser.useSet);

		try
		{
			parser.innerSwitchLoop = loopRec;
			StatementList bodyStatements = this.bodyStatements;

			// === Condition ====
			parser.resolvingForCondition = true;
			Expression condition = this.condition.resolveAndCheck(parser);
			parser.resolvingForCondition = false;

			TypeSymbol condType = condition.getType();
			byte condTypeKind = condType.typeKind;

			// Kind 2 is the boolean kind expected here; from JDK 1.5 sources a java.lang.Boolean
			// condition is unboxed, and anything else is an incompatible-types error.
			if (condTypeKind != 2)
			{
				if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 &&
					condType.equalTo(parser.javaLangBooleanSymbol))
				{
					condition = new AutoUnboxingExpression(condition,
						TypeSymbol.booleanSymbol);
				}

				else
				{
					parser.error(Message.errorIncompatibleTypes, condition.pos,
						condTypeKind == 0, condType.errorName(),
						"boolean");
				}
			}

			// Analyze condition
			if (condition.isConstantBooleanExpression())
			{
				if (condition.getConstantBooleanExpressionValue())
				{
					alwaysTrue = true;
				}

				else
				{
					// Reported only when the unresolved condition is a constant. It points at the
					// first body statement, or at the loop if the body is empty.
					if (this.condition.kind == Expression.EK_CONSTANT)
					{
						Statement firstStatement = bodyStatements.first;
						parser.error(Message.errorUnreachableStatement,
							firstStatement == null ? pos : firstStatement.pos,
							false);
					}
				}

			}

			else
			{
				// Counts a line only for a non-constant condition, the same case for which
				// generateByteCode emits a line number.
				parser.estimatedLineCount++;
			}

			// Snapshot taken before the body changes parser.defSet; it becomes the exit state when
			// the condition is not a logical expression.
			BitSet defSetAfterCond = (BitSet)parser.defSet.clone();
			this.condition = condition;

			// === Body ====
			if (bodyStatements != null)
			{
				if (condition.isLogicalExpression())
				{
					// Inside the body, only variables assigned when the condition is true count as
					// definitely assigned.
					parser.defSet = condition.getLogicalExpressionTrueDefSet();
				}

				bodyStatements.resolveAndCheck(parser);

				// A constant-true loop with no break never exits, so a following code statement is
				// unreachable.
				if (alwaysTrue && loopRec.breakSymbol == null && next != null &&
					next.isCodeStatement())
				{
					parser.error(Message.errorUnreachableStatement, next.pos,
						false);
				}
			}

			else if (alwaysTrue && next != null && next.isCodeStatement())
			{
				parser.error(Message.errorUnreachableStatement, next.pos,
					false);
			}

			if (continueDefSet != null)
			{
				// The update runs after either a normal body end or a continue, so only variables
				// assigned on both paths count.
				parser.defSet.and(continueDefSet);
			}

			// === Update ===
			StatementList updateStatements = this.updateStatements;
			if (updateStatements != null)
			{
				updateStatements.resolveAndCheck(parser);
			}

			loopRec.insertLabels();

			// === Define ===
			if (resultDefSet != null)
			{
				// With breaks, the exit state is the break state alone for constant true, the
				// break state intersected with the condition's false set for logical conditions,
				// and otherwise the after-condition snapshot.
				if (alwaysTrue)
				{
					parser.defSet = resultDefSet;
				}

				else if (condition.isLogicalExpression())
				{
					parser.defSet = resultDefSet;
					parser.defSet.and(condition.getLogicalExpressionFalseDefSet());
				}

				else
				{
					parser.defSet = defSetAfterCond;
				}

			}

			else
			{
				if (condition.isLogicalExpression())
				{
					// Without breaks, the loop leaves only through a false condition.
					parser.defSet = condition.getLogicalExpressionFalseDefSet();
				}

				else
				{
					parser.defSet = defSetAfterCond;
				}
			}

			if (resultUseSet != null)
			{
				parser.useSet.or(resultUseSet);
			}

			checkPosibleReinitializations(parser);

		}
		finally
		{
			parser.innerSwitchLoop = oldInnerSwitchLoop;
		}

		// Check for reachability
		if (!canReachNextStatement(true))
		{
			// Called when nothing after the loop can run.
			setLastStatement();
		}
	}

	void generateByteCode(ByteCodeGenerator codeGen)
	{
		StatementList initStatements = this.initStatements;
		if (initStatements != null)
		{
			initStatements.generateByteCode(codeGen);
		}

		Label conditionLabel = new Label();
		Label bodyLabel = new Label();

		// Layout for for (i = 0; i < n; i++) body is: init, goto C, B: body, i++, C: if i < n goto
		// B; the first jump tests the condition before any iteration.
		codeGen.generateBranch_goto(conditionLabel);

		// === Body ====
		codeGen.setLabel(bodyLabel);

		SwitchLoopList oldInnerSwitchLoop = codeGen.parser.innerSwitchLoop;
		codeGen.parser.innerSwitchLoop = loopRec;

		// Fresh labels for the continue and break targets are created on each generation pass.
		if (loopRec.continueSymbol != null)
		{
			loopRec.continueSymbol.label = new Label();
		}

		if (loopRec.breakSymbol != null)
		{
			loopRec.breakSymbol.label = new Label();
		}

		StatementList bodyStatements = this.bodyStatements;
		if (bodyStatements != null)
		{
			bodyStatements.generateByteCode(codeGen);
		}

		// === Update ===
		StatementList updateStatements = this.updateStatements;
		if (updateStatements != null)
		{
			updateStatements.generateByteCode(codeGen);
		}

		codeGen.parser.innerSwitchLoop = oldInnerSwitchLoop;

		// === Condition ===
		codeGen.setLabel(conditionLabel);

		Expression condition = this.condition;
		if (condition.isConstantBooleanExpression())
		{
			// A constant false condition emits nothing, so control leaves right after the first
			// goto, and the body is never entered; constant true branches back unconditionally.
			if (condition.getConstantBooleanExpressionValue())
			{
				codeGen.generateBranch_goto(bodyLabel);
			}
		}

		else
		{
			codeGen.generateLineNumber(Scanner.positionToLine(condition.pos));
			// Branches back to the body while the condition holds; otherwise it falls through past
			// the loop.
			condition.generateByteCodeBranch(codeGen, bodyLabel, false);
		}
	}

	boolean canReachNextStatement(boolean recursive)
	{
		Expression condition = this.condition;
		// Only a constant true condition without a break ends the flow
		boolean canReach = !condition.isConstantBooleanExpression() ||
			!condition.getConstantBooleanExpressionValue();

		assert loopRec != null;
		// Any break makes the code after the loop reachable, even when the condition is constant
		// true.
		if (loopRec.breakSymbol != null)
		{
			canReach = true;
		}

		return canReach;
	}
}

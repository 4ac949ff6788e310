package oracle.ojc.compiler;

import java.util.BitSet;

/* non-public */ final class TryStatement extends Statement {

	StatementList tryBody;

	CatchDescriptor catchDesc;

	StatementList finallyBody;

	//==========================================================================
	// ------------ fields used/updated during resolving and checking ---------
	//==========================================================================

	int finallyStartPos;
	int finallyEndPos;

	// multiplier for the estimated lines of the finally body (JDK 1.5 targets)
	int finalliesNeeded;

	boolean generating;

	Label finallyLabel;

	// -------------------------------------------------------------------------
	// cumulative position set of all control flow paths that exit this try-stmt
	// abruptly
	BitSet exitPosSet;

	//==========================================================================
	// finallyStartPos and finallyEndPos are the source positions of the
	// finally block when finallyBody != null.
	//==========================================================================
	TryStatement(StatementList parentList, int pos, StatementList tryBody,
			CatchDescriptor first, StatementList finallyBody,
			int finallyStartPos, int finallyEndPos) {
		super(parentList, pos, (byte) 17);
		this.tryBody = tryBody;
		this.catchDesc = first;
		this.finallyBody = finallyBody;
		this.finallyStartPos = finallyStartPos;
		this.finallyEndPos = finallyEndPos;

		// The 1.5-target line estimate multiplies the finally body's line count by this value,
		// since that target emits the finally body more than once.
		this.finalliesNeeded = 1;

		// Every body's parent is set to this statement, including each catch body, and the finally
		// body only when there is one.
		tryBody.parent = this;
		if (finallyBody != null) {
			finallyBody.parent = this;
		}
		CatchDescriptor item = catchDesc;
		while (item != null) {
			item.catchBody.parent = this;
			item = item.next;
		}
	}

	//==========================================================================
	//
	//==========================================================================
	void resolveAndCheck(Parser parser) {

		// register this try statement for the statements inside the try body
		// and the catch blocks
		TrySyncList oldTrySync = parser.innerTrySync;
		// Try and catch bodies are resolved with this statement as the innermost try, so a throw
		// inside them is matched against these catches. The finally block restores the outer try
		// before the finally body is resolved, even when resolving throws.
		parser.innerTrySync = new TrySyncList(oldTrySync, this, null);
		// Cleared so exits recorded by an earlier resolve are not carried into this one.
		exitPosSet = null;

		// cache the inital def-set
		BitSet tryDefSet = (BitSet) parser.defSet.clone();
		boolean completes;
		BitSet defSet;
		try {
			tryBody.resolveAndCheck(parser);
			completes = tryBody.canReachNextStatement(false);

			// A null defSet means no path so far completes normally. Each catch that completes is
			// intersected into it.
			defSet = (completes ? parser.defSet : null);

			// add all abrupt exits from the tryBody to pos-set
			if (exitPosSet != null) {
				// Abrupt exits recorded while resolving the try body are merged into posSet before
				// the catches are checked.
				parser.posSet.or(exitPosSet);
			}
			ClassSymbol lastCatchClass = null;
			CatchDescriptor item = catchDesc;
			while (item != null) {
				parser.estimatedLineCount++;

				// Any point in the try body may throw, so each catch starts from a copy of the
				// def-set at try entry, not from the def-set at the end of the try.
				parser.defSet = (BitSet) tryDefSet.clone();
				// Fields come first in the bit sets, then locals. For example, fieldCount 3 and
				// varStackIndex 2 give bit 5. The catch variable counts as assigned when the
				// handler is entered.
				int bitPos = parser.currentClassSymbol.cd.fieldCount
						+ item.catchVariable.varStackIndex;
				parser.defSet.set(bitPos);
				parser.posSet.set(bitPos);

				TypeSymbol catchType = item.catchVariable.type;
				if (catchType.typeKind != 10) {
					parser.error(Message.errorIncompatibleTypes, item.pos,
							catchType.isErroneous(), catchType.errorName(),
							parser.javaLangThrowableSymbol.errorName());
					// After the error, the type falls back to Throwable, so later casts of the
					// catch type to ClassSymbol still hold.
					catchType = item.catchVariable.type = parser.javaLangThrowableSymbol;
				} else {
					ClassSymbol catchClass = (ClassSymbol) catchType.resolveType(
							parser, item.pos, false, false, false);
					ClassSymbol javaLangThrowable = parser.javaLangThrowableSymbol;
					if (!(catchClass.equalTo(javaLangThrowable) || javaLangThrowable
							.isSuperclass(catchClass))
							|| catchClass.isTypeParameter()) {
						parser.error(Message.errorIncompatibleTypes, item.pos,
								catchClass.isErroneous(), catchClass.errorName(),
								javaLangThrowable.errorName());
					}
					// checkCatches sets item.checked when some throw may reach this catch. An
					// unmarked subclass of Exception that is neither RuntimeException nor a
					// subclass of it is reported.
					if (!item.checked
							&& parser.javaLangExceptionSymbol
									.isSuperclass(catchClass)
							&& !(parser.javaLangRuntimeExceptionSymbol
									.equalTo(catchClass) || parser.javaLangRuntimeExceptionSymbol
									.isSuperclass(catchClass))) {
						parser.error(Message.errorExceptionNeverThrown,
								item.pos, catchClass.isErroneous(), catchClass
										.identifier.toString());
					} else if ((lastCatchClass != null && (lastCatchClass == catchClass || lastCatchClass
							.isSuperclass(catchClass)))) {
						// The catch is reported when its class equals or extends the most recently
						// accepted catch class.
						parser.error(Message.errorUnreachableCatch, item.pos,
								false);
					} else {
						// Only accepted catches replace the comparison class and store the
						// resolved type.
						lastCatchClass = catchClass;
						item.catchVariable.type = catchClass;
					}

				} // else

				StatementList catchBody = item.catchBody;
				catchBody.resolveAndCheck(parser);

				// warn when the catch body is empty, or (with local variables)
				// consists of nothing but the end-of-scope statement
				if (catchBody.first == null
						|| ((parser.options.localVariables && (catchBody.first == catchBody.last && catchBody.first instanceof EndOfScopeStatement))))
					parser.warning(null, Message.warningEmptyCatchStatement,
							item.pos);

				if (catchBody.canReachNextStatement(true)) {
					completes = true;
					if (defSet == null) {
						// Aliasing parser.defSet is harmless here, because the next catch and the
						// finally both replace parser.defSet with a fresh clone.
						defSet = parser.defSet;
					} else {
						defSet.and(parser.defSet);
					}
				} // if
				item = item.next;
			} // while catch-blocks ------------------------------------------
		} finally {
			// Restored in finally so an exception during resolving cannot leave the parser
			// pointing at this statement.
			parser.innerTrySync = oldTrySync;
		}

		// handle finally statement
		StatementList finallyBody = this.finallyBody;
		if (finallyBody != null) {
			// The finally body runs on every path, including exceptional ones, so it starts from
			// the def-set at try entry.
			parser.defSet = (BitSet) tryDefSet.clone();
			parser.estimatedLineCount += 2;
			int estCurrentLines = parser.estimatedLineCount;

			finallyBody.resolveAndCheck(parser);

			// Example: a finally body that adds 5 estimated lines with finalliesNeeded 1 adds 5
			// more, 10 in all.
			if (parser.options.targetJDKVersion >= Options.JDK_1_5_0) {
				int finallyLines = parser.estimatedLineCount - estCurrentLines;
				parser.estimatedLineCount += finallyLines * finalliesNeeded;
			}

			// A finally body that cannot complete makes the whole statement unable to complete,
			// even when the try or a catch can.
			if (completes) {
				completes = finallyBody.canReachNextStatement(false);
				if (!completes) {
					parser.warning(null, Message.warningUnterminatedFinally,
							finallyBody.first.pos);
				}
			}

			// Variables assigned by the finally body are added to those assigned on every
			// completing try/catch path. If nothing completes, the state resets to the try-entry
			// def-set. When defSet is null, the finally body's own result stays.
			if (defSet != null) {
				if (!completes) {
					parser.defSet = (BitSet) tryDefSet.clone();
				} else {
					parser.defSet.or(defSet);
				}
			}
		} else if (defSet == null) {
			// Without a finally body, a try and catches that all fail to complete leave the
			// try-entry def-set.
			parser.defSet = tryDefSet;
		} else {
			parser.defSet = defSet;
		}

		if ((catchDesc == null && finallyBody == null)) {
			parser.error(Message.errorTryWithoutCatch, this.pos, false);
		}

		// if the try stmt does not complete then tryStmt is last-stmt
		if (!canReachNextStatement(true)) {
			setLastStatement();
		}

		// checks whether next statement is unreachable
		if (next != null && (next.isCodeStatement())
				&& !canReachNextStatement(false)) {
			parser.error(Message.errorUnreachableStatement, next.pos, false);
		}

	}

	//==========================================================================
	//
	//==========================================================================
	private boolean catches(Parser parser, ClassSymbol throwType) {
		CatchDescriptor c = catchDesc;
		while (c != null) {
			// An erroneous catch type counts as catching, so no further error follows from it.
			TypeSymbol varType = c.catchVariable.type;
			// NOTE: the following checks that the throw-type is
			// assignment-compatible with the catched type
			if (varType.isErroneous()
					|| throwType.isAssignmentCompatible(parser,
							(ClassSymbol) varType))
				return true;
			c = c.next;
		}
		return false;
	}

	void updateDefUseSetsAfterReturn(Parser parser) {
		// add the pos-set of the return stmt to the exitPosSet of this
		// statement and propagate to the enclosing statement
		if (exitPosSet == null) {
			exitPosSet = (BitSet) parser.posSet.clone();
		} else {
			exitPosSet.or(parser.posSet);
		}
		parent.updateDefUseSetsAfterReturn(parser);
	}

	//==========================================================================
	// a throw propagates only when none of the catches handles it
	//==========================================================================
	void updateDefUseSetsAfterThrow(Parser parser, ClassSymbol throwType) {
		// add the pos-set of the throw stmt to the exitPosSet of this
		// statement
		if (exitPosSet == null) {
			exitPosSet = (BitSet) parser.posSet.clone();
		} else {
			exitPosSet.or(parser.posSet);
		}

		// The exit is recorded even when a catch handles the throw, because control still leaves
		// the try body there.
		if (!catches(parser, throwType))
			parent.updateDefUseSetsAfterThrow(parser, throwType);
	}

	//==========================================================================
	//
	//==========================================================================
	void updateDefUseSetsAfterBreak(Parser parser, LabelSymbol labelSymbol) {
		// add the pos-set of the break stmt to the exitPosSet of this
		// statement and propagate to the enclosing statement
		if (exitPosSet == null) {
			exitPosSet = (BitSet) parser.posSet.clone();
		} else {
			exitPosSet.or(parser.posSet);
		}
		parent.updateDefUseSetsAfterBreak(parser, labelSymbol);
	}

	//==========================================================================
	//
	//==========================================================================
	void updateDefUseSetsAfterContinue(Parser parser, LabelSymbol labelSymbol) {
		// add the pos-set of the continue stmt to the exitPosSet of this
		// statement and propagate to the enclosing statement
		if (exitPosSet == null) {
			exitPosSet = (BitSet) parser.posSet.clone();
		} else {
			exitPosSet.or(parser.posSet);
		}

		parent.updateDefUseSetsAfterContinue(parser, labelSymbol);
	}

	//=== generation =============================================================
	//
	//========================================================================== 
	void generateByteCode(ByteCodeGenerator generator) {
		// register this try statement for the inner statements; any path
		// jumping out of the try-statement must be finalized
		TrySyncList oldTrySync = generator.parser.innerTrySync;
		TrySyncList trySync = new TrySyncList(oldTrySync, this, null);
		generator.parser.innerTrySync = trySync;

		// startPC and endPC bound the protected range for every handler entry. An empty range gets
		// no handlers at all, and the catch bodies are not emitted.
		short startPC = generator.generateGetPC();
		tryBody.generateByteCode(generator);
		short endPC = generator.generateGetPC();

		boolean fallThrough = true;
		StatementList finallyBody = this.finallyBody;
		if (finallyBody != null) {
			// When the finally body cannot complete, code after its jsr or its inlined copy is
			// unreachable, so no goto is emitted after it.
			fallThrough = finallyBody.canReachNextStatement(false);
		}

		// no code in the try body: no handlers, only the finally body
		if (startPC == endPC) {
			generator.parser.innerTrySync = oldTrySync;

			if (finallyBody != null) {
				finallyBody.generateByteCode(generator);
			}
		} else {
			if (generator.parser.options.targetJDKVersion < Options.JDK_1_5_0) {
				Label skipCatchLabel = new Label();

				// lazy assignment of label required
				if (finallyBody != null && finallyLabel == null) {
					finallyLabel = new Label();
				}
				// After the try body, normal completion calls the finally subroutine and then
				// jumps past the handlers.
				if (tryBody.canReachNextStatement(false)) {
					if (finallyBody != null) {
						// jsr to finally
						generator.generateBranch_jsr(finallyLabel);
						if (fallThrough) {
							generator.generateBranch_goto(skipCatchLabel);
						}
					} else {
						generator.generateBranch_goto(skipCatchLabel);
					}
				}

				CatchDescriptor catchDescriptor = this.catchDesc;
				while (catchDescriptor != null) {
					short handlerPC = generator.generateGetPC();

					TypeSymbol exceptionType = null;
					StatementList catchBody = catchDescriptor.catchBody;

					generator.generateLineNumber(Scanner
							.positionToLine(catchDescriptor.pos));

					// If the exception is caught, then it is 1 item pushed
					// on the stack.
					generator.setOpStackHeight(1);
					if (catchBody == null) {
						// discard the caught exception (pop)
						generator.generate_8(ByteCodeConstants.pop);
						generator.decOpStackHeight(1);
					} else {
						LocalVariableSymbol variable = catchDescriptor.catchVariable;
						// the exception is consumed by storeLocalVariable
						exceptionType = variable.type;
						generator.storeLocalVariable(exceptionType,
								variable.varStackIndex);

						// The catch variable's live range starts right after the exception is
						// stored.
						variable.startPC = variable.endPC = generator
								.generateGetPC();
						catchBody.generateByteCode(generator);
					}

					short catchTypeIndex = 0;

					if (exceptionType != null) {
						String internalName = new String(exceptionType.getInternalName());
						catchTypeIndex = generator.constantPool
								.enterConstantPoolClass(internalName);
					}

					// The range covers only the try body, so an exception thrown inside a catch
					// never reaches a sibling catch.
					generator.generateExceptionHandler(startPC, endPC,
							handlerPC, catchTypeIndex);

					if (catchBody == null || catchBody.canReachNextStatement(false)) {
						// catch-to-finally
						if (finallyLabel != null) {
							generator.generateBranch_jsr(finallyLabel);
						}

						// The last catch without a finally already sits just before
						// skipCatchLabel, so it needs no goto.
						if (catchDescriptor.next == null
								&& finallyLabel == null) {
							break;
						} else {
							if (fallThrough) {
								generator.generateBranch_goto(skipCatchLabel);
							}
						}
					} // if

					catchDescriptor = catchDescriptor.next;
				}//

				//
				// restore pointer to outerTrySyncList
				generator.parser.innerTrySync = oldTrySync;

				//
				if (finallyLabel != null) {
					// The catch-all range runs from startPC to this handler, which covers the try
					// body, every catch, and their jsr/goto code.
					short catchAllPC = generator.generateGetPC();
					generator.setOpStackHeight(1);
					// catch-all handler for the try and catch blocks
					generator.generateExceptionHandler(startPC, catchAllPC,
							catchAllPC, (short) 0);

					// A fresh local holds the pending exception, because the jsr pushes a return
					// address onto the stack.
					short exceptionVar = generator.methodSymbol.localVarCount++;
					generator.methodSymbol.cmd.localVariables.add(null);
					generator.storeLocalVariable(
							generator.parser.javaLangObjectSymbol,
							exceptionVar);

					generator.generateBranch_jsr(finallyLabel);

					// rethrow the pending exception (athrow)
					generator.loadLocalVariable(
							generator.parser.javaLangObjectSymbol,
							exceptionVar);
					generator.generate_8((byte) -65);
					// At subroutine entry the JVM stack holds the return address pushed by jsr.
					generator.setOpStackHeight(1);

					// finally subroutine
					generator.setLabel(finallyLabel);
					generator.generateLineNumber(Scanner
							.positionToLine(finallyStartPos));

					// store the return address of the subroutine
					short finallyVar = generator.methodSymbol.localVarCount++;
					generator.methodSymbol.cmd.localVariables.add(null);
					generator.storeLocalVariable(
							generator.parser.javaLangObjectSymbol,
							finallyVar);

					finallyBody.generateByteCode(generator);

					if (fallThrough) {
						generator.generateLineNumber(Scanner
								.positionToLine(finallyEndPos));

						// return from the finally subroutine (ret, wide ret)
						if (finallyVar > 0xFF) {
							// ret takes a one-byte local index, so an index above 0xFF needs the
							// wide prefix.
							generator.generate_8_8_16((byte) -60,
									(byte) -87, finallyVar);
						} else {
							generator.generate_8_8((byte) -87,
									(byte) finallyVar);
						}
					}

				}// if (finallyLabel
				generator.setLabel(skipCatchLabel);
			} else {
				//==========================================================================
				// JDK150 CODE ---------------------------------------------
				//==========================================================================
				Label skipCatchLabel = new Label();

				// With this target the finally body is inlined rather than called. Normal
				// completion jumps to the copy after skipCatchLabel.
				boolean reachEndOfTry = tryBody.canReachNextStatement(false);
				if (reachEndOfTry) {
					if (finallyBody != null) {
						generator.generateLineNumber(Scanner
								.positionToLine(finallyEndPos));
					}

					generator.generateBranch_goto(skipCatchLabel);
				}

				CatchDescriptor cd = catchDesc;
				while (cd != null) {
					short handlerPC = generator.generateGetPC();
					TypeSymbol exceptionType = null;
					StatementList catchBody = cd.catchBody;

					generator.generateLineNumber(Scanner
							.positionToLine(cd.pos));

					// If the exception is caught, then it is 1 item pushed
					// on the stack.
					generator.setOpStackHeight(1);
					if (catchBody == null) {
						// discard the caught exception (pop)
						generator.generate_8(ByteCodeConstants.pop);
						generator.decOpStackHeight(1);
					} else {
						// the exception is consumed by storeLocalVariable
						LocalVariableSymbol catchVariable = cd.catchVariable;
						exceptionType = catchVariable.type;
						generator.storeLocalVariable(exceptionType,
								catchVariable.varStackIndex);

						catchVariable.startPC = catchVariable.endPC = generator
								.generateGetPC();
						catchBody.generateByteCode(generator);
					}// else

					if (startPC != endPC) {
						short catchTypeIndex = 0;
						if (exceptionType != null) {
							String internalName = new String(exceptionType
									.getInternalName());
							catchTypeIndex = generator.constantPool
									.enterConstantPoolClass(internalName);
						}

						generator.generateExceptionHandler(startPC, endPC,
								handlerPC, catchTypeIndex);
					}

					// A completing catch jumps to the shared exit when code follows it. Setting
					// reachEndOfTry makes the normal-path finally copy get emitted.
					if ((catchBody == null || catchBody
							.canReachNextStatement(false))
							&& (cd.next != null || finallyBody != null)) {
						reachEndOfTry = true;
						generator.generateBranch_goto(skipCatchLabel);
					}
					cd = cd.next;
				}// while

				//
				// restore pointer to outerTrySyncList
				generator.parser.innerTrySync = oldTrySync;

				//
				if (finallyBody != null) {
					// The catch-all handler covers the try body and the catches. It keeps the
					// exception in a fresh local, runs an inlined finally copy, then rethrows.
					short catchAllPC = generator.generateGetPC();
					generator.setOpStackHeight(1);
					// catch-all handler with an inlined copy of the finally body
					generator.generateExceptionHandler(startPC, catchAllPC,
							catchAllPC, (short) 0);

					short exceptionVar = generator.methodSymbol.localVarCount++;
					generator.methodSymbol.cmd.localVariables.add(null);
					generator.generateLineNumber(Scanner
							.positionToLine(finallyStartPos));
					generator.storeLocalVariable(
							generator.parser.javaLangObjectSymbol,
							exceptionVar);

					finallyBody.generateByteCode(generator);
					generator.generateLineNumber(Scanner
							.positionToLine(finallyEndPos));
					// rethrow the pending exception (athrow)
					generator.loadLocalVariable(
							generator.parser.javaLangObjectSymbol,
							exceptionVar);
					generator.generate_8((byte) -65);
					generator.decOpStackHeight(1);
				}// if (finallyBody

				generator.setLabel(skipCatchLabel);

				// inlined copy of the finally body for normal completion
				if (finallyBody != null && reachEndOfTry) {
					// Emitted only when the try body or some catch jumps to skipCatchLabel.
					generator.generateLineNumber(Scanner
							.positionToLine(finallyStartPos));
					finallyBody.generateByteCode(generator);
					if (finallyBody.canReachNextStatement(true)) {
						generator.generateLineNumber(Scanner
								.positionToLine(finallyEndPos));
					}
				}// if (finallyBody != null
				// end JDK150 case
			}
		}

	}

	//==========================================================================
	//
	//==========================================================================
	/* non-static */boolean canReachNextStatement(boolean recursive) {
		// A finally body that cannot complete decides the result on its own. Otherwise the try
		// body or any catch body that completes is enough.
		if (finallyBody != null && !finallyBody.canReachNextStatement(recursive))
			return false;

		boolean reachNext = tryBody.canReachNextStatement(recursive);
		CatchDescriptor item = catchDesc;
		while (item != null) {
			if (item.catchBody != null)
				reachNext |= item.catchBody.canReachNextStatement(recursive);
			item = item.next;
		}
		return reachNext;
	}

	//==========================================================================
	// Marks the catches of the enclosing try statements that may catch the
	// thrown type; returns whether one of them catches it.
	//==========================================================================
	static boolean checkCatches(Parser parser, ClassSymbol throwType) {
		boolean assignable = false;
		TrySyncList trySync = parser.innerTrySync;

		// Walks every enclosing try rather than stopping at the first match, so outer catches are
		// marked too. Synchronized entries are skipped.
		while (trySync != null) {
			// synchronized statements have no catches
			if (trySync.syncStmt == null) {
				TryStatement tryStmt = trySync.tryStmt;
				assert tryStmt != null;
				CatchDescriptor item = tryStmt.catchDesc;
				while (item != null) {
					final TypeSymbol resolvedTypeSymbol = item.catchVariable.type
							.resolveType(parser, item.pos, false, false, false);
					// An erroneous catch type is treated as catching everything, to avoid a
					// follow-up "never thrown" error.
					if (resolvedTypeSymbol.isErroneous()) {
						// one of the catches was erroneous
						item.checked = true;
						assignable = true;
					} else {
						final ClassSymbol catchClass = (ClassSymbol) resolvedTypeSymbol;
						if (throwType.isAssignmentCompatible(parser,
								catchClass)) {
							assignable = true;
							item.checked = true;
						}
						// A catch for a subclass of the thrown type is marked as reachable but
						// does not count as catching it.
						if (catchClass.isAssignmentCompatible(parser,
								throwType)) {
							// a subclass of the thrown type may be thrown here
							item.checked = true;
						}
					}
					item = item.next;
				}// while catches
			}
			trySync = trySync.outerTrySync;
		}

		return assignable;
	}

};//class TryStatement

/*
 * Keeps statements in a doubly linked list threaded through the statements' own prev and next
 * fields, with an owning parent statement. The checking and bytecode passes run over the
 * statements in order. Reachability and loop-exit questions are answered from the last statement.
 * Def-use updates for return, throw, break and continue are passed up to the parent.
 */
package oracle.ojc.compiler;

final class StatementList {

    /**
     * May be null, in which case the def-use updates below go nowhere.
     */
    Statement parent;

    Statement first, last;

    //-----------------------------------------------------------------

    void add(Statement statement) {
        if (first == null) {
            // The first statement becomes both ends. Its own prev field is not reset here.
            first = last = statement;
        } else {
            last.next = statement;
            statement.prev = last;
            last = statement;
        }
    }

    void remove(Statement statement) {
        // Unlinking patches the head or tail or the neighbours' links; the removed statement keeps
        // its own prev and next.
        if (statement == first) {
            first = statement.next;
        } else {
            statement.prev.next = statement.next;
        }
        if (statement == last) {
            last = statement.prev;
        } else {
            statement.next.prev = statement.prev;
        }
    }

    void merge(StatementList statementList) {
        Statement statement;
        // Each statement is detached from the front of the other list, reparented to this list and
        // appended. The other list's first ends null.
        while ((statement = statementList.first) != null) {
            statementList.first = statement.next;
            statement.parent = this;
            add(statement);
        }
    }

    //-----------------------------------------------------------------

    void resolveAndCheck(Parser parser) {
        for (Statement statement = first; statement != null; statement = statement.next) {
            // The statement is published to the parser before it is checked, so that later code
            // reading parser.currentStatement sees the statement being processed.
            parser.currentStatement = statement;
            //  Update line count estimate
            parser.estimatedLineCount += 1;
            statement.resolveAndCheck(parser);
        }
    }

    void generateByteCode(ByteCodeGenerator generator) {
        // Every statement must leave the operand stack empty; the assert after each statement
        // checks this between statements.
        assert generator.getOpStackHeight() == 0;

        // Erroneous statements are replaced by an expression statement holding an ErrorExpression.
        boolean errorInClass = generator.parser.errorFound;
        for (Statement current = first; current != null; current = current.next) {
            Statement statement;

            // Substitution happens only when the parser has found errors. The replacement keeps
            // the original parent and position, so line numbers stay correct.
            if (errorInClass
                && generator.parser.errorStatements.containsKey(current)) {

                Error error = (Error) generator.parser.errorStatements.get(current);
                ErrorExpression errorExpression = new ErrorExpression(error);
                statement = new ExpressionStatement(current.parent, current.pos, errorExpression);
            } else {
                statement = current;
            }

            generator.parser.currentStatement = statement;
            // Position 0 means no source position, so no line number entry is emitted.
            if (statement.pos != 0) {
                generator.generateLineNumber(Scanner.positionToLine(statement.pos));
            }
            statement.generateByteCode(generator);
            assert generator.getOpStackHeight() == 0;
        }
        generator.parser.currentStatement = null;
    }

    //-----------------------------------------------------------------

    //  Returns true if the last statement of the list exits the loop.
    boolean isLoopExitStatement() {
        // An empty list does not exit a loop.
        if (last != null) {
            return last.isLoopExitStatement();
        } else {
            return false;
        }
    }

    //  Returns true if next statement (if it exists) is reachable, otherwise false.
    boolean canReachNextStatement(boolean recursive) {
        // An empty list completes normally, so the next statement is reachable.
        if (last != null) {
            return last.canReachNextStatement(recursive);
        } else {
            return true;
        }
    }

    //-----------------------------------------------------------------

    void updateDefUseSetsAfterReturn(Parser parser) {
        // Def-use updates are delegated to the enclosing statement; a list without a parent
        // ignores them.
        if (parent != null) {
            parent.updateDefUseSetsAfterReturn(parser);
        }
    }

    void updateDefUseSetsAfterThrow(Parser parser, ClassSymbol exceptionSymbol) {
        if (parent != null) {
            parent.updateDefUseSetsAfterThrow(parser, exceptionSymbol);
        }
    }

    void updateDefUseSetsAfterBreak(Parser parser, LabelSymbol labelSymbol) {
        if (parent != null) {
            parent.updateDefUseSetsAfterBreak(parser, labelSymbol);
        }
    }

    void updateDefUseSetsAfterContinue(Parser parser, LabelSymbol labelSymbol) {
        if (parent != null) {
            parent.updateDefUseSetsAfterContinue(parser, labelSymbol);
        }
    }
}

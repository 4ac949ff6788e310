package oracle.ojc.compiler;

import java.util.BitSet;

abstract class Statement {
    Statement next, prev;
    StatementList parent;
    int pos;
    byte kind;

    Statement(StatementList parent, int pos, byte kind) {
        this.parent = parent;
        this.pos = pos;
        this.kind = kind;
    }

    abstract void resolveAndCheck(Parser parser);

    abstract void generateByteCode(ByteCodeGenerator g);

    boolean canReachNextStatement(boolean recursive) {
        return true;
    }

    boolean isCodeStatement() {
        return true;
    }

    boolean isLoopExitStatement() {
        return false;
    }

    /**
     * Makes this the statement the list's reachability is judged by; statements after it stay
     * linked (and generated) but cannot be reached.
     */
    void setLastStatement() {
        parent.last = this;
    }

    void insertAfter(Statement statement) {
        statement.parent = parent;
        statement.prev = this;
        statement.next = next;
        if (next == null) {
            parent.last = statement;
        } else {
            next.prev = statement;
        }
        next = statement;
    }

    void insertBefore(Statement statement) {
        statement.parent = parent;
        statement.next = this;
        statement.prev = prev;
        if (prev == null) {
            parent.first = statement;
        } else {
            prev.next = statement;
        }
        prev = statement;
    }

    // A jump reports to the statements around it, innermost first.
    void updateDefUseSetsAfterReturn(Parser parser) {
        parent.updateDefUseSetsAfterReturn(parser);
    }

    void updateDefUseSetsAfterThrow(Parser parser, ClassSymbol exception) {
        parent.updateDefUseSetsAfterThrow(parser, exception);
    }

    void updateDefUseSetsAfterBreak(Parser parser, LabelSymbol label) {
        parent.updateDefUseSetsAfterBreak(parser, label);
    }

    void updateDefUseSetsAfterContinue(Parser parser, LabelSymbol label) {
        parent.updateDefUseSetsAfterContinue(parser, label);
    }

    /** When this statement cannot complete normally, it ends its list and a code statement after it is an error. */
    void checkReachability(Parser parser) {
        if (!canReachNextStatement(true)) {
            setLastStatement();
            if (next != null && next.isCodeStatement()) {
                parser.error(Message.errorUnreachableStatement, next.pos, false);
            }
        }
    }

    /** A copy of the def-set with every variable assigned: the vacuous state of code never reached. */
    static BitSet allDefined(Parser parser) {
        BitSet set = (BitSet) parser.defSet.clone();
        set.set(0, parser.currentClassSymbol.cd.fieldCount + parser.currentMethodSymbol.localVarCount);
        return set;
    }

    /** Resolves a condition: boolean, or Boolean unboxed from source 1.5. */
    static Expression resolveCondition(Parser parser, Expression condition) {
        condition = condition.resolveAndCheck(parser);
        TypeSymbol type = condition.getType();
        if (type.typeKind != 2) {
            if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 && type.equalTo(parser.javaLangBooleanSymbol)) {
                return new AutoUnboxingExpression(condition, TypeSymbol.booleanSymbol);
            }
            parser.error(Message.errorIncompatibleTypes, condition.pos, type.typeKind == 0, type.errorName(), "boolean");
        }
        return condition;
    }

    /** The def-set on the branch of a resolved condition taken when it is whenTrue. */
    static BitSet branchDefSet(Parser parser, Expression condition, boolean whenTrue) {
        if (condition.isConstantBooleanExpression() && condition.getConstantBooleanExpressionValue() != whenTrue) {
            return allDefined(parser);
        }
        if (condition.isLogicalExpression()) {
            BitSet set = whenTrue ? condition.getLogicalExpressionTrueDefSet() : condition.getLogicalExpressionFalseDefSet();
            return (BitSet) set.clone();
        }
        return (BitSet) parser.defSet.clone();
    }
}

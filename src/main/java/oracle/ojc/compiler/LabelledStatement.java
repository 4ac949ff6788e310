package oracle.ojc.compiler;

import java.util.BitSet;

final class LabelledStatement extends Statement {
    LabelSymbol labelSymbol;
    StatementList statements;
    // def (intersection), pos and use (unions) sets of the breaks aimed at this label
    BitSet[] breakSets;

    LabelledStatement(StatementList parent, int pos, LabelSymbol labelSymbol, StatementList statements) {
        super(parent, pos, (byte) 8);
        this.labelSymbol = labelSymbol;
        this.statements = statements;
        statements.parent = this;
    }

    void resolveAndCheck(Parser parser) {
        Identifier id = labelSymbol.identifier;
        for (Statement s = parent.parent; s != null; s = s.parent.parent) {
            if (s instanceof LabelledStatement && ((LabelledStatement) s).labelSymbol.identifier == id) {
                parser.error(Message.errorAlreadyDefined, pos, false, "label " + id);
                break;
            }
        }
        breakSets = null;
        statements.resolveAndCheck(parser);
        joinBreaks(parser, breakSets, statements.canReachNextStatement(false));
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        // a new label each time: the statement may be generated more than once (inlined finally)
        Label end = labelSymbol.label = new Label();
        statements.generateByteCode(g);
        g.setLabel(end);
    }

    boolean canReachNextStatement(boolean recursive) {
        return breakSets != null || statements.canReachNextStatement(recursive);
    }

    void updateDefUseSetsAfterBreak(Parser parser, LabelSymbol label) {
        if (label == labelSymbol) {
            breakSets = addBreak(parser, breakSets);
        } else {
            super.updateDefUseSetsAfterBreak(parser, label);
        }
    }

    /** Adds the parser's sets at a break to sets (null: none yet). */
    static BitSet[] addBreak(Parser parser, BitSet[] sets) {
        if (sets == null) {
            return new BitSet[] { (BitSet) parser.defSet.clone(), (BitSet) parser.posSet.clone(), (BitSet) parser.useSet.clone() };
        }
        sets[0].and(parser.defSet);
        sets[1].or(parser.posSet);
        sets[2].or(parser.useSet);
        return sets;
    }

    /** The sets after a statement left by the breaks in sets and, when completes, normally. */
    static void joinBreaks(Parser parser, BitSet[] sets, boolean completes) {
        if (sets != null) {
            if (completes) {
                parser.defSet.and(sets[0]);
                parser.posSet.or(sets[1]);
            } else {
                parser.defSet = sets[0];
                parser.posSet = sets[1];
            }
            parser.useSet.or(sets[2]);
        }
    }
}

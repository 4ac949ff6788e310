/*
 * Checks and generates a switch. Resolution unboxes a wrapper selector or takes an enum's type,
 * then resolves the body with a SwitchLoopList on parser.innerSwitchLoop. That record collects the
 * case statements and the start def/pos/use sets, and breaks aimed at the switch add to breakSets.
 * The labels, reachability and assigned variables are then checked. Generation sorts the case
 * values and emits a tableswitch or lookupswitch. An enum selector first goes through EnumMap's
 * synthetic array, which turns the constant into its case number.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

class SwitchStatement extends Statement {
    StatementList bodyStatements;
    Expression switchExpr;
    EnumMap enumMap;
    SwitchLoopList switchRec;
    CaseStatement defaultCase;
    // def (intersection), pos and use (unions) sets of the breaks leaving the switch
    BitSet[] breakSets;

    SwitchStatement(StatementList p, int pos) { super(p, pos, (byte) 16); }

    void resolveAndCheck(Parser parser) {
        Expression e = switchExpr.resolveAndCheck(parser);
        TypeSymbol type = e.getType();
        // A reference selector that is not an enum is unboxed from source 1.5 when it has a
        // primitive counterpart, for example Integer to int.
        if (type.typeKind == 10 && !type.isEnum() && parser.options.sourceJDKVersion >= Options.JDK_1_5_0) {
            TypeSymbol p = BoxingExpression.getPrimitiveType(parser, type);
            if (p != null) {
                e = new AutoUnboxingExpression(e, type = p);
            }
        }
        if (type.isEnum() && ((ClassSymbol) type).getClassSymbol().isAnonymousInnerClass()) {
            // this in the body of an enum constant: the enum's type
            e.setType(type = ((ClassSymbol) type).getSuperClassSymbol());
        }
        enumMap = type.isEnum() ? new EnumMap() : null;
        // Any selector that is not an enum must have typeClass 4, otherwise int is named as the
        // required type.
        if (enumMap == null && type.typeClass != 4) {
            parser.error(Message.errorIncompatibleTypes, e.pos, type.isErroneous(), type.errorName(), "int");
        }
        // the case labels read the resolved selector
        switchExpr = e;
        SwitchLoopList outer = parser.innerSwitchLoop;
        // The record keeps the def, pos and use sets at the switch's start; they are used below
        // when no default exists.
        switchRec = new SwitchLoopList(outer, this, null, parser.defSet, parser.posSet, parser.useSet);
        breakSets = null;
        defaultCase = null;
        // The finally restores the outer record even if resolving the body throws, so an enclosing
        // switch or loop sees its own record again.
        try {
            parser.innerSwitchLoop = switchRec;
            bodyStatements.resolveAndCheck(parser);
        } finally {
            parser.innerSwitchLoop = outer;
        }
        parser.currentStatement = this;
        StatementList body = bodyStatements;
        if (body.first != null && body.first.isCodeStatement()) {
            // before the first label
            parser.error(Message.errorUnreachableStatement, body.first.pos, false);
        }
        // A jump ends its list, but a later label is reached from the switch: only a jump after
        // the last label decides whether the end of the body is reached.
        boolean lastGroupEnds = false;
        Statement tail = null;
        int cases = 0;
        // Kind 5 is counted as a case and kind 6 is taken as the default. Example: in "case 1:
        // return; case 2: x++;" the return is body.last, but the later label resets the flag, so
        // body.last moves to x++ and the end stays reachable.
        for (Statement s = body.first; s != null; s = s.next) {
            if (s.kind == 5) {
                cases++;
            } else if (s.kind == 6) {
                if (defaultCase != null) {
                    parser.error(Message.errorDuplicateLabel, s.pos, false, "default");
                }
                defaultCase = (CaseStatement) s;
            }
            if (s.kind == 5 || s.kind == 6) {
                lastGroupEnds = false;
            }
            lastGroupEnds |= s == body.last;
            tail = s;
        }
        // A jump before the last label does not end the body, so the plain tail becomes the list's
        // last statement.
        if (!lastGroupEnds) {
            body.last = tail;
        }
        long[] keys = sortedKeys();
        // Keys tie only in their high halves when two cases share a value. Ties sort by index, so
        // the later case is reported. Example: values 3, 1, 3 report the case at index 2.
        for (int i = 1; i < keys.length; i++) {
            if (keys[i] >> 32 == keys[i - 1] >> 32) {
                parser.error(Message.errorDuplicateLabel, ((Statement) switchRec.caseStmts.get((int) keys[i])).pos, false, "case");
            }
        }
        if (cases == 0) {
            parser.warning(null, Message.warningSwitchWithoutCase, pos);
        }
        LabelledStatement.joinBreaks(parser, breakSets, body.canReachNextStatement(false));
        if (defaultCase == null) {
            // no label may match: the end is reached from the start, where fewer variables are assigned
            switchRec.getBreakSymbol();
            // The start state is used because control may skip the whole body.
            parser.defSet = (BitSet) switchRec.defSet.clone();
        }
        switchRec.insertLabels();
        checkReachability(parser);
    }

    /** The case values << 32 | their index in caseStmts, ascending. */
    private long[] sortedKeys() {
        ArrayList l = switchRec.caseStmts;
        long[] keys = new long[l.size()];
        for (int i = 0; i < keys.length; i++) {
            // The cast to long happens before the shift, so the value fills the high half. A
            // negative value keeps its sign there and sorts first; e.g. -1 sorts before 0.
            keys[i] = (long) ((CaseStatement) l.get(i)).caseValue << 32 | i;
        }
        Arrays.sort(keys);
        return keys;
    }

    void updateDefUseSetsAfterBreak(Parser parser, LabelSymbol label) {
        // Only a break aimed at this switch adds its sets here; any other break goes outward.
        if (label == switchRec.breakSymbol) {
            breakSets = LabelledStatement.addBreak(parser, breakSets);
        } else {
            super.updateDefUseSetsAfterBreak(parser, label);
        }
    }

    boolean canReachNextStatement(boolean recursive) {
        // The end is reached if any break leaves the switch, or if the body can complete.
        return switchRec.breakSymbol != null || bodyStatements.canReachNextStatement(recursive);
    }

    void generateByteCode(ByteCodeGenerator g) {
        // new labels each time: the switch may be generated more than once (inlined finally)
        if (switchRec.breakSymbol != null) {
            switchRec.breakSymbol.label = new Label();
        }
        ArrayList l = switchRec.caseStmts;
        for (int i = 0; i < l.size(); i++) {
            ((CaseStatement) l.get(i)).label = new Label();
        }
        // With no default, unmatched values jump to the break label, which resolveAndCheck made
        // sure exists.
        Label otherwise = defaultCase != null ? (defaultCase.label = new Label()) : switchRec.breakSymbol.label;
        // An enum selector pushes its constant's case number instead of the reference.
        if (enumMap != null) {
            enumMap.generateByteCode(g, switchExpr);
        } else {
            switchExpr.generateByteCode(g);
        }
        long[] keys = sortedKeys();
        int n = keys.length;
        // The keys are sorted, so the first and last give the range; with no cases both are 0 and
        // a lookupswitch with no pairs is emitted.
        int low = n > 0 ? (int) (keys[0] >> 32) : 0, high = n > 0 ? (int) (keys[n - 1] >> 32) : 0;
        // a table when at least about half of its entries are cases
        boolean table = n > 0 && (long) high - low < 2L * n + 2;
        short switchPC = g.generateGetPC();
        // tableswitch when the span is small against the count, computed in long so that a huge
        // span cannot overflow. Example: values 1, 2, 5 give 4 < 8, a table of 5 entries; values
        // 1, 100 give 99 >= 6, a lookupswitch.
        g.generate_8((byte) (table ? 0xaa : 0xab));
        // The instruction pops the selector.
        g.decOpStackHeight(1);
        // The JVM requires the operands after a switch opcode to start on a 4-byte boundary from
        // the method's start.
        while ((g.generateGetPC() & 3) != 0) {
            g.generate_8((byte) 0);
        }
        // The default offset comes first, measured from the switch opcode like every other offset.
        g.generateSwitchOffset(otherwise, switchPC);
        if (table) {
            // Each 32-bit operand is written as two 16-bit halves, high first.
            g.generate_16_16((short) (low >> 16), (short) low);
            g.generate_16_16((short) (high >> 16), (short) high);
            int i = 0;
            // v is a long, so the loop still ends when high is Integer.MAX_VALUE. i advances only
            // on a matching key, and every gap in the range goes to the default target.
            for (long v = low; v <= high; v++) {
                if (keys[i] >> 32 == v) {
                    g.generateSwitchOffset(((CaseStatement) l.get((int) keys[i++])).label, switchPC);
                } else {
                    g.generateSwitchOffset(otherwise, switchPC);
                }
            }
        } else {
            // lookupswitch needs its pairs in ascending order of value, which the sorted keys
            // give.
            g.generate_16_16((short) 0, (short) n);
            for (int i = 0; i < n; i++) {
                int v = (int) (keys[i] >> 32);
                g.generate_16_16((short) (v >> 16), (short) v);
                g.generateSwitchOffset(((CaseStatement) l.get((int) keys[i])).label, switchPC);
            }
        }
        bodyStatements.generateByteCode(g);
    }

    /**
     * The numbers of an enum's constants in switches: the selector's constant is looked up at run
     * time in a map filled by name, so the switch survives a reordering of the constants.
     */
    static class EnumMap {
        /**
         * Set by getEnumConst; when it is still null, generation takes the enum from the
         * selector's type.
         */
        RawClassSymbol enumClass;

        /** The constant's place among the enum's constants, from 1. */
        int getEnumConst(RawClassSymbol c, FieldSymbol f) {
            enumClass = c;
            int n = 0;
            // Counts the fields flagged 0x4000 (enum constant) up to f, so numbers start at 1 and
            // 0 stays free for array entries that no case uses. If f is not found, the count of
            // all constants is returned.
            for (FieldSymbol e = c.cd.fieldList; e != null; e = e.nextInClass) {
                if ((e.access & 0x4000) != 0) {
                    n++;
                    if (e == f) {
                        break;
                    }
                }
            }
            return n;
        }

        /** Pushes the number of the selector's constant: $SwitchMap$E()[selector.ordinal()]. */
        void generateByteCode(ByteCodeGenerator g, Expression selector) {
            RawClassSymbol host = g.methodSymbol.definingClass;
            RawClassSymbol e = enumClass != null ? enumClass : ((ClassSymbol) selector.getType()).getClassSymbol();
            // The slashes of the internal name become '$'; e.g. a/b/E gives $SwitchMap$a$b$E, one
            // name per enum.
            Identifier id = Identifier.getIdentifier("$SwitchMap$" + new String(e.getInternalName()).replace('/', '$'));
            MethodSymbol m = host.cd.methodList;
            // Reuses a map method already added to the host class, so each enum gets one map per
            // host.
            while (m != null && m.identifier != id) {
                m = m.nextInClass;
            }
            if (m == null) {
                makeMap(g.parser, host, e, id);
            }
            ConstantPool cp = g.constantPool;
            // The static call pushes the int array.
            g.generate_8_16(ByteCodeConstants.invokestatic, cp.enterConstantPoolMethodRef(host.getInternalName(), id.name, "()[I".toCharArray()));
            g.incOpStackHeight(1);
            selector.generateByteCode(g);
            ordinal(g, e);
            // ordinal turns the reference into an int index, and iaload replaces array and index
            // with the case number.
            g.generate_8((byte) 0x2e); // iaload
            g.decOpStackHeight(1);
        }

        private static void ordinal(ByteCodeGenerator g, RawClassSymbol e) {
            // invokevirtual replaces the reference on the stack with the int, so the height is
            // unchanged.
            g.generate_8_16((byte) 0xb6, g.constantPool.enterConstantPoolMethodRef(e.getInternalName(), "ordinal".toCharArray(), "()I".toCharArray()));
        }

        /**
         * A private static synthetic field of host and a method returning it, which fills it on
         * the first call: map[E.C.ordinal()] = number of C, for every constant C that still exists.
         */
        private static void makeMap(Parser parser, RawClassSymbol host, RawClassSymbol e, Identifier id) {
            // 0x100a is synthetic, private and static; only private static is used below target
            // 1.5.
            short access = (short) (parser.options.targetJDKVersion >= Options.JDK_1_5_0 ? 0x100a : 0xa);
            TypeSymbol type = ArraySymbol.getArrayType(TypeSymbol.intSymbol, 1);
            FieldSymbol f = new FieldSymbol(0, host, id, type, 0, access, null);
            f.flags |= 0xffffa001;
            host.addField(f);
            MethodSymbol m = new MethodSymbol(0, host, id, type, 0, access, null, true);
            m.flags |= MethodSymbol.MSF_SYNTHETIC;
            m.signature = "()[I".toCharArray();
            // Slot 0 holds the new array; a static method has no this.
            m.localVarCount = 1;
            m.cmd.localVariables.add(null);
            // Prepended to the method list, so the search in generateByteCode finds it on the next
            // switch.
            m.nextInClass = host.cd.methodList;
            host.cd.methodList = m;
            ByteCodeGenerator g = new ByteCodeGenerator(parser, m);
            ConstantPool cp = g.constantPool;
            char[] ei = e.getInternalName(), es = e.getSignature();
            short field = cp.enterConstantPoolFieldRef(host.getInternalName(), id.name, type.getSignature());
            short noSuchField = cp.enterConstantPoolClass("java/lang/NoSuchFieldError");
            Label make = new Label();
            // When the field is already filled it is returned at once. The code after areturn is
            // reached only through the ifnull branch with an empty stack.
            g.generate_8_16(ByteCodeConstants.getstatic, field);
            g.incOpStackHeight(1);
            g.generateBranch((byte) 0xc6, make); // ifnull
            g.generate_8_16(ByteCodeConstants.getstatic, field);
            g.generate_8((byte) 0xb0); // areturn
            g.setOpStackHeight(0);
            g.setLabel(make);
            // The array is sized by the length of values(), so any run-time ordinal fits,
            // including ordinals of constants added later.
            g.generate_8_16(ByteCodeConstants.invokestatic, cp.enterConstantPoolMethodRef(ei, Identifier.valuesIdentifier.name,
                            ("()[" + new String(es)).toCharArray()));
            g.incOpStackHeight(1);
            g.generate_8((byte) 0xbe); // arraylength
            g.generate_8_8((byte) 0xbc, (byte) 10); // newarray int
            g.storeLocalVariable(type, (short) 0);
            int n = 0;
            // Constants are walked in the same order as getEnumConst counts them, so the stored
            // number of each equals its case value.
            for (FieldSymbol c = e.cd.fieldList; c != null; c = c.nextInClass) {
                if ((c.access & 0x4000) == 0) {
                    continue;
                }
                short start = g.generateGetPC();
                g.loadLocalVariable(type, (short) 0);
                g.generate_8_16(ByteCodeConstants.getstatic, cp.enterConstantPoolFieldRef(ei, c.identifier.name, es));
                ordinal(g, e);
                g.generateIntConst(++n);
                g.incOpStackHeight(2);
                // iastore consumes the array, the ordinal and the number.
                g.generate_8((byte) 0x4f); // iastore
                g.decOpStackHeight(3);
                short end = g.generateGetPC();
                Label next = new Label();
                g.generateBranch_goto(next);
                // a constant removed since: its entry stays 0
                g.generateExceptionHandler(start, end, g.generateGetPC(), noSuchField);
                // The handler drops the NoSuchFieldError and goes on to the next constant.
                g.generate_8(ByteCodeConstants.pop);
                g.setLabel(next);
            }
            // The filled array is stored in the field and also returned.
            g.loadLocalVariable(type, (short) 0);
            g.generate_8(ByteCodeConstants.dup);
            g.incOpStackHeight(1);
            g.generate_8_16(ByteCodeConstants.putstatic, field);
            g.generate_8((byte) 0xb0); // areturn
            g.setOpStackHeight(0);
            g.finish();
        }
    }
}

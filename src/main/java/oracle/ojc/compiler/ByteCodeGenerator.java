package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Emits the code of one method into its own buffers; finish() hands them to methodSymbol.cmd.
 * Raw emitters do not track the operand stack. A branch offset that does not fit 16 bits makes
 * finish() return false; the method is then generated again with goto_w/jsr_w branches.
 */
class ByteCodeGenerator {
    Parser parser;
    ConstantPool constantPool;
    MethodSymbol methodSymbol;
    boolean doingStringConcatonation;
    private byte[] code = new byte[256];
    private int pc;
    private int opStackHeight, maxOpStackDepth;
    private byte[] exceptionTable = new byte[64];
    private int exceptionTableLen;
    private byte[] lineNumberTable;
    private int lineNumberTableLen;
    private int pass, pendingRefs;
    private boolean wideBranches, overflow;
    private short localVarCount;
    private int localVariableCount;
    // the code of jumps from each finally they run on: the TrySyncList entry left, start, end
    private ArrayList finallyCopies = new ArrayList();

    ByteCodeGenerator(Parser p, MethodSymbol m) {
        parser = p;
        methodSymbol = m;
        RawClassSymbol.CompiledClassData ccd = m.definingClass.cd.ccd;
        if (ccd.constantPool == null)
            ccd.constantPool = new ConstantPool(p);
        constantPool = ccd.constantPool;
        localVarCount = m.localVarCount;
        localVariableCount = m.cmd.localVariables.size();
        lineNumberTable = new byte[(m.cmd.estimatedLineCount + 1) * 4];
        startPass();
    }

    /** Every pass starts from the method's state before generation. */
    private void startPass() {
        pass++;
        pc = opStackHeight = maxOpStackDepth = exceptionTableLen = lineNumberTableLen = pendingRefs = 0;
        overflow = doingStringConcatonation = false;
        finallyCopies.clear();
        methodSymbol.cmd.lastLine = 0;
        methodSymbol.localVarCount = localVarCount;
        ArrayList l = methodSymbol.cmd.localVariables;
        while (l.size() > localVariableCount)
            l.remove(l.size() - 1);
        for (int i = 0; i < l.size(); i++) {
            Object v = l.get(i);
            if (v instanceof LocalVariableSymbol) {
                ((LocalVariableSymbol) v).startPC = -1;
                ((LocalVariableSymbol) v).endPC = 0;
            }
        }
    }

    void incOpStackHeight(int n) {
        if ((opStackHeight += n) > maxOpStackDepth)
            maxOpStackDepth = opStackHeight;
    }

    void decOpStackHeight(int n) {
        opStackHeight -= n;
    }

    void setOpStackHeight(int n) {
        opStackHeight = 0;
        incOpStackHeight(n);
    }

    int getOpStackHeight() {
        return opStackHeight;
    }

    short generateGetPC() {
        return (short) pc;
    }

    private void put(int v, int n) {
        if (pc + n > code.length)
            code = Arrays.copyOf(code, code.length * 2 + n);
        while (--n >= 0)
            code[pc++] = (byte) (v >> (n * 8));
    }

    void generate_8(byte a) { put(a, 1); }
    void generate_8_8(byte a, byte b) { put(a, 1); put(b, 1); }
    void generate_8_16(byte a, short b) { put(a, 1); put(b, 2); }
    void generate_8_16_8(byte a, short b, byte c) { put(a, 1); put(b, 2); put(c, 1); }
    void generate_8_8_8(byte a, byte b, byte c) { put(a, 1); put(b, 1); put(c, 1); }
    void generate_8_8_16(byte a, byte b, short c) { put(a, 1); put(b, 1); put(c, 2); }
    void generate_16_16(short a, short b) { put(a, 2); put(b, 2); }

    /** ldc or ldc_w of a one-slot pool entry; no stack change. */
    void generateLdc(short index) {
        if ((index & 0xffff) <= 255)
            generate_8_8(ByteCodeConstants.ldc, (byte) index);
        else
            generate_8_16(ByteCodeConstants.ldc_w, index);
    }

    /** iconst_n, bipush, sipush or ldc; no stack change. */
    void generateIntConst(int v) {
        if (v >= -1 && v <= 5)
            put(3 + v, 1);
        else if (v == (byte) v)
            put(0x1000 | v & 0xff, 2);
        else if (v == (short) v)
            put(0x110000 | v & 0xffff, 3);
        else
            generateLdc(constantPool.enterConstantPoolInteger(v));
    }

    /** 0 int-like or boolean, 1 long, 2 float, 3 double, 4 reference: the offset in the x-load/store groups. */
    private static int kind(byte typeClass) {
        switch (typeClass) {
        case 2: case 4: return 0;
        case 8: return 1;
        case 16: return 2;
        case 32: return 3;
        default: return 4;
        }
    }

    private static int kind(char c) {
        switch (c) {
        case 'J': return 1;
        case 'F': return 2;
        case 'D': return 3;
        case 'L': case '[': return 4;
        default: return 0;
        }
    }

    private void loadOrStore(int k, int slot, int op, int op_0) {
        if (slot <= 3)
            put(op_0 + k * 4 + slot, 1);
        else if (slot <= 255)
            put((op + k) << 8 | slot, 2);
        else
            put(0xc4 << 24 | (op + k) << 16 | slot, 4);
        incOpStackHeight(op == 0x15 ? (k == 1 || k == 3 ? 2 : 1) : (k == 1 || k == 3 ? -2 : -1));
    }

    void loadLocalVariable(TypeSymbol t, short slot) {
        loadOrStore(kind(t.typeClass), slot & 0xffff, 0x15, 0x1a);
    }

    void storeLocalVariable(TypeSymbol t, short slot) {
        loadOrStore(kind(t.typeClass), slot & 0xffff, 0x36, 0x3b);
    }

    void generateWideningPrimitiveConversion(byte from, byte to) {
        // nothing to a reference type (a boxed foreach variable) or from one
        if (from == to || from == 2 || kind(from) == 4 || kind(to) == 4)
            return;
        convert(kind(from), kind(to));
    }

    /** x2y between kinds int, long, float, double (0x85 i2l ... 0x90 d2f). */
    private void convert(int f, int t) {
        if (f != t) {
            put(0x85 + f * 3 + (t < f ? t : t - 1), 1);
            incOpStackHeight((t & 1) - (f & 1));
        }
    }

    /** From a promoted type class (int, long, float, double) to a type kind (byte ... double). */
    void generateNarrowingPrimitiveConversion(byte from, byte toKind) {
        convert(kind(from), toKind > 6 ? toKind - 6 : 0);
        if (toKind >= 3 && toKind <= 5)
            put(toKind == 3 ? 0x91 : toKind == 4 ? 0x92 : 0x93, 1);
    }

    private boolean bound(Label l) {
        if (l.owner != this || l.pass != pass) {
            l.owner = this;
            l.pass = pass;
            l.pc = -1;
            l.refCount = 0;
        }
        return l.pc >= 0;
    }

    private void patch(int base, int at, boolean wide, int target) {
        int offset = target - base;
        if (wide) {
            for (int i = 0; i < 4; i++)
                code[at + i] = (byte) (offset >> (24 - 8 * i));
        } else {
            if (offset != (short) offset)
                overflow = true;
            code[at] = (byte) (offset >> 8);
            code[at + 1] = (byte) offset;
        }
    }

    private void reference(Label l, int base, boolean wide) {
        int at = pc;
        put(0, wide ? 4 : 2);
        if (bound(l)) {
            patch(base, at, wide, l.pc);
        } else {
            if (l.refs == null || l.refs.length < l.refCount * 2 + 2)
                l.refs = l.refs == null ? new int[8] : Arrays.copyOf(l.refs, l.refs.length * 2);
            l.refs[l.refCount * 2] = base;
            l.refs[l.refCount++ * 2 + 1] = at << 1 | (wide ? 1 : 0);
            pendingRefs++;
        }
    }

    void setLabel(Label l) {
        bound(l);
        l.pc = pc;
        for (int i = 0; i < l.refCount; i++)
            patch(l.refs[i * 2], l.refs[i * 2 + 1] >> 1, (l.refs[i * 2 + 1] & 1) != 0, pc);
        pendingRefs -= l.refCount;
        l.refCount = 0;
    }

    /**
     * Any branch opcode (if*, goto, jsr); the stack is not changed. In the wide pass a conditional
     * branch becomes the inverted condition over a goto_w.
     */
    void generateBranch(byte opcode, Label l) {
        int op = opcode & 0xff;
        if (wideBranches) {
            if (op == 0xa7 || op == 0xa8) {
                op += 0x21;
            } else {
                put((op >= 0xc6 ? op ^ 1 : ((op - 0x99) ^ 1) + 0x99) << 16 | 8, 3);
                op = 0xc8;
            }
        }
        int base = pc;
        put(op, 1);
        reference(l, base, wideBranches);
    }

    void generateBranch_goto(Label l) { generateBranch((byte) 0xa7, l); }
    void generateBranch_jsr(Label l) { generateBranch((byte) 0xa8, l); }
    void generateBranch_ifeq(Label l) { generateBranch((byte) 0x99, l); }
    void generateBranch_ifne(Label l) { generateBranch((byte) 0x9a, l); }
    void generateBranch_if_icmplt(Label l) { generateBranch((byte) 0xa1, l); }
    void generateBranch_ifnonnull(Label l) { generateBranch((byte) 0xc7, l); }

    /** A 4-byte tableswitch/lookupswitch offset of l from the switch opcode at switchPC. */
    void generateSwitchOffset(Label l, short switchPC) {
        reference(l, switchPC & 0xffff, true);
    }

    /** A jump leaves left's try statement here: its finally (copy or jsr) and the rest of the jump follow. */
    void addFinallyCopy(TrySyncList left) {
        finallyCopies.add(new Object[] { left, new int[] { pc, -1 } });
    }

    int finallyCopyMark() {
        return finallyCopies.size();
    }

    /** The jump that recorded the copies from mark on ends here. */
    void closeFinallyCopies(int mark) {
        for (int i = mark; i < finallyCopies.size(); i++) {
            int[] r = (int[]) ((Object[]) finallyCopies.get(i))[1];
            if (r[1] < 0)
                r[1] = pc;
        }
    }

    /**
     * A handler for start..end, less the jumps' finally code of the statements it belongs to: a
     * handler of a try (or synchronized) statement inside parser.innerTrySync, or a catch-all (type
     * 0 ending at its handler) of one just left, covers no finally run by a jump leaving it or an
     * enclosing try.
     */
    void generateExceptionHandler(short start, short end, short handler, short catchType) {
        int from = start & 0xffff, to = end & 0xffff;
        boolean all = catchType == 0 && end == handler;
        ArrayList gaps = new ArrayList();
        for (int i = 0; i < finallyCopies.size(); i++) {
            Object[] c = (Object[]) finallyCopies.get(i);
            TrySyncList left = (TrySyncList) c[0], t = parser.innerTrySync;
            int[] r = (int[]) c[1];
            while (t != null && t != left)
                t = t.outerTrySync;
            if (r[0] >= from && r[1] <= to && r[0] < r[1] && (t != null || all && left.outerTrySync == parser.innerTrySync))
                gaps.add(r);
        }
        for (int[] r; !gaps.isEmpty(); from = Math.max(from, r[1])) {
            int k = 0;
            for (int i = 1; i < gaps.size(); i++)
                if (((int[]) gaps.get(i))[0] < ((int[]) gaps.get(k))[0])
                    k = i;
            r = (int[]) gaps.remove(k);
            if (r[0] > from)
                addExceptionHandler(from, r[0], handler, catchType);
        }
        if (to > from)
            addExceptionHandler(from, to, handler, catchType);
    }

    private void addExceptionHandler(int start, int end, short handler, short catchType) {
        if (exceptionTableLen + 8 > exceptionTable.length)
            exceptionTable = Arrays.copyOf(exceptionTable, exceptionTable.length * 2);
        short[] v = { (short) start, (short) end, handler, catchType };
        for (int i = 0; i < 4; i++) {
            exceptionTable[exceptionTableLen++] = (byte) (v[i] >> 8);
            exceptionTable[exceptionTableLen++] = (byte) v[i];
        }
    }

    /** An entry (pc, line) when the line changes; a later line at the same pc replaces it. */
    void generateLineNumber(int line) {
        MethodSymbol.CompiledMethodData cmd = methodSymbol.cmd;
        if ((short) line == cmd.lastLine || !parser.options.lineNumbers)
            return;
        cmd.lastLine = (short) line;
        int n = lineNumberTableLen;
        if (n > 0 && ((lineNumberTable[n - 4] & 0xff) << 8 | lineNumberTable[n - 3] & 0xff) == pc)
            n -= 4;
        if (n + 4 > lineNumberTable.length)
            lineNumberTable = Arrays.copyOf(lineNumberTable, lineNumberTable.length * 2 + 4);
        lineNumberTable[n] = (byte) (pc >> 8);
        lineNumberTable[n + 1] = (byte) pc;
        lineNumberTable[n + 2] = (byte) (line >> 8);
        lineNumberTable[n + 3] = (byte) line;
        lineNumberTableLen = n + 4;
    }

    /**
     * Returns false, after resetting, when a 16-bit branch offset overflowed: the caller generates
     * the method again and branches are wide from then on.
     */
    boolean finish() {
        assert pendingRefs == 0;
        if (overflow && !wideBranches) {
            wideBranches = true;
            startPass();
            return false;
        }
        if (pc > 0xffff && !constantPool.tooLarge) {
            constantPool.tooLarge = true;
            parser.error(Message.errorTooLarge, methodSymbol.pos, false, methodSymbol.errorName());
        }
        MethodSymbol.CompiledMethodData cmd = methodSymbol.cmd;
        cmd.codeBuffer = Arrays.copyOf(code, pc);
        cmd.maxOpStackDepth = maxOpStackDepth;
        cmd.exceptionTable = exceptionTable;
        cmd.exceptionTableLen = (short) exceptionTableLen;
        // a statement with no code at the end (a block's end of scope) leaves no entry past the code
        if (lineNumberTableLen > 0 && ((lineNumberTable[lineNumberTableLen - 4] & 0xff) << 8 | lineNumberTable[lineNumberTableLen - 3] & 0xff) == pc)
            lineNumberTableLen -= 4;
        cmd.lineNumberTable = lineNumberTableLen > 0 ? Arrays.copyOf(lineNumberTable, lineNumberTableLen) : null;
        if (parser.options.localVariables)
            finishLocalVariables(cmd);
        return true;
    }

    /**
     * Arguments cover the whole code; a local covers startPC (0xffff: never stored, no entry) to
     * endPC, or to the end when endPC is not past startPC. A local whose generic signature differs
     * from its descriptor gets a type table entry too.
     */
    private void finishLocalVariables(MethodSymbol.CompiledMethodData cmd) {
        ArrayList l = cmd.localVariables;
        int n = l.size() + 1, lv = 0, lvt = 0;
        byte[] table = new byte[n * 10], typeTable = new byte[n * 10], ccTable = new byte[n * 2];
        MethodSymbol m = methodSymbol;
        if ((m.access & 8) == 0 && (l.isEmpty() || l.get(0) == null))
            lv = localVariable(table, lv, ccTable, 0, pc, constantPool.enterConstantPoolUtf8("this"),
                               constantPool.enterConstantPoolUtf8(m.definingClass.getSignature()), 0, 0);
        for (int i = 0; i < l.size(); i++) {
            MethodVariableSymbol v = (MethodVariableSymbol) l.get(i);
            if (v == null || v.identifier == null)
                continue;
            int start = 0, end = pc;
            if (!(v instanceof ArgumentVariableSymbol)) {
                start = v.startPC & 0xffff;
                if (start >= pc)
                    continue;
                if ((v.endPC & 0xffff) > start && (v.endPC & 0xffff) < pc)
                    end = v.endPC & 0xffff;
            }
            short name = constantPool.enterConstantPoolUtf8(v.identifier.name);
            char[] signature = v.getSignature(), genericSignature = v.type.getGenericSignature();
            lv = localVariable(table, lv, ccTable, start, end, name, constantPool.enterConstantPoolUtf8(signature),
                               v.varStackIndex, Scanner.positionToLine(v.pos));
            if (!Arrays.equals(signature, genericSignature))
                lvt = localVariable(typeTable, lvt, null, start, end, name,
                                    constantPool.enterConstantPoolUtf8(genericSignature), v.varStackIndex, 0);
        }
        cmd.localVarTableLen = (short) lv;
        cmd.localVarTable = table;
        cmd.localVarTypeTableLen = (short) lvt;
        cmd.localVarTypeTable = typeTable;
        cmd.ccLocalVarTable = ccTable;
    }

    /** Writes entry i (start, length, name, descriptor, slot) and its code coach declaration line. */
    private static int localVariable(byte[] t, int i, byte[] cc, int start, int end, short name, short descriptor,
                                     int slot, int line) {
        int[] v = { start, end - start, name, descriptor, slot };
        for (int k = 0; k < 5; k++) {
            t[i * 10 + k * 2] = (byte) (v[k] >> 8);
            t[i * 10 + k * 2 + 1] = (byte) v[k];
        }
        if (cc != null) {
            cc[i * 2] = (byte) (line >> 8);
            cc[i * 2 + 1] = (byte) line;
        }
        return i + 1;
    }

    private short methodRef(int opcode, RawClassSymbol c, char[] name, char[] descriptor) {
        return opcode == 0xb9 ? constantPool.enterConstantPoolInterfaceMethodRef(c.getInternalName(), name, descriptor)
                              : constantPool.enterConstantPoolMethodRef(c.getInternalName(), name, descriptor);
    }

    private void invoke(int opcode, String c, String name, String descriptor) {
        put(opcode, 1);
        put(constantPool.enterConstantPoolMethodRef(c.toCharArray(), name.toCharArray(), descriptor.toCharArray()), 2);
    }

    /** The line of the class declaration, for generated methods. */
    private void classLine() {
        int pos = methodSymbol.definingClass.pos;
        if (pos != 0)
            generateLineNumber(Scanner.positionToLine(pos));
    }

    /** Pushes the Class object of c: ldc from target 1.5 on, else Class.forName(name). */
    private void generateClassConstant(RawClassSymbol c) {
        if (parser.options.targetJDKVersion >= Options.JDK_1_5_0) {
            generateLdc(constantPool.enterConstantPoolClass(c.getInternalName()));
        } else {
            generateLdc(constantPool.enterConstantPoolString(new String(c.getInternalName()).replace('/', '.')));
            invoke(ByteCodeConstants.invokestatic, "java/lang/Class", "forName", "(Ljava/lang/String;)Ljava/lang/Class;");
        }
        incOpStackHeight(1);
    }

    /** xreturn for the type the descriptor ends with. */
    private void generateReturn(char[] descriptor) {
        char c = descriptor[close(descriptor) + 1];
        int k = kind(c);
        setOpStackHeight(c == 'V' ? 0 : k == 1 || k == 3 ? 2 : 1);
        put(c == 'V' ? 0xb1 : 0xac + k, 1);
        setOpStackHeight(0);
    }

    private static int close(char[] descriptor) {
        int i = 1;
        while (descriptor[i] != ')')
            i++;
        return i;
    }

    /**
     * Loads the arguments of descriptor from slot on; where cast (a descriptor with as many
     * arguments) names another reference type, a checkcast to it follows. Returns the next slot.
     */
    private int loadArguments(char[] descriptor, char[] cast, int slot) {
        int i = 1, j = 1;
        while (descriptor[i] != ')') {
            int k = kind(descriptor[i]), e = end(descriptor, i);
            loadOrStore(k, slot, 0x15, 0x1a);
            slot += k == 1 || k == 3 ? 2 : 1;
            if (cast != null) {
                int f = end(cast, j);
                if (k == 4 && !new String(descriptor, i, e - i).equals(new String(cast, j, f - j))) {
                    put(0xc0, 1);
                    put(constantPool.enterConstantPoolClass(cast[j] == 'L' ? new String(cast, j + 1, f - j - 2)
                                                                           : new String(cast, j, f - j)), 2);
                }
                j = f;
            }
            i = e;
        }
        return slot;
    }

    /** The end of the type descriptor starting at i. */
    private static int end(char[] d, int i) {
        while (d[i] == '[')
            i++;
        if (d[i] == 'L')
            while (d[i] != ';')
                i++;
        return i + 1;
    }

    /** static Class class$(String): Class.forName, a ClassNotFoundException becomes NoClassDefFoundError. */
    void generateClassDollarMethod() {
        classLine();
        loadLocalVariable(parser.javaLangStringSymbol, (short) 0);
        invoke(ByteCodeConstants.invokestatic, "java/lang/Class", "forName", "(Ljava/lang/String;)Ljava/lang/Class;");
        put(0xb0, 1);
        short handler = generateGetPC();
        generateExceptionHandler((short) 0, handler, handler, constantPool.enterConstantPoolClass("java/lang/ClassNotFoundException"));
        // new NoClassDefFoundError, dup, <init>, swap, initCause, athrow
        setOpStackHeight(3);
        put(0xbb, 1);
        put(constantPool.enterConstantPoolClass("java/lang/NoClassDefFoundError"), 2);
        put(ByteCodeConstants.dup, 1);
        invoke(0xb7, "java/lang/NoClassDefFoundError", "<init>", "()V");
        put(0x5f, 1);
        invoke(0xb6, "java/lang/Throwable", "initCause", "(Ljava/lang/Throwable;)Ljava/lang/Throwable;");
        put(0xbf, 1);
        setOpStackHeight(0);
    }

    /** static E[] values(): a copy of the synthetic field $VALUES the parser gives every enum. */
    void generateEnumValuesMethod() {
        RawClassSymbol c = methodSymbol.definingClass;
        Identifier id = Identifier.getIdentifier("$VALUES");
        FieldSymbol f = c.cd.fieldList;
        while (f.identifier != id)
            f = f.nextInClass;
        char[] array = f.getSignature();
        classLine();
        put(ByteCodeConstants.getstatic, 1);
        put(constantPool.enterConstantPoolFieldRef(c.getInternalName(), id.name, array), 2);
        put(0xb6, 1);
        put(constantPool.enterConstantPoolMethodRef(array, Identifier.cloneIdentifier.name, Identifier.javaLangObjectMethodSignature.name), 2);
        put(0xc0, 1);
        put(constantPool.enterConstantPoolClass(array), 2);
        put(0xb0, 1);
        setOpStackHeight(1);
        setOpStackHeight(0);
    }

    /** static E valueOf(String): Enum.valueOf(E.class, name). */
    void generateEnumValueOfMethod() {
        RawClassSymbol c = methodSymbol.definingClass;
        classLine();
        generateClassConstant(c);
        loadLocalVariable(parser.javaLangStringSymbol, (short) 0);
        invoke(ByteCodeConstants.invokestatic, "java/lang/Enum", "valueOf", "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Enum;");
        put(0xc0, 1);
        put(constantPool.enterConstantPoolClass(c.getInternalName()), 2);
        put(0xb0, 1);
        setOpStackHeight(0);
    }

    /** Forwards the bridge's arguments, cast to the target's argument types, to target. */
    void generateBridgeMethod(MethodSymbol target) {
        RawClassSymbol c = methodSymbol.definingClass;
        char[] descriptor = methodSymbol.getSignature();
        classLine();
        loadLocalVariable(c, (short) 0);
        loadArguments(descriptor, target.getSignature(), 1);
        put(0xb6, 1);
        put(methodRef(0xb6, c, target.identifier.name, target.getSignature()), 2);
        generateReturn(descriptor);
    }

    /** In a class using assert: $assertionsDisabled = !TopLevel.class.desiredAssertionStatus(). */
    void generateClassInitalizerPrologue() {
        RawClassSymbol c = methodSymbol.definingClass;
        if ((c.flags & RawClassSymbol.CSF_ASSERTIONS) == 0 || parser.options.omitAssertions)
            return;
        FieldSymbol f = getAssertionsDisabledField();
        classLine();
        generateClassConstant(c.getTopLevelClass());
        invoke(0xb6, "java/lang/Class", "desiredAssertionStatus", "()Z");
        put(0x0482, 2);
        put(ByteCodeConstants.putstatic, 1);
        put(constantPool.enterConstantPoolFieldRef(c.getInternalName(), f.identifier.name, f.getSignature()), 2);
        incOpStackHeight(1);
        setOpStackHeight(0);
    }

    /** The static synthetic boolean $assertionsDisabled of the method's class, made on first use. */
    FieldSymbol getAssertionsDisabledField() {
        RawClassSymbol c = methodSymbol.definingClass;
        Identifier id = Identifier.getIdentifier("$assertionsDisabled");
        FieldSymbol f = (FieldSymbol) c.classScope.lookupSpecificSymbolInScope(id, 2, true);
        if (f == null) {
            f = new FieldSymbol(0, c, id, TypeSymbol.booleanSymbol, 0, (short) (parser.options.targetJDKVersion >= Options.JDK_1_5_0 ? 0x1018 : 0x18), null);
            f.flags |= 0xffffa001;
            c.addField(f);
            c.classScope.enterSymbol(f);
        }
        return f;
    }

    /**
     * With the instance of from on the stack (in a constructor: nothing, the outer instance is read
     * from the hidden argument), walks the this$N fields out to the class that is target, or with
     * exactClass false also a subclass or implementation of it. Returns the class reached.
     */
    RawClassSymbol generateOuterClassFieldAccessor(RawClassSymbol target, RawClassSymbol from, boolean exactClass) {
        RawClassSymbol c = from;
        boolean constructor = methodSymbol.isConstructor();
        while (c != target && (exactClass || !(target.isSuperclass(c) || target.isInterface() && c.implementsInterface(target)))) {
            InnerClassSymbol.HiddenArgumentList h = ((InnerClassSymbol) c).hiddenArgumentList;
            while (h.kind != InnerClassSymbol.HiddenArgumentList.HA_OUTER_THIS)
                h = h.next;
            RawClassSymbol outer = c.getOuterClass();
            if (constructor) {
                loadLocalVariable(outer, h.stackVarIndex);
                constructor = false;
            } else {
                FieldSymbol f = h.fieldSymbol;
                generate_8_16((byte) 0xb4, constantPool.enterConstantPoolFieldRef(c.getInternalName(), f.identifier.name, f.getSignature()));
            }
            c = outer;
        }
        return c;
    }

    /** The accessor of host's pool for target and mode, or null. */
    private MethodSymbol findAccessor(RawClassSymbol host, MethodSymbol target, int mode) {
        if (host.cd.ccd.constantPool == null)
            host.cd.ccd.constantPool = new ConstantPool(parser);
        ArrayList l = host.cd.ccd.constantPool.accessMethods;
        for (int i = 0; l != null && i < l.size(); i++) {
            Object[] e = (Object[]) l.get(i);
            if (e[0] == target && ((Integer) e[1]).intValue() == mode)
                return (MethodSymbol) e[2];
        }
        return null;
    }

    /**
     * A synthetic method of host with the given name and descriptor, recorded in host's pool; its
     * body is generated by the caller through the returned generator.
     */
    private ByteCodeGenerator newAccessor(RawClassSymbol host, MethodSymbol target, int mode, Identifier name,
                                          short access, char[] descriptor) {
        MethodSymbol a = new MethodSymbol(0, host, name, target.resultType, 0,
                                          (short) (access | (parser.options.targetJDKVersion >= Options.JDK_1_5_0 ? 0x1000 : 0)), null, true);
        a.flags |= MethodSymbol.MSF_SYNTHETIC;
        a.signature = descriptor;
        a.nextInClass = host.cd.methodList;
        host.cd.methodList = a;
        ByteCodeGenerator g = new ByteCodeGenerator(parser, a);
        if (g.constantPool.accessMethods == null)
            g.constantPool.accessMethods = new ArrayList();
        g.constantPool.accessMethods.add(new Object[] { target, Integer.valueOf(mode), a });
        return g;
    }

    /** Sets the argument slots of an accessor whose body loaded them all, and finishes it. */
    private MethodSymbol finishAccessor(int slots) {
        MethodSymbol a = methodSymbol;
        a.localVarCount = a.actualArgCount = (short) slots;
        while (a.cmd.localVariables.size() < slots)
            a.cmd.localVariables.add(null);
        finish();
        return a;
    }

    /**
     * A static access$NNN method for a private member, a protected member of a superclass in
     * another package, or Outer.super.m(): it sits in the class that may make the call and takes
     * the receiver (that class) as its first argument unless m is static.
     */
    MethodSymbol generateMethodAccessor(MethodSymbol m, byte mode) {
        RawClassSymbol host = m.definingClass;
        if ((m.access & 2) == 0) {
            host = methodSymbol.definingClass;
            do
                host = host.getOuterClass();
            while (host != m.definingClass && !m.definingClass.isSuperclass(host)
                   && !(m.definingClass.isInterface() && host.implementsInterface(m.definingClass)));
        }
        MethodSymbol a = findAccessor(host, m, mode);
        if (a != null)
            return a;
        Identifier name;
        for (int n = 0; ; n++) {
            name = Identifier.getIdentifier("access$" + (n < 10 ? "00" : n < 100 ? "0" : "") + n);
            MethodSymbol e = host.cd.methodList;
            while (e != null && e.identifier != name)
                e = e.nextInClass;
            if (e == null)
                break;
        }
        boolean isStatic = (m.access & 8) != 0;
        String descriptor = new String(m.getSignature());
        if (!isStatic)
            descriptor = "(L" + new String(host.getInternalName()) + ';' + descriptor.substring(1);
        ByteCodeGenerator g = newAccessor(host, m, mode, name, (short) 8, descriptor.toCharArray());
        int slots = g.loadArguments(g.methodSymbol.signature, null, 0);
        int opcode = isStatic ? 0xb8 : mode == InvokeExpression.IM_INTERFACE ? 0xb9
                   : mode == InvokeExpression.IM_SUPER || (m.access & 2) != 0 ? 0xb7 : 0xb6;
        RawClassSymbol c = mode == InvokeExpression.IM_SUPER ? host.getSuperClassSymbol().getClassSymbol()
                         : opcode == 0xb9 ? m.definingClass : host;
        g.put(opcode, 1);
        g.put(g.methodRef(opcode, c, m.identifier.name, m.getSignature()), 2);
        if (opcode == 0xb9)
            g.put(slots << 8, 2);
        g.generateReturn(m.getSignature());
        return g.finishAccessor(slots);
    }

    /**
     * A synthetic constructor of ctor's class for a private constructor: the same arguments plus
     * one of a dummy class (the caller passes null), forwarding to ctor.
     */
    MethodSymbol generateConstructorAccessor(MethodSymbol ctor, RawClassSymbol from) {
        RawClassSymbol host = ctor.definingClass;
        MethodSymbol a = findAccessor(host, ctor, InvokeExpression.IM_CONSTRUCTOR);
        if (a != null)
            return a;
        ConstantPool cp = host.cd.ccd.constantPool;
        // an anonymous class of the host serves: a new one would renumber those already named
        for (TypeSymbolList l = host.cd.innerClassList; cp.dummyClass == null && l != null; l = l.next)
            if (l.typeSymbol.isAnonymousInnerClass() && (((RawClassSymbol) l.typeSymbol).flags & RawClassSymbol.CSF_RESOLVED) != 0)
                cp.dummyClass = (AnonymousClassSymbol) l.typeSymbol;
        if (cp.dummyClass == null)
            cp.dummyClass = AnonymousClassSymbol.createDummyClass(parser, host);
        char[] target = ctor.getSignature();
        int close = close(target);
        String descriptor = new String(target, 0, close) + 'L' + new String(cp.dummyClass.getInternalName()) + ';'
                            + new String(target, close, target.length - close);
        ByteCodeGenerator g = newAccessor(host, ctor, InvokeExpression.IM_CONSTRUCTOR, ctor.identifier, (short) 0, descriptor.toCharArray());
        g.loadLocalVariable(host, (short) 0);
        int slots = g.loadArguments(target, null, 1);
        g.put(0xb7, 1);
        g.put(g.methodRef(0xb7, host, ctor.identifier.name, target), 2);
        g.generateReturn(target);
        return g.finishAccessor(slots + 1);
    }
}

/*
 * Resolves and generates a synchronized block. The lock expression must be a reference. While the
 * body is resolved or generated, a TrySyncList naming this statement is pushed on
 * parser.innerTrySync and restored afterwards. Generated code keeps the monitor in a new local
 * slot, enters it, and runs the body. The monitor is released on the normal path and again in a
 * handler for any exception, which throws the exception again.
 */
package oracle.ojc.compiler;

final class SynchronizedStatement extends Statement {
    Expression lock;
    StatementList body;
    // local slot holding the monitor while the body runs
    short lockVariable;

    SynchronizedStatement(StatementList parent, int pos, Expression lock, StatementList body) {
        super(parent, pos, (byte) 18);
        this.lock = lock;
        this.body = body;
        body.parent = this;
    }

    void resolveAndCheck(Parser parser) {
        Expression l = lock = lock.resolveAndCheck(parser);
        TypeSymbol type = l.getType();
        if (!type.isReferenceType()) {
            parser.error(Message.errorObjectOrArrayRequired, l.pos, type.isErroneous(), type.errorName());
        }
        TrySyncList outer = parser.innerTrySync;
        // The finally restores the outer list even when resolving the body throws.
        parser.innerTrySync = new TrySyncList(outer, null, this);
        try {
            body.resolveAndCheck(parser);
        } finally {
            parser.innerTrySync = outer;
        }
        checkReachability(parser);
    }

    void generateByteCode(ByteCodeGenerator g) {
        MethodSymbol m = g.methodSymbol;
        // A new slot is taken at each generation, so nested or repeated blocks never share a
        // monitor slot.
        lockVariable = m.localVarCount++;
        m.cmd.localVariables.add(null);
        lock.generateByteCode(g);
        // One copy of the lock goes to the slot and the other is consumed by monitorenter.
        g.generate_8(ByteCodeConstants.dup);
        g.incOpStackHeight(1);
        g.storeLocalVariable(g.parser.javaLangObjectSymbol, lockVariable);
        g.generate_8((byte) 0xc2); // monitorenter
        g.decOpStackHeight(1);
        short start = g.generateGetPC();
        TrySyncList outer = g.parser.innerTrySync;
        g.parser.innerTrySync = new TrySyncList(outer, null, this);
        body.generateByteCode(g);
        g.parser.innerTrySync = outer;
        Label end = new Label();
        // The normal release and jump are emitted only when the body can complete; otherwise
        // control never gets there.
        if (body.canReachNextStatement(false)) {
            exit(g);
            g.generateBranch_goto(end);
        }
        // any exception releases the monitor and is thrown again
        short handler = g.generateGetPC();
        // Catch type 0 catches everything, and the range covers the body and the normal path's
        // release.
        g.generateExceptionHandler(start, handler, handler, (short) 0);
        // A handler is entered with only the exception on the stack.
        g.setOpStackHeight(1);
        exit(g);
        g.generate_8((byte) 0xbf); // athrow
        g.decOpStackHeight(1);
        g.setLabel(end);
    }

    private void exit(ByteCodeGenerator g) {
        g.loadLocalVariable(g.parser.javaLangObjectSymbol, lockVariable);
        g.generate_8((byte) 0xc3); // monitorexit
        g.decOpStackHeight(1);
    }

    boolean canReachNextStatement(boolean recursive) {
        return body.canReachNextStatement(recursive);
    }
}

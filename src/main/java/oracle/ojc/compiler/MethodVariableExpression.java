/*
 * Resolves and compiles uses of a method's local variables and parameters. resolve can turn a read
 * of a final primitive or String local whose initializer is a constant into that constant. When a
 * local or anonymous class reads a local of an enclosing method, resolve redirects the read to the
 * class's synthetic copy. Otherwise it records definite-assignment and use bits in the parser's
 * bit sets, placed after the class's fields at the variable's slot. markDefined records writes in
 * the same sets, and the generate methods load or store the slot or, through loadCaptured, the
 * captured copy.
 */
package oracle.ojc.compiler;

/** A local variable or parameter of the current method. */
final class MethodVariableExpression extends Expression {
    MethodVariableSymbol variable;

    MethodVariableExpression(int pos, MethodVariableSymbol variable) {
        super(EK_IDENTIFIER, pos);
        this.variable = variable;
    }

    Expression resolveAndCheck(Parser parser) {
        return resolve(parser, FieldExpression.READ);
    }

    Expression resolveAndCheckWrite(Parser parser) {
        return resolve(parser, FieldExpression.WRITE);
    }

    Expression resolveAndCheckReadBeforeWrite(Parser parser) {
        return resolve(parser, FieldExpression.READ_WRITE);
    }

    /**
     * mode is FieldExpression.READ, WRITE or READ_WRITE. The declared type is resolved first, so
     * setType and the constant test below see the resolved type.
     */
    private Expression resolve(Parser parser, int mode) {
        MethodVariableSymbol v = variable;
        v.type = v.type.resolveType(parser, v.tpos, false, true, false);
        setType(v.type);
        // a final local initialized by a constant is a constant
        if (mode == FieldExpression.READ && v instanceof LocalVariableSymbol && (v.access & 0x10) != 0
            && (v.type.isPrimitiveType() || v.type.equalTo(parser.javaLangStringSymbol))) {
            // ofVariable gives null when the initializer is not a constant, and the read then goes
            // on as an ordinary one below.
            Expression c = ConstantExpression.ofVariable(pos, v.type, ((LocalVariableSymbol) v).initializer);
            if (c != null) {
                // The bit is fieldCount plus the slot, because the sets hold the fields first and
                // the locals after them. For example, a local in slot 2 of a class with 5 fields
                // uses bit 7. Only a constant local of the method being resolved marks its own
                // use.
                if (parser.useSet != null && methodOf(v) == parser.currentMethodSymbol) {
                    parser.useSet.set(parser.currentClassSymbol.cd.fieldCount + v.varStackIndex);
                }
                return c;
            }
        }
        // a local of an enclosing method, read in a local or anonymous class through its copy
        MethodSymbol method = methodOf(v);
        RawClassSymbol cls = parser.currentClassSymbol;
        // The variable belongs to a method other than the current one while the current class is
        // inner, so the read crosses a local or anonymous class boundary.
        if (method != null && method != parser.currentMethodSymbol && cls.isInnerClass()) {
            FieldSymbol copy = parser.lookupSyntheticFieldForLocalInInnerClass((InnerClassSymbol) cls, v);
            if (copy != null) {
                // Flag 1 marks the variable as read by a local or anonymous class, and markDefined
                // then counts assignments to it as uses. It is set before the checks below, so it
                // is set even when one of them reports an error.
                v.flags |= 1;
                if ((v.access & 0x10) == 0) {
                    return new ErrorExpression(parser.error(Message.errorLocalAccessedFromInner, pos, false, v.identifier.toString()));
                }
                // The copy cannot be assigned, so only plain reads are allowed through it.
                if (mode != FieldExpression.READ) {
                    return new ErrorExpression(parser.error(Message.errorFinalAssignment, pos, false, v.errorName()));
                }
                // Inside a constructor this expression is kept unchanged, and loadCaptured reads
                // the constructor's hidden argument slot instead of the field.
                if (parser.currentMethodSymbol != null && parser.currentMethodSymbol.isConstructor()) {
                    // read from the constructor's hidden argument: also before super(..)
                    return this;
                }
                // Elsewhere in the class the copy is read as a field of this and resolved like any
                // other field access.
                return new FieldExpression(pos, copy, new ThisExpression(pos, cls)).resolveAndCheck(parser);
            }
        }
        // A pure write is checked by markDefined instead. A read of a variable that is not
        // definitely assigned is reported once, and its bit is then set so later reads of it stay
        // quiet.
        if (mode != FieldExpression.WRITE && parser.defSet != null) {
            int bit = parser.currentClassSymbol.cd.fieldCount + v.varStackIndex;
            if (!parser.suspendDataFlowChecking && !parser.defSet.get(bit)) {
                parser.error(Message.errorNotInitialized, pos, v.isErroneous(), v.errorName());
                parser.defSet.set(bit);
            }
            parser.useSet.set(bit);
        }
        return this;
    }

    /** The method whose scopes declare v, or null for a variable outside any scope. */
    static MethodSymbol methodOf(MethodVariableSymbol v) {
        Scope s = v.scope;
        // The walk goes out through nested local scopes (kind 4). Only a method scope (kind 3) at
        // the end of the walk yields a method.
        while (s != null && s.kind == 4) {
            s = ((LocalScope) s).outerScope;
        }
        return s != null && s.kind == 3 ? ((MethodScope) s).methodSymbol : null;
    }

    /**
     * Pushes v as a hidden argument of a new local or anonymous class: the variable in its own
     * method, elsewhere the current class's copy (its hidden argument inside its constructors).
     */
    static void loadCaptured(ByteCodeGenerator g, MethodVariableSymbol v) {
        RawClassSymbol c = g.parser.currentClassSymbol;
        // The hidden-argument list is searched only when the current class is inner and v belongs
        // to a method other than the one being generated. Otherwise h stays null and v is loaded
        // from its own slot.
        InnerClassSymbol.HiddenArgumentList h = c.isInnerClass() && methodOf(v) != g.methodSymbol ? ((InnerClassSymbol) c).hiddenArgumentList : null;
        while (h != null && (h.kind != InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL || h.localVar != v)) {
            h = h.next;
        }
        if (h == null) {
            g.loadLocalVariable(v.type, v.varStackIndex);
        } else if (g.methodSymbol.isConstructor()) {
            // The slot is actualArgCount minus the argument's stackVarIndex. For example, 5 and 2
            // give slot 3.
            g.loadLocalVariable(v.type, (short) (g.methodSymbol.actualArgCount - h.stackVarIndex));
        } else {
            // Loads this from slot 0, then reads the synthetic field with getfield (0xb4).
            // getfield pops the reference and pushes the value, which takes two stack words when
            // the type's typeClass has a bit of 0x28 and one otherwise.
            g.loadLocalVariable(c, (short) 0);
            g.generate_8_16((byte) 0xb4, g.constantPool.enterConstantPoolFieldRef(c.getInternalName(), h.fieldSymbol.identifier.name, h.fieldSymbol.getSignature()));
            g.decOpStackHeight(1);
            g.incOpStackHeight((v.type.typeClass & 0x28) != 0 ? 2 : 1);
        }
    }

    void markDefined(Parser parser) {
        if (parser.defSet == null) {
            return;
        }
        int bit = parser.currentClassSymbol.cd.fieldCount + variable.varStackIndex;
        // A final local whose bit is already in posSet was assigned before, so this assignment is
        // a second one.
        if ((variable.access & 0x10) != 0 && !parser.suspendDataFlowChecking && parser.posSet.get(bit)) {
            parser.error(Message.errorFinalAssignment, pos, variable.isErroneous(), variable.errorName());
        }
        parser.defSet.set(bit);
        parser.posSet.set(bit);
        // a local read by a local or anonymous class (flag 1) counts as used
        if ((variable.flags & 1) != 0) {
            parser.useSet.set(bit);
        }
    }

    short getAccess() {
        return variable.access;
    }

    String errorName() {
        return variable.errorName();
    }

    void generateByteCode(ByteCodeGenerator g) {
        loadCaptured(g, variable);
    }

    /**
     * Reads the variable's own slot, with no redirection to a captured copy.
     */
    void generateByteCodeReadBeforeWrite(ByteCodeGenerator g, boolean isStatementExpression) {
        g.loadLocalVariable(variable.type, variable.varStackIndex);
    }

    void generateByteCodeWrite(ByteCodeGenerator g) {
        g.storeLocalVariable(variable.type, variable.varStackIndex);
        // startPC is lowered to the pc of the earliest store, and both values are compared as
        // unsigned 16-bit numbers.
        int pc = g.generateGetPC() & 0xffff;
        if (pc < (variable.startPC & 0xffff)) {
            variable.startPC = (short) pc;
        }
    }
}

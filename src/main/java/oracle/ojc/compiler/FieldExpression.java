/*
 * Resolves a name or field access to a field and generates its bytecode. resolve is shared by the
 * read, write and read-before-write entry points. It folds a chain of simple names into a
 * qualified name and looks the name up in the receiver's type, the qualifying class or the scope.
 * It then checks access, static context, use before super() and blank-final reads, folds
 * constants, and works out the field's type as seen through a parameterized receiver. Generation
 * pushes the receiver and emits a get or put instruction, or calls a synthetic static accessor
 * made on first use.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;

/**
 * A name or field access. The parser gives an UnresolvedSymbol; resolution turns it into a local
 * (MethodVariableExpression), a field (this node), an array length, a constant or an error.
 */
final class FieldExpression extends MemberExpression {
    /**
     * READ allows constant folding and array length. WRITE skips marking the field as read.
     * READ_WRITE marks it read but keeps the field, since it will also be stored.
     */
    static final int READ = 0, WRITE = 1, READ_WRITE = 2;

    /**
     * An UnresolvedSymbol until resolve replaces it with the FieldSymbol; the later methods cast
     * it, so they need a successful resolve first.
     */
    Symbol field;

    FieldExpression(int pos, Symbol field, Expression thisArgument) {
        super(EK_IDENTIFIER, pos, thisArgument);
        this.field = field;
    }

    Expression resolveAndCheck(Parser parser) {
        return resolve(parser, READ);
    }

    Expression resolveAndCheckWrite(Parser parser) {
        return resolve(parser, WRITE);
    }

    Expression resolveAndCheckReadBeforeWrite(Parser parser) {
        return resolve(parser, READ_WRITE);
    }

    /**
     * True for an unresolved, unqualified name whose receiver is absent or is itself such a name,
     * as the a.b in a.b.c.
     */
    private static boolean isName(Expression e) {
        return e instanceof FieldExpression && ((FieldExpression) e).field instanceof UnresolvedSymbol
            && ((UnresolvedSymbol) ((FieldExpression) e).field).qualifierList == null
            && (((FieldExpression) e).thisArgument == null || isName(((FieldExpression) e).thisArgument));
    }

    private Expression resolve(Parser parser, int mode) {
        if (field instanceof UnresolvedSymbol) {
            UnresolvedSymbol u = (UnresolvedSymbol) field;
            // For a.b.c the receiver is the chain a.b. Inserting at index 0 keeps source order,
            // giving [a, b], and the receiver is then dropped in favour of the qualifier list.
            if (u.qualifierList == null && thisArgument != null && isName(thisArgument)) {
                // a chain of simple names is a qualified name
                ArrayList names = new ArrayList();
                for (Expression e = thisArgument; e != null; e = ((FieldExpression) e).thisArgument) {
                    names.add(0, ((FieldExpression) e).field.identifier);
                }
                u.qualifierList = names.toArray(new Identifier[names.size()]);
                thisArgument = null;
            }
            // A failed qualified-name resolution returns the shared errorExpression without a new
            // message here.
            if (u.qualifierList != null && !resolveQualifiedName(parser, u)) {
                return ErrorExpression.errorExpression;
            }
            Symbol s;
            TypeSymbol in = null;
            if (thisArgument != null) {
                thisArgument = thisArgument.resolveAndCheck(parser);
                in = thisArgument.getType();
                if (in.isErroneous()) {
                    return ErrorExpression.errorExpression;
                }
                // On a receiver of typeKind 11 other than the null type, the name length becomes
                // an ArrayLengthExpression of type int. Any mode but READ is an assignment to it
                // and reports errorFinalAssignment.
                if (in.typeKind == 11 && in != ReferenceTypeSymbol.nullTypeSymbol && u.identifier.toString().equals("length")) {
                    if (mode != READ) {
                        return new ErrorExpression(parser.error(Message.errorFinalAssignment, pos, false, "length"));
                    }
                    Expression length = new ArrayLengthExpression(pos, thisArgument);
                    length.setType(TypeSymbol.intSymbol);
                    return length;
                }
                // A receiver with typeKind below 10 has no members to select.
                if (in.typeKind < 10) {
                    return new ErrorExpression(parser.error(Message.errorObjectRequired, pos, false, in.errorName()));
                }
                // For typeKind 11 nothing is looked up, so any name other than length falls into
                // the not-found error.
                s = in.typeKind == 11 ? null : ((ClassSymbol) in).getClassSymbol().lookupSpecificSymbolInClass(parser, u.identifier, 2, false);
            } else if (qualification != null) {
                in = qualification;
                s = qualification.getClassSymbol().lookupSpecificSymbolInClass(parser, u.identifier, 2, false);
            } else {
                // An import symbol is marked used and replaced by what it imports. A method
                // variable becomes a MethodVariableExpression resolved in the same mode, and this
                // node is dropped.
                s = u.scope.lookupSpecificSymbol(u.identifier, 2, true);
                if (s instanceof ImportSymbol) {
                    ((ImportSymbol) s).used = true;
                    s = ((ImportSymbol) s).importedSymbol;
                } else if (s instanceof MethodVariableSymbol) {
                    Expression local = new MethodVariableExpression(pos, (MethodVariableSymbol) s);
                    return mode == READ ? local.resolveAndCheck(parser)
                         : mode == WRITE ? local.resolveAndCheckWrite(parser) : local.resolveAndCheckReadBeforeWrite(parser);
                }
            }
            // Anything but a field, including nothing found, is reported as not found, naming the
            // searched type when there is one.
            if (!(s instanceof FieldSymbol)) {
                String name = Message.variableString + " " + u.identifier;
                return new ErrorExpression(in == null ? parser.error(Message.errorNotFound, pos, false, name)
                    : parser.error(Message.errorNotFound, pos, false, name, Message.inString + " " + in.errorName()));
            }
            field = s;
        } else if (thisArgument != null && thisArgument.getType() == null) {
            thisArgument = thisArgument.resolveAndCheck(parser);
        }
        FieldSymbol f = (FieldSymbol) field;
        RawClassSymbol current = parser.currentClassSymbol;
        // super.f is reached through the current class
        ClassSymbol reference = thisArgument instanceof SuperExpression ? current
            : thisArgument != null ? (ClassSymbol) thisArgument.getType() : qualification;
        if (!checkAccess(parser, f, reference == null ? null : reference.getClassSymbol())) {
            return ErrorExpression.errorExpression;
        }
        // For a static field (access bit 8) reached through an object, the field is accessed
        // through the reference class.
        if ((f.access & 8) != 0) {
            if (thisArgument != null) {
                if (!(thisArgument instanceof ThisExpression)) {
                    parser.warning(f, Message.warningStaticAccessWithObject, pos, f.errorName());
                }
                // only the class of the qualifying expression is kept
                qualification = reference;
                thisArgument = null;
            }
        } else if (thisArgument == null) {
            // An instance field with no receiver is an error when qualified by a class name, or
            // when no enclosing instance is reachable unless static-context checks are suspended.
            // Otherwise an implicit this is supplied.
            if (qualification != null || !parser.suspendStaticContextChecking && !hasInstance(parser, f)) {
                return new ErrorExpression(parser.error(Message.errorDynamicRef, pos, false, f.errorName()));
            }
            thisArgument = new ThisExpression(pos, current).resolveAndCheck(parser);
        }
        // Computed before the checks below so the blank-final test sees the final receiver.
        boolean own = isOwn(parser, f);
        // a field of the object under construction, also an inherited one
        if (thisArgument instanceof ThisExpression && ((ThisExpression) thisArgument).outerClassSymbol == null
            && (f.definingClass == current || f.definingClass.isSuperclass(current)) && !parser.thisInitialized && !parser.suspendDataFlowChecking) {
            return new ErrorExpression(parser.error(Message.errorReferenceBeforeSuper, pos, false));
        }
        if (mode != WRITE) {
            // Bit 0x2000 is set on every access that is not a pure write.
            f.flags |= 0x2000;
            // a blank final read before its assignment in an initializer or constructor
            if (own && (f.access & 0x10) != 0 && parser.defSet != null && !parser.suspendDataFlowChecking
                && !parser.defSet.get(f.index)) {
                parser.error(Message.errorNotInitialized, pos, f.isErroneous(), f.errorName());
                parser.defSet.set(f.index);
            }
        }
        // Warns for deprecated fields of other classes, and of this class only when
        // selfDeprecation is on.
        if (f.isDeprecated() && (!f.definingClass.equalTo(current) || parser.options.selfDeprecation)) {
            parser.warning(f, Message.warningIsDeprecated, pos, f.errorName());
        }
        // Only pure reads are folded; writes and compound assignments must keep the field.
        if (mode == READ) {
            Expression constant = constantFolding();
            if (constant != this) {
                // no pool entry will name the field's class: -make must still see the use
                DepInfo.addReference(current, f.definingClass);
                return constant;
            }
        }
        TypeSymbol type = f.type;
        // Only fields of generic classes need substitution of the receiver's type arguments.
        if (thisArgument != null && f.definingClass.cd.getTypeParameterList() != null) {
            // the field's type as a member of the receiver's parameterized type
            ParameterizedClassSymbol p = getParameterizedSuperType((ClassSymbol) thisArgument.getType(), f.definingClass);
            // a field of an enclosing class's (super)class, read by simple name in an inner class
            for (RawClassSymbol c = current; p == null && thisArgument instanceof ThisExpression && c.isInnerClass(); ) {
                c = c.getOuterClass();
                p = getParameterizedSuperType(ParameterizedClassSymbol.getParameterizedClassSymbol(c,
                    TypeVariableList.newTypeVariableList(c.cd.getTypeParameterList()), null), f.definingClass);
            }
            // Substitutes only when the declared type mentions a type parameter, for example a
            // field T value read through a Box<String> receiver becomes String.
            if (p != null && p.typeVariableList != null && type.containsTypeParameterDefinedBy(null)) {
                type = type.applyTypeVariables(f.definingClass.cd.getTypeParameterList(), p.typeVariableList);
            }
            // Through a raw receiver type, the field's type is erased.
            if (p != null && p.isErasedType()) {
                type = type.eraseType();
            }
        }
        if (thisArgument != null) {
            // Type arguments of outer classes of the receiver's type are also applied to the
            // field's type.
            type = ParameterizedClassSymbol.applyOuterTypeArguments(type, thisArgument.getType(), f.definingClass);
        }
        setType(type);
        return this;
    }

    /** A constant field's value as a new constant here (also for fields found constant later), or this. */
    Expression constantFolding() {
        // A field qualifies when flag 2 is set, or when it is static and final (0x18) in a class
        // not compiled yet. ofVariable may still give null, and then the field access stays.
        if (field instanceof FieldSymbol) {
            FieldSymbol f = (FieldSymbol) field;
            if ((f.flags & 2) != 0 || (f.access & 0x18) == 0x18 && !f.definingClass.isCompiled()) {
                Expression c = ConstantExpression.ofVariable(pos, f.type, f.initializer);
                if (c != null) {
                    return c;
                }
            }
        }
        return this;
    }

    /** Through this (or a static field of the current class): the accesses tracked for definite assignment. */
    private boolean isOwn(Parser parser, FieldSymbol f) {
        // True for f or this.f in the field's own class, or for Own.f on a static field. False for
        // other.f, an outer this (outerClassSymbol set), or a ThisExpression subclass, which the
        // exact getClass test excludes.
        return f.definingClass == parser.currentClassSymbol && (thisArgument == null
            ? qualification == null || qualification.getClassSymbol() == f.definingClass
            : thisArgument.getClass() == ThisExpression.class && ((ThisExpression) thisArgument).outerClassSymbol == null);
    }

    /** Whether an instance field named alone has an object: not in a static context or through a static class. */
    private static boolean hasInstance(Parser parser, FieldSymbol f) {
        // Walks outward from the current class to the one that defines or inherits f. A static
        // class or a non-inner class on the way has no outer instance to use, so it gives false.
        if (ThisExpression.isStaticContext(parser)) {
            return false;
        }
        // If the current class defines or inherits f, the loop body never runs and the result is
        // true.
        for (RawClassSymbol c = parser.currentClassSymbol; !f.definingClass.equalTo(c) && !f.definingClass.isSuperclass(c); c = c.getOuterClass()) {
            if ((c.access & 8) != 0 || !c.isInnerClass()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Access rules as MethodSymbol.isAccessible; a nested class may still reach a private member
     * of its top-level class, or a protected one of a superclass of an enclosing class, through an
     * accessor (useAccessor).
     */
    private boolean checkAccess(Parser parser, FieldSymbol f, RawClassSymbol reference) {
        RawClassSymbol current = parser.currentClassSymbol;
        RawClassSymbol defining = f.definingClass;
        // The low access bits select public (1), private (2), protected (4) or package access
        // (none).
        switch (f.access & 7) {
        case 1:
            return true;
        case 2:
            // Private is allowed in the defining class when the reference class is absent or is
            // that same class.
            if (defining.equalTo(current) && (reference == null || defining.equalTo(reference))) {
                return true;
            }
            // Otherwise a private field is reachable from anywhere in the same top-level class,
            // but only through an accessor.
            if (defining.getTopLevelClass() == current.getTopLevelClass()) {
                useAccessor = true;
                return true;
            }
            break;
        case 4:
            // Protected through inheritance needs a static field, no reference class, or a
            // reference class that is the current class or one of its subclasses.
            if (defining.equalTo(current) || defining.isSuperclass(current)) {
                if ((f.access & 8) != 0 || reference == null || current.equalTo(reference) || current.isSuperclass(reference)) {
                    return true;
                }
            }
            if (defining.inSamePackage(current)) {
                return true;
            }
            // A nested class whose enclosing class is a subclass of the defining class reaches the
            // field through an accessor in that enclosing class.
            for (RawClassSymbol c = current; c.isInnerClass(); ) {
                c = c.getOuterClass();
                if (defining.isSuperclass(c)) {
                    useAccessor = true;
                    return true;
                }
            }
            break;
        default:
            if (defining.inSamePackage(current)) {
                return true;
            }
        }
        // The message names the access level that refused the field.
        parser.error(Message.errorAccessError, pos, f.isErroneous(), f.errorName(),
            (f.access & 2) != 0 ? "private" : (f.access & 4) != 0 ? "protected" : "package",
            Message.inString + " " + defining.errorName());
        return false;
    }

    /**
     * Records an assignment: a final field may be assigned only through its own class, in a
     * matching initializer, and only when not possibly assigned before (posSet).
     */
    void markDefined(Parser parser) {
        FieldSymbol f = (FieldSymbol) field;
        boolean own = isOwn(parser, f);
        if ((f.access & 0x10) != 0 && !parser.suspendDataFlowChecking) {
            // a final field is assigned once, in an initializer or constructor of its class
            MethodSymbol m = parser.currentMethodSymbol;
            // For a static final, that is the class initializer, or the initializer of a field
            // when no method is current. For an instance final, it is a constructor, the instance
            // initializer method, or no method.
            boolean initializer = (f.access & 8) != 0
                ? (m == null ? parser.currentFieldSymbol != null : m.isClassInitializer())
                : m == null || m.isConstructor() || m.identifier == Identifier.dynamicInitializerIdentifier;
            if (!own || !initializer || parser.posSet != null && parser.posSet.get(f.index)) {
                parser.error(Message.errorFinalAssignment, pos, f.isErroneous(), f.errorName());
            }
        }
        // Only own accesses are tracked; both the definite and the possible assignment sets gain
        // the field.
        if (own && parser.defSet != null) {
            parser.defSet.set(f.index);
            parser.posSet.set(f.index);
        }
    }

    short getAccess() {
        return ((FieldSymbol) field).access;
    }

    String errorName() {
        return field.errorName();
    }

    /** The class named in the field reference: the receiver's, reached outward for an outer class's field. */
    private RawClassSymbol referenceClass(FieldSymbol f) {
        // A static field is named in its qualifying class, or else in its defining class.
        if ((f.access & 8) != 0) {
            return qualification != null ? qualification.getClassSymbol() : f.definingClass;
        }
        // Precondition: an instance field has a receiver, which resolve guarantees. The walk goes
        // outward until the class that defines or inherits f.
        RawClassSymbol c = ((ClassSymbol) thisArgument.getType()).getClassSymbol();
        while (c != f.definingClass && !f.definingClass.isSuperclass(c)) {
            c = c.getOuterClass();
        }
        return c;
    }

    /** Pushes the object of an instance field (walking out to an outer instance); returns the reference class. */
    private RawClassSymbol generateReceiver(ByteCodeGenerator g, FieldSymbol f) {
        if ((f.access & 8) != 0) {
            return referenceClass(f);
        }
        RawClassSymbol c = ((ClassSymbol) thisArgument.getType()).getClassSymbol();
        boolean outer = c != f.definingClass && !f.definingClass.isSuperclass(c);
        // in a constructor the walk starts from the hidden outer-instance argument
        if (!outer || !g.methodSymbol.isConstructor()) {
            thisArgument.generateByteCode(g);
        }
        // For a field of an outer instance, generateOuterClassFieldAccessor reaches the outer
        // object and its class is returned.
        return outer ? g.generateOuterClassFieldAccessor(f.definingClass, c, false) : c;
    }

    void generateByteCode(ByteCodeGenerator g) {
        FieldSymbol f = (FieldSymbol) field;
        generateGet(g, f, generateReceiver(g, f));
    }

    /**
     * For an instance field the object is duplicated, so the later store still has it: object
     * becomes object object, then object value.
     */
    void generateByteCodeReadBeforeWrite(ByteCodeGenerator g, boolean isStatementExpression) {
        FieldSymbol f = (FieldSymbol) field;
        RawClassSymbol c = generateReceiver(g, f);
        if ((f.access & 8) == 0) {
            g.generate_8(ByteCodeConstants.dup);
            g.incOpStackHeight(1);
        }
        generateGet(g, f, c);
    }

    private void generateGet(ByteCodeGenerator g, FieldSymbol f, RawClassSymbol c) {
        boolean isStatic = (f.access & 8) != 0;
        if (useAccessor) {
            generateAccessorCall(g, f, false);
        } else {
            // 0xb4 is getfield.
            g.generate_8_16(isStatic ? ByteCodeConstants.getstatic : (byte) 0xb4, fieldRef(g, f, c));
        }
        // The value takes 2 slots when typeClass has a bit of 0x28 set, else 1. An instance get
        // also pops the object, so a two-slot instance field nets +1.
        g.incOpStackHeight(((f.type.typeClass & 0x28) != 0 ? 2 : 1) - (isStatic ? 0 : 1));
        TypeSymbol type = getType();
        // When the substituted type's erasure differs from the declared one, as with a T field
        // read as String, a checkcast gives the value its resolved type.
        if (type.isReferenceType() && !type.eraseType().equalTo(f.type.eraseType())) {
            g.generate_8_16((byte) 0xc0, g.constantPool.enterConstantPoolClass(type.getInternalName())); // checkcast
        }
    }

    void generateByteCodeWrite(ByteCodeGenerator g) {
        FieldSymbol f = (FieldSymbol) field;
        boolean isStatic = (f.access & 8) != 0;
        if (useAccessor) {
            generateAccessorCall(g, f, true);
        } else {
            // 0xb5 is putfield; the reference class comes from the same outward walk used for the
            // receiver.
            g.generate_8_16(isStatic ? ByteCodeConstants.putstatic : (byte) 0xb5, fieldRef(g, f, referenceClass(f)));
        }
        // A put pops the value, plus the object for an instance field.
        g.decOpStackHeight(((f.type.typeClass & 0x28) != 0 ? 2 : 1) + (isStatic ? 0 : 1));
    }

    private static short fieldRef(ByteCodeGenerator g, FieldSymbol f, RawClassSymbol c) {
        g.constantPool.checkForOutOfPackageInnerClass(g.parser.currentClassSymbol, c);
        return g.constantPool.enterConstantPoolFieldRef(c.getInternalName(), f.identifier.name, f.getSignature());
    }

    /**
     * Calls (making it on first use) the static synthetic access$NNN of the class that may access
     * f: a getter (object) or setter (object, value), without the object for a static field.
     */
    private static void generateAccessorCall(ByteCodeGenerator g, FieldSymbol f, boolean write) {
        // A private field's accessor lives in its defining class. A protected one's lives in the
        // first enclosing class of the current class that is a subclass of the defining class,
        // which checkAccess found.
        Parser parser = g.parser;
        RawClassSymbol host = f.definingClass;
        if ((f.access & 2) == 0) {
            host = parser.currentClassSymbol;
            do {
                host = host.getOuterClass();
            } while (!f.definingClass.isSuperclass(host));
        }
        MethodSymbol accessor = null;
        ConstantPool pool = host.cd.ccd.constantPool;
        // Accessors are reused per field and mode (100 getter, 101 setter) through the host pool's
        // accessMethods list; the last match wins.
        Integer mode = Integer.valueOf(write ? 101 : 100);
        for (int i = 0; pool != null && pool.accessMethods != null && i < pool.accessMethods.size(); i++) {
            Object[] e = (Object[]) pool.accessMethods.get(i);
            if (e[0] == f && mode.equals(e[1])) {
                accessor = (MethodSymbol) e[2];
            }
        }
        if (accessor == null) {
            accessor = generateAccessor(parser, host, f, write);
            host.cd.ccd.constantPool.accessMethods.add(new Object[] { f, mode, accessor });
        }
        g.generate_8_16(ByteCodeConstants.invokestatic, g.constantPool.enterConstantPoolMethodRef(host.getInternalName(),
            accessor.identifier.name, accessor.signature));
    }

    private static MethodSymbol generateAccessor(Parser parser, RawClassSymbol host, FieldSymbol f, boolean write) {
        Identifier name;
        for (int n = 0; ; n++) {
            // Takes the first free access$NNN in the host, padded to three digits: n=7 gives
            // access$007, n=42 gives access$042.
            name = Identifier.getIdentifier("access$" + (n < 10 ? "00" : n < 100 ? "0" : "") + n);
            MethodSymbol m = host.cd.methodList;
            while (m != null && m.identifier != name) {
                m = m.nextInClass;
            }
            if (m == null) {
                break;
            }
        }
        boolean isStatic = (f.access & 8) != 0;
        String type = new String(f.getSignature());
        String descriptor = "(" + (isStatic ? "" : "L" + new String(host.getInternalName()) + ";") + (write ? type + ")V" : ")" + type);
        MethodSymbol a = new MethodSymbol(0, host, name, write ? TypeSymbol.voidSymbol : f.type, 0,
            (short) (parser.options.targetJDKVersion >= Options.JDK_1_5_0 ? 0x1008 : 8), null, true);
        a.flags |= MethodSymbol.MSF_SYNTHETIC;
        a.signature = descriptor.toCharArray();
        // Prepended to the host's methods, so the next name search skips this name.
        a.nextInClass = host.cd.methodList;
        host.cd.methodList = a;
        ByteCodeGenerator g = new ByteCodeGenerator(parser, a);
        if (g.constantPool.accessMethods == null) {
            g.constantPool.accessMethods = new ArrayList();
        }
        // slot counts argument slots: the object at 0, then the value, which takes 2 slots for a
        // two-slot type.
        short slot = 0;
        if (!isStatic) {
            g.loadLocalVariable(host, slot++);
        }
        if (write) {
            g.loadLocalVariable(f.type, slot);
            slot += (f.type.typeClass & 0x28) != 0 ? 2 : 1;
        }
        int size = (f.type.typeClass & 0x28) != 0 ? 2 : 1;
        short ref = g.constantPool.enterConstantPoolFieldRef(host.getInternalName(), f.identifier.name, f.getSignature());
        if (write) {
            g.generate_8_16(isStatic ? ByteCodeConstants.putstatic : (byte) 0xb5, ref);
            // After a put the stack is empty; after a get it holds the value's size.
            g.setOpStackHeight(0);
            g.generate_8(ReturnStatement.returnOpcode(TypeSymbol.voidSymbol));
        } else {
            g.generate_8_16(isStatic ? ByteCodeConstants.getstatic : (byte) 0xb4, ref);
            g.setOpStackHeight(size);
            g.generate_8(ReturnStatement.returnOpcode(f.type));
        }
        // The argument slots are all the locals; localVariables is padded with nulls to that
        // count.
        a.localVarCount = a.actualArgCount = slot;
        while (a.cmd.localVariables.size() < slot) {
            a.cmd.localVariables.add(null);
        }
        g.finish();
        return a;
    }
}

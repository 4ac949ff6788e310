package oracle.ojc.compiler;

import java.util.BitSet;

class InnerClassSymbol extends RawClassSymbol {

    /**
     * Hidden constructor arguments, kept as a singly linked list in the order the slots are
     * numbered. Outer-this entries come first, the super outer-this entry comes first or second,
     * and final locals come last.
     */
    static final class HiddenArgumentList {

        static final byte HA_OUTER_THIS = 0;
        static final byte HA_SUPER_OUTER_THIS = 1;
        static final byte HA_FINAL_LOCAL = 2;

        HiddenArgumentList next;
        byte kind;
        TypeSymbol type;
        short stackVarIndex;

        FieldSymbol fieldSymbol;
        MethodVariableSymbol localVar;

        HiddenArgumentList(byte kind, TypeSymbol type) {
            this.kind = kind;
            this.type = type;
        }
    }

    HiddenArgumentList hiddenArgumentList;
    /**
     * Counts argument slots, not list entries, so a two-slot final local adds 2. Only
     * fixConstructors fills it.
     */
    short hiddenArgCount;

    InnerClassSymbol(int pos, Identifier identifier, short access, TypeParameterList typeParameterList, Annotation annotation, boolean compiling) {
        super(pos, identifier, access, typeParameterList, annotation, compiling, false);
    }

    /**
     * Builds the name from the outermost class inwards, e.g. "Outer.Mid.Inner".
     */
    protected void toString(StringBuffer sb) {
        getOuterClass().toString(sb);
        sb.append('.');
        sb.append(identifier.name);
    }

    boolean isInnerClass() {
        return true;
    }

    boolean isStaticInnerClass() {
        return (access & 0x8) != 0; // static
    }

    boolean isNonStaticInnerClass() {
        return (access & 0x8) == 0; // static
    }

    boolean isNonAnonymousInnerClass() {
        return true;
    }

    /**
     * Access from accessingClass is allowed if it is this class, or is nested in the same outermost
     * class, or encloses this class. Protected classes are checked further, and everything else is
     * left to the superclass rule.
     */
    boolean isAccessible(ClassSymbol accessingClass) {
        if (equalTo(accessingClass)) {
            return true;
        }

        // Any two classes in the same nest can reach each other.
        if (accessingClass.isInnerClass() && getTopLevelClass().equalTo(accessingClass.getTopLevelClass())) {
            return true;
        }

        // if we are defined inside accessingClass the we can access it
        if (isInnerClass(accessingClass)) {
            return true;
        }

        if ((access & 0x4) != 0) { // protected
            // protected classes can be accessed by subclasses of the outer classes
            ClassSymbol outerClass = getOuterClass();
            // Walks out through this class's enclosing classes. Access is granted if one of them
            // is a superclass of accessingClass or of any class enclosing accessingClass.
            do {
                if (outerClass.isSuperclass(accessingClass)) {
                    return true;
                }

                if (accessingClass.isInnerClass()) {
                    // check if any one of our superClasses is a subClass of any of accessingClass's outer classes
                    ClassSymbol outerAccessingClass = accessingClass.getOuterClass();
                    do {
                        if (outerClass.isSuperclass(outerAccessingClass)) {
                            return true;
                        }

                        if (outerAccessingClass.isInnerClass()) {
                            outerAccessingClass = outerAccessingClass.getOuterClass();
                        } else {
                            break;
                        }
                    } while (true);
                }

                if (outerClass.isInnerClass()) {
                    outerClass = outerClass.getOuterClass();
                } else {
                    // static or interface members reached through the outermost class
                    if (!isAnnotation() && (access & 0x208) != 0) {
                        return true;
                    }
                    break;
                }
            } while (true);
            // FALLTHROUGH
        }

        // Reached when none of the nesting or protected rules applied.
        return super.isAccessible(accessingClass);
    }

    /**
     * Adds the hidden arguments to all constructors of this class and assigns
     * them to their fields, together with the dynamic initialization statement.
     */
    void fixConstructors(Parser parser) {

        short n = 0; // count of outer-this hidden arguments
        short varIndex = 0;

        // First, assign stackIndex to all hidden argument lists
        for (HiddenArgumentList hal = hiddenArgumentList; hal != null; hal = hal.next) {
            if (hal.kind == HiddenArgumentList.HA_FINAL_LOCAL) {
                hal.stackVarIndex = varIndex += 1;
                if ((hal.type.typeClass & 0x28) != 0) { // two-slot type
                    varIndex++;
                    hiddenArgCount++;
                }
            } else {
                hal.stackVarIndex = n += 1;
            }
            hiddenArgCount += 1;
        }

        // Nothing to do without hidden arguments and without a dynamic initializer
        if (hiddenArgCount == 0 && cd.ccd.dynamicInitializer == null) {
            return;
        }

        // Adjust stack indexes of final locals
        for (HiddenArgumentList hal = hiddenArgumentList; hal != null; hal = hal.next) {
            if (hal.kind == HiddenArgumentList.HA_FINAL_LOCAL) {
                hal.stackVarIndex = (short) (varIndex + 1 - hal.stackVarIndex);
            }

        }

        for (MethodSymbol method = (MethodSymbol) classScope.lookupSpecificSymbolInScope(Identifier.initializerIdentifier, 8, true); method != null; method = method.nextWithSameName) {

            if (hiddenArgCount > 0) {

                // Outer-this slots go in before the declared arguments, so declared arguments move
                // by n only.
                if (n > 0) {
                    for (int i = 0; i < method.actualArgCount; i++) {
                        MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
                        if (symbol != null) {
                            symbol.varStackIndex += n;
                        }
                    }
                }

                // Locals sit after all hidden slots, so they move by the whole hiddenArgCount.
                for (int i = method.actualArgCount; i < method.localVarCount; i++) {
                    MethodVariableSymbol symbol = (MethodVariableSymbol) method.cmd.localVariables.get(i);
                    if (symbol != null) {
                        symbol.varStackIndex += hiddenArgCount;
                    }
                }

                method.localVarCount += hiddenArgCount;

                // Null placeholders keep localVariables aligned with the slot numbers. Outer-this
                // slots go in at index 1, after slot 0, and final locals go at the end of the
                // arguments. A two-slot type takes two entries and bumps actualArgCount twice.
                for (HiddenArgumentList hal = hiddenArgumentList; hal != null; hal = hal.next) {
                    if (hal.kind == HiddenArgumentList.HA_OUTER_THIS || hal.kind == HiddenArgumentList.HA_SUPER_OUTER_THIS) {
                        method.cmd.localVariables.add(1, null);
                    } else {
                        method.cmd.localVariables.add(method.actualArgCount, null);
                        if ((hal.type.typeClass & 0x28) != 0) { // two-slot type
                            method.cmd.localVariables.add(method.actualArgCount, null);
                            method.actualArgCount++; // for a final arg variable we have 2 here
                        }
                    }
                    method.actualArgCount++;
                }
            }

            StatementList statements = method.cmd.statementList;
            if (statements == null) {
                method.cmd.statementList = statements = new StatementList();
            }

            // If method is a constructor without explicit constructor call
            // the field assignments to the hidden argument lists needs to be made
            if ((method.flags & MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS) == 0) {
                TypeSymbol outerTypeSymbol = null;
                if (cd.ccd.dynamicInitializer != null) {

                    Statement statement =
                            new DynamicInitializationStatement(statements);
                    /* Place the DynamicInitializationStatement as first
                     * statement in the method, but placing it after the
                     * call-to-super-constructor statement (if there is one)
                     */
                    if (statements.first == null) {
                        statements.add(statement);
                    } else {
                        statements.first.insertAfter(statement);
                    }
                }
                for (HiddenArgumentList hal = hiddenArgumentList; hal != null; hal = hal.next) {
                    // The type must be resolved before the argument variable and the assignment
                    // are built from it.
                    hal.type = hal.type.resolveType(parser, 0, true, false, false);
                    // These entries have no field to store into, so they only occupy an argument
                    // slot.
                    if (hal.kind == HiddenArgumentList.HA_SUPER_OUTER_THIS ||
                        (hal.kind == HiddenArgumentList.HA_FINAL_LOCAL && hal.fieldSymbol == null)) {
                        continue; // nothing to assign
                    }

                    // statement: this.x$0 = $x$0 (the passed hidden argument value)
                    Expression thisExpr = new ThisExpression(0, this);
                    thisExpr.setType(this);

                    Expression fieldExpr = new FieldExpression(0, hal.fieldSymbol, thisExpr);
                    fieldExpr.setType(hal.fieldSymbol.type);

                    // create the AssignmentExpression
                    // field = the value of the hidden argument
                    short stackIndex = hal.kind == HiddenArgumentList.HA_FINAL_LOCAL ?
                            (short) (method.actualArgCount - hal.stackVarIndex) :  // kind == final local
                            hal.stackVarIndex;                                      // kind == outer this
                    MethodVariableSymbol methodVar = new ArgumentVariableSymbol(0, method, null, hal.type, 0, (short) 0, null, stackIndex);
                    Expression valueExpr = new MethodVariableExpression(0, methodVar);
                    valueExpr = new AssignmentExpression(pos, fieldExpr, valueExpr);

                    // create the statement
                    Statement statement =
                            new ExpressionStatement(statements, 0, valueExpr);

                    // resolve the statement
                    int numVars = cd.fieldCount + method.localVarCount;
                    // Fresh data-flow sets sized for every field and local of this constructor.
                    // Checking is suspended because the argument is a synthetic variable assigned
                    // from outside.
                    parser.defSet = (new BitSet(numVars));
                    parser.posSet = (new BitSet(numVars));
                    parser.useSet = (new BitSet(numVars));
                    parser.suspendDataFlowChecking = true;
                    parser.currentMethodSymbol = method;
                    statement.resolveAndCheck(parser);

                    // add the statement
                    if (statements.first == null) {
                        statements.add(statement);
                    } else {
                        // Each assignment goes in front of the current first statement. So all of
                        // them run before the super call and the dynamic initializer, and later
                        // list entries end up earlier.
                        statements.first.insertBefore(statement);
                    }
                }
            }
        }
        // Parser state is cleared only once, after every constructor has been processed.
        parser.defSet = null;
        parser.posSet = null;
        parser.useSet = null;
        parser.suspendDataFlowChecking = false;
        parser.currentMethodSymbol = null;
    }

    void addHiddenOuterThisArgument(TypeSymbol outerClass, FieldSymbol hiddenArg) {
        // Prepending keeps the outer-this entry at the head of the list.
        HiddenArgumentList newHiddenArgumentList = new HiddenArgumentList(HiddenArgumentList.HA_OUTER_THIS, outerClass);
        newHiddenArgumentList.fieldSymbol = hiddenArg;
        newHiddenArgumentList.next = hiddenArgumentList;
        hiddenArgumentList = newHiddenArgumentList;
    }

    void addHiddenSuperOuterThisArgument(InnerClassSymbol superClass) {
        HiddenArgumentList outerLocal = new HiddenArgumentList(HiddenArgumentList.HA_SUPER_OUTER_THIS, superClass.getOuterClass());
        // place outerLocal either as first or as second entry if it contains $x$0
        if (hiddenArgumentList == null) {
            hiddenArgumentList = outerLocal;

        } else if (hiddenArgumentList.kind == HiddenArgumentList.HA_OUTER_THIS) {
            outerLocal.next = hiddenArgumentList.next;
            hiddenArgumentList.next = outerLocal;

        } else {
            outerLocal.next = hiddenArgumentList;
            hiddenArgumentList = outerLocal;
        }
    }

    /**
     * Appended at the tail, so final locals always follow the outer-this entries.
     */
    void addHiddenFinalLocalArgument(MethodVariableSymbol variable, FieldSymbol hiddenArg) {
        HiddenArgumentList newHiddenArgumentList = new HiddenArgumentList(HiddenArgumentList.HA_FINAL_LOCAL, variable.type);
        newHiddenArgumentList.localVar = variable;
        newHiddenArgumentList.fieldSymbol = hiddenArg;

        if (hiddenArgumentList == null) {
            hiddenArgumentList = newHiddenArgumentList;
        } else {
            HiddenArgumentList tail = hiddenArgumentList;
            while (tail.next != null) {
                tail = tail.next;
            }
            tail.next = newHiddenArgumentList;
        }
    }

    boolean hasHiddenOuterThisArgument() {
        for (HiddenArgumentList l = hiddenArgumentList; l != null; l = l.next) {
            if (l.kind == HiddenArgumentList.HA_OUTER_THIS) {
                return true;
            }
        }
        return false;
    }

    MethodSymbol getEnclosingMethod() {
        // Scopes of kind 3 or above are walked outwards to the nearest kind-3 scope. This may be
        // the scope itself.
        if (scope.kind < 3) { // method scope
            return null;
        }
        Scope s = scope;
        while (s.kind != 3) {
            s = s.getOuterScope();
        }
        return ((MethodScope) s).methodSymbol;
    }
}

/*
 * Models a class declared inline in an instance-creation expression. completeAnonymousClass
 * resolves the named supertype, builds a synthetic constructor that takes the creation call's
 * argument types and calls super with them, and then runs the class-resolution steps in order.
 * fixConstructors later runs after that super call has resolved. It retypes the constructor
 * parameters to the chosen super constructor's reference-typed parameters and sets up the parser's
 * data-flow sets for the constructor. createDummyClass makes a compiled placeholder anonymous
 * class registered under an outer class.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

class AnonymousClassSymbol extends InnerClassSymbol {
    /**
     * Synthetic constructor whose parameters mirror the creation arguments.
     */
    MethodSymbol constructorSymbol;
    /**
     * The super(...) call built in completeAnonymousClass; fixConstructors reads its resolved
     * method.
     */
    InvokeExpression superInvokeExpr;
    /**
     * The creation call whose arguments the constructor forwards to super.
     */
    InvokeExpression invokeExpr;
    NewExpression newExpr;

    AnonymousClassSymbol(int pos, short access){
        super(pos, Identifier.getIdentifier(""), access, null, null, true);
    }

    /**
     * Prints the outer class, a dot, then the interface or superclass name, e.g. Outer.Runnable
     * for an anonymous Runnable.
     */
    protected void toString(StringBuffer result){
        getOuterClass().toString(result);
        result.append('.');
        result.append(getOverriddenClass().identifier);
    }

    String errorName(){
        return Message.anonymousClassString;
    }

    String kindName(){
        return Message.anonymousClassString;
    }

    TypeSymbol resolveType(Parser parser, int pos, boolean explicitType, boolean fromImportList, boolean errorOnFailure){
        // The symbol is its own resolved type, so no lookup is done.
        return this;
    }
    
    boolean isLocalInnerClass(){
        return true;
    }

    boolean isAnonymousInnerClass(){
        return true;
    }

    boolean isNonAnonymousInnerClass(){
        return false;
    }

    /**
     * Each constructor parameter takes the matching super parameter's type. With varargs, the last
     * super parameter is reused for every extra argument and reduced to its element type. Example:
     * super(String, Object...) called with (s, a, b) types the parameters String, Object, Object.
     */
    void fixConstructors(Parser parser){
        if(isSynthetic() || isEnum()){ return; }
        Object resolutionState = parser.saveResolutionState(this);
        parser.suspendDataFlowChecking = true;

        // modify the constructor symbol to reflect the superconstructor's
        // method arguments.
        this.constructorSymbol.resolveMethod(parser);

        if(this.superInvokeExpr.method instanceof MethodSymbol){
            MethodSymbol superMethodSymbol = (MethodSymbol)this.superInvokeExpr.method;
            //modify types of constructor's arguments
            boolean isVarargs = (this.superInvokeExpr.flags & InvokeExpression.IEF_VARARG) != 0;
            ArgumentVariableList argumentVariableList = this.constructorSymbol.argumentList;
            ArgumentVariableList superArgumentVariableList = superMethodSymbol.argumentList;
            while(argumentVariableList != null){
                TypeSymbol newType;
                if(isVarargs && superArgumentVariableList.next == null){
                    // Convert to array type = array element type with one less dimension.
                    ArraySymbol arraySymbol = (ArraySymbol)superArgumentVariableList.argSymbol.type;
                    newType = ArraySymbol.getArrayType(arraySymbol.baseType, arraySymbol.dimension-1);
                }else{
                    newType = superArgumentVariableList.argSymbol.type;
                }
                // Primitive-typed parameters keep the argument's own type.
                if((newType.typeClass & ~0x3f) != 0){
                    // Only copy the type if it is a reference type
                    argumentVariableList.argSymbol.type = newType;
                }
                argumentVariableList = argumentVariableList.next;
                // Stays on the last super parameter so trailing varargs arguments keep matching
                // it.
                superArgumentVariableList = superArgumentVariableList.next == null ? superArgumentVariableList : superArgumentVariableList.next;
            }
            // allocate data flow analysis arrays
            int newCapacity = this.cd.fieldCount+this.constructorSymbol.localVarCount;
            parser.defSet = new BitSet(newCapacity);
            parser.posSet = new BitSet(newCapacity);
            parser.useSet = new BitSet(newCapacity);
            parser.currentClassSymbol = this;
            parser.currentMethodSymbol = this.constructorSymbol;
            super.fixConstructors(parser);
        }else{
            // The super call resolves to something other than a MethodSymbol only after an error
            // has already been reported.
            assert parser.errorFound;
        }
        parser.restoreResolutionState(resolutionState);
    }

    /**
     * May run more than once. Supertype resolution repeats on each call, but the constructor is
     * built only on the first. The resolution steps at the end run every time, in the order field
     * resolution, method resolution, method table, inner classes, initializers and constants,
     * because each step relies on the earlier ones.
     */
    void completeAnonymousClass(Parser parser){

        // Resolve the superclass or implemented interface
        if(!isEnum()){
            TypeSymbol type = this.superClass.resolveType(parser, this.pos, false, true, false);
            if(type.isErroneous()){
                // An unresolvable supertype falls back to Object so the rest of resolution can go
                // on.
                this.superClass = parser.javaLangObjectPcs;
            }else if(type.isRawClass()){
                // A raw class is turned into a parameterized symbol with no type arguments.
                this.superClass = ParameterizedClassSymbol.getParameterizedClassSymbol((RawClassSymbol)type, null, null);
            }else{
                this.superClass = (ClassSymbol)type;
            }

            if(this.superClass.isInterface()){
                this.flags |= CSF_IMPLEMENTSINTERFACES;
                if(this.superClass.equalTo(parser.javaIoSerializableSymbol)){
                    this.flags |= CSF_SERIALIZABLE;
                }
                setImplementationList(new CompiledImplementationList(this.superClass));
                this.superClass = parser.javaLangObjectPcs;
            }else{
                this.flags |= this.superClass.getClassSymbol().flags & (CSF_IMPLEMENTSINTERFACES|CSF_SERIALIZABLE);
            }

            // CSF_RESOLVED is set below on every run, so the constructor arguments and super call
            // are added only on the first call.
            if((this.flags & CSF_RESOLVED) == 0){
                // check for final class
                if((this.superClass.access & 0x10) != 0){
                    parser.error(Message.errorFinalCannotBeInherited, this.pos, this.superClass.isErroneous(), this.superClass.errorName());
                }

                // Add hidden argument for outer this
                if(this.superClass.isNonStaticInnerClass()){
                    InnerClassSymbol superclass = (InnerClassSymbol)this.superClass.getClassSymbol();
                    addHiddenSuperOuterThisArgument(superclass);
                }

                MethodSymbol methodSymbol = this.constructorSymbol;
                // Add constructor arguments according to new arguments to base class constructor
                ExpressionList prevArguments = null;
                ExpressionList arguments = null;
                InvokeExpression invokeExpr = this.invokeExpr;
                // Each argument is resolved here and written back below, and this flag marks the
                // call's arguments as already resolved.
                invokeExpr.resolvedArguments = true;
                for(ExpressionList argument = invokeExpr.arguments; argument != null; argument = argument.next){
                    Expression argExpression = argument.expr.resolveAndCheck(parser);
                    ArgumentVariableSymbol argumentVariableSymbol = methodSymbol.addArgument(argExpression.getType());
                    ExpressionList arg = new ExpressionList(new MethodVariableExpression(0, argumentVariableSymbol));
                    if(arguments == null){
                        // Builds the forwarding list in source order, keeping a tail pointer for
                        // appends.
                        prevArguments = arguments = arg;
                    }else{
                        prevArguments.next = arg;
                        prevArguments = arg;
                    }
                    argument.expr = argExpression;
                }

                StatementList statementList = methodSymbol.cmd.statementList;
                if(statementList == null){
                    statementList = new StatementList();
                    methodSymbol.cmd.statementList = statementList;
                }

                // Add call to super constructor
                UnresolvedSymbol memberSymbol = new UnresolvedSymbol(0, this.classScope, Identifier.initializerIdentifier);
                // The constructor's parameters become the super call's arguments. The creation
                // call's explicit type arguments move to the super call.
                this.superInvokeExpr = new InvokeExpression(0, memberSymbol, null, new SuperExpression(0, this, null), arguments);
                this.superInvokeExpr.flags |= InvokeExpression.IEF_SUPER_CONSTR_CALL;
                this.superInvokeExpr.typeArguments = invokeExpr.typeArguments;
                invokeExpr.typeArguments = null;
                ExpressionStatement expressionStatement = new ExpressionStatement(statementList, 0, this.superInvokeExpr);

                // The super call must be the first statement in the constructor body.
                if(statementList.first != null){
                    statementList.first.insertBefore(expressionStatement);
                }else{
                    statementList.add(expressionStatement);
                }

                // Add return statement
                parser.addReturnStatement(methodSymbol, statementList);
                methodSymbol.flags |= MethodSymbol.MSF_SYNTHETIC;

                // Evaluate hidden arguments for outer final local variables
                // Check if the baseClass is inner and add hidden args needed
                if(this.superClass.isInnerClass()){
                    InnerClassSymbol superclass = (InnerClassSymbol)this.superClass.getClassSymbol();
                    InnerClassSymbol.HiddenArgumentList hiddenArgumentList = superclass.hiddenArgumentList;
                    while(hiddenArgumentList != null){
                        // Only final-local hidden arguments of the superclass are copied to this
                        // class.
                        if(hiddenArgumentList.kind == HiddenArgumentList.HA_FINAL_LOCAL){
                            addHiddenFinalLocalArgument(hiddenArgumentList.localVar, null);
                        }
                        hiddenArgumentList = hiddenArgumentList.next;
                    }
                }
            }
        }

        // Do the relevant parts of class resolution that could not be done before
        this.flags |= CSF_RESOLVED;
        Object resolutionState = parser.saveResolutionState(this);
        resolveFields(parser);
        resolveMethods(parser);
        buildMethodTable(parser);
        checkInnerClasses(parser);
        resolveFieldInitializers(parser);
        findConstantFields(parser);
        assignFieldInitializers(parser);
        // 0x400 is the standard abstract access flag; an abstract class adds inherited interface
        // methods only for a 1.1 target.
        if((this.access & 0x400) != 0){
            if(parser.options.targetJDKVersion == Options.JDK_1_1_0){
                addInheritedInterfaceMethods(parser);
            }
        }else if((this.superClass.access & 0x400) != 0 ||
                 getImplementationList() != null){
            // A concrete class checks abstract methods only when its superclass is abstract or it
            // implements an interface.
            checkImplementationsOfAbstractMethods(parser);
        }
        if(cd.ccd.dynamicInitializer != null) cd.ccd.dynamicInitializer.resolveMethod(parser);
        parser.restoreResolutionState(resolutionState);
    }

    /**
     * The placeholder takes the outer class's source file and scope and gets its own constant
     * pool. It is added to the parser's class list and to the outer class's inner classes. Access
     * 17 is the standard public plus final flags.
     */
    static AnonymousClassSymbol createDummyClass(Parser parser, RawClassSymbol outerClass){
        AnonymousClassSymbol dummyClass = new AnonymousClassSymbol(0, (short)17);
        dummyClass.superClass = parser.javaLangObjectPcs;
        dummyClass.flags |= CSF_COMPILED;
        dummyClass.cd.ccd.sourceFile = outerClass.cd.ccd.sourceFile;
        dummyClass.scope = outerClass.classScope;
        dummyClass.classScope = new ClassScope(dummyClass, outerClass.classScope, parser);
        dummyClass.cd.ccd.constantPool = new ConstantPool(parser);
        // On 1.5 and later targets the synthetic mark goes in the access flags; on older targets
        // it is the internal CSF_SYNTHETIC flag.
        if(parser.options.targetJDKVersion >= Options.JDK_1_5_0){
            dummyClass.access |= 0x1000;
        }else{
            dummyClass.flags |= CSF_SYNTHETIC;
        }
        parser.classSymbolList.add(dummyClass);

        outerClass.addInnerClass(dummyClass);

        return dummyClass;
    }

    ClassSymbol getOverriddenClass(){
        ImplementationList implementationList = getImplementationList();
        if(implementationList != null){
            return implementationList.interfaceSymbol;
        }else{
            return this.superClass;
        }
    }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Parser {
    static class ResolutionState {
        RawClassSymbol currentClassSymbol;
        MethodSymbol currentMethodSymbol;
        Statement currentStatement;
        SourceFile sourceFile;
        FieldSymbol currentFieldSymbol;
        PackageScope currentPackageScope;
        SourceFile declarationsFile;
        java.util.BitSet defSet, posSet, useSet, exitDefSet;
        boolean suspendDataFlowChecking;
        int currentResolveTypePos;
        TypeSymbol assignmentContext;
    }
    Options options;
    boolean errorFound;
    java.util.ArrayList sourceFileList;
    int sourceLineCount;
    int classFileCount;
    int errorCount;
    int warningCount;
    RawClassSymbol currentClassSymbol;
    MethodSymbol currentMethodSymbol;
    FieldSymbol currentFieldSymbol;
    Statement currentStatement;
    SourceFile sourceFile;
    PackageScope currentPackageScope;
    StorageScope globalScope;
    java.util.BitSet defSet, posSet, useSet, exitDefSet;
    SwitchLoopList innerSwitchLoop;
    TrySyncList innerTrySync;
    TypeSymbol assignmentContext;
    boolean thisInitialized;
    int estimatedLineCount;
    boolean suspendStaticContextChecking, suspendDataFlowChecking, suspendTypeBoundsChecking, resolvingForCondition;
    int currentResolveTypePos;
    java.util.ArrayList currentClassesBeingResolved;
    int resolutionRound;
    int resolutionFailures;
    ResolutionState stateAtInternalError;
    java.util.ArrayList classSymbolList;
    java.util.Hashtable errorStatements;
    byte[] writeBuffer;
    RawClassSymbol javaLangObjectSymbol;
    RawClassSymbol javaLangStringSymbol;
    RawClassSymbol javaLangClassSymbol;
    RawClassSymbol javaLangThrowableSymbol;
    RawClassSymbol javaLangExceptionSymbol;
    RawClassSymbol javaLangRuntimeExceptionSymbol;
    RawClassSymbol javaLangBooleanSymbol;
    RawClassSymbol javaLangNumberSymbol;
    RawClassSymbol javaLangIterableSymbol;
    RawClassSymbol javaLangCloneableSymbol;
    RawClassSymbol javaIoSerializableSymbol;
    RawClassSymbol javaLangEnumSymbol;
    RawClassSymbol javaLangDeprecatedSymbol;
    RawClassSymbol javaLangOverrideSymbol;
    RawClassSymbol javaLangSuppressWarningsSymbol;
    RawClassSymbol javaLangAnnotationTargetSymbol;
    RawClassSymbol javaLangAnnotationRetentionSymbol;
    ParameterizedClassSymbol javaLangObjectPcs, javaLangStringPcs, javaLangClassPcs;
    // PackageSymbols by dotted name
    java.util.Hashtable packageTable;
    PackageScope unnamedPackageScope;
    // messages given outside any source file
    private SourceFile parserMessages;
    // the file whose import declarations are entered in its package scope
    private SourceFile declarationsFile;

    /**
     * A missing java.lang.Object is reported at once: the compiler stops on errorFound without
     * printing messages.
     */
    Parser(Options o) {
        options = o;
        sourceFileList = new java.util.ArrayList();
        classSymbolList = new java.util.ArrayList();
        currentClassesBeingResolved = new java.util.ArrayList();
        errorStatements = new java.util.Hashtable();
        packageTable = new java.util.Hashtable();
        parserMessages = new SourceFile(null);
        writeBuffer = new byte[8192];
        globalScope = new StorageScope((byte) 0, 64, this);
        unnamedPackageScope = new PackageScope(this, globalScope);
        PackageScope lang = PackageSymbol.getPackageSymbol(this, "java.lang").packageScope;
        PackageScope annotation = PackageSymbol.getPackageSymbol(this, "java.lang.annotation").packageScope;
        javaLangObjectSymbol = libraryClass(lang, "Object");
        javaLangStringSymbol = libraryClass(lang, "String");
        javaLangClassSymbol = libraryClass(lang, "Class");
        javaLangThrowableSymbol = libraryClass(lang, "Throwable");
        javaLangExceptionSymbol = libraryClass(lang, "Exception");
        javaLangRuntimeExceptionSymbol = libraryClass(lang, "RuntimeException");
        javaLangBooleanSymbol = libraryClass(lang, "Boolean");
        javaLangNumberSymbol = libraryClass(lang, "Number");
        javaLangIterableSymbol = libraryClass(lang, "Iterable");
        javaLangCloneableSymbol = libraryClass(lang, "Cloneable");
        javaIoSerializableSymbol = libraryClass(PackageSymbol.getPackageSymbol(this, "java.io").packageScope, "Serializable");
        javaLangEnumSymbol = libraryClass(lang, "Enum");
        javaLangDeprecatedSymbol = libraryClass(lang, "Deprecated");
        javaLangOverrideSymbol = libraryClass(lang, "Override");
        javaLangSuppressWarningsSymbol = libraryClass(lang, "SuppressWarnings");
        javaLangAnnotationTargetSymbol = libraryClass(annotation, "Target");
        javaLangAnnotationRetentionSymbol = libraryClass(annotation, "Retention");
        javaLangDeprecatedSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangOverrideSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangSuppressWarningsSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangAnnotationTargetSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangAnnotationRetentionSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangObjectPcs = ParameterizedClassSymbol.getParameterizedClassSymbol(javaLangObjectSymbol, null, null);
        javaLangStringPcs = ParameterizedClassSymbol.getParameterizedClassSymbol(javaLangStringSymbol, null, null);
        javaLangClassPcs = ParameterizedClassSymbol.getParameterizedClassSymbol(javaLangClassSymbol, null, null);
        ClassFileReader.readClassFile(this, 0, javaLangObjectSymbol, false);
        if (javaLangObjectSymbol.classScope == null) {
            error(Message.errorNotFound, 0, false, javaLangObjectSymbol.errorName());
            printMessages(options.log);
        }
    }

    /**
     * The class of that name in the package, or a placeholder that reports "not found" when used.
     */
    private RawClassSymbol libraryClass(PackageScope packageScope, String name) {
        Identifier identifier = Identifier.getIdentifier(name);
        RawClassSymbol classSymbol = packageScope.lookupClassInScope(identifier);
        if (classSymbol == null)
            packageScope.enterSymbol(classSymbol = new RawClassSymbol(0, identifier, (short) 1, null, null, false, false));
        return classSymbol;
    }

    /**
     * A suppressed error (a follow-on of one already reported) is not printed, but it still counts.
     */
    Error error(Message m, int pos, boolean suppress, String... args) {
        Error error = new Error(null, m, pos, args);
        if (suppress)
            errorFound = true;
        else
            error(error);
        if (currentStatement != null && !errorStatements.containsKey(currentStatement))
            errorStatements.put(currentStatement, error);
        return error;
    }

    void error(Error e) {
        errorFound = true;
        collect(e);
    }

    Warning warning(Symbol s, Message m, int pos, String... args) {
        int number = m.getNumber();
        if (!Warning.isEnabled(number) || Annotation.isSuppressedWarning(this, number))
            return null;
        Warning warning = new Warning(s, m, pos, args);
        collect(warning);
        if (options.warningsAreErrors)
            errorFound = true;
        return warning;
    }

    private void collect(Message message) {
        SourceFile file = sourceFile;
        if (file == null || file.messageList == null) {
            if (parserMessages.messageList == null)
                parserMessages = new SourceFile(null);
            file = parserMessages;
        }
        file.messageList.add(message);
    }

    /**
     * Each file's messages in file order, then those given outside any file; stops at the limits.
     */
    void printMessages(oracle.ojc.interfaces.Log l) {
        for (int i = 0; i < sourceFileList.size(); i++) {
            SourceFile file = (SourceFile) sourceFileList.get(i);
            if (file.messageList != null && !file.printMessages(this, l))
                return;
        }
        if (parserMessages.messageList != null)
            parserMessages.printMessages(this, l);
    }

    /**
     * Where the compiler was, for the internal error report.
     */
    void print(java.io.PrintStream p) {
        ResolutionState state = stateAtInternalError;
        if (state == null) {
            state = new ResolutionState();
            state.currentClassSymbol = currentClassSymbol;
            state.currentMethodSymbol = currentMethodSymbol;
            state.currentStatement = currentStatement;
            state.sourceFile = sourceFile;
        }
        p.println("\tsource file: " + (state.sourceFile == null ? "<none>" : state.sourceFile.getPath()));
        p.println("\tclass: " + (state.currentClassSymbol == null ? "<none>" : new String(state.currentClassSymbol.getInternalName())));
        p.println("\tmethod: " + (state.currentMethodSymbol == null ? "<none>" : state.currentMethodSymbol.identifier.toString()));
        if (state.currentStatement != null)
            p.println("\tstatement: line " + Scanner.positionToLine(state.currentStatement.pos) + ", column "
                      + Scanner.positionToColumn(state.currentStatement.pos));
        p.println("\terrors found: " + errorFound);
    }

    /**
     * Switches to the class (and, for a class being compiled, to its file, package scope and import
     * declarations); the result gives all of it back to restoreResolutionState.
     */
    Object saveResolutionState(RawClassSymbol c) {
        ResolutionState state = new ResolutionState();
        state.currentClassSymbol = currentClassSymbol;
        state.currentMethodSymbol = currentMethodSymbol;
        state.currentFieldSymbol = currentFieldSymbol;
        state.currentStatement = currentStatement;
        state.sourceFile = sourceFile;
        state.currentPackageScope = currentPackageScope;
        state.declarationsFile = declarationsFile;
        state.defSet = defSet;
        state.posSet = posSet;
        state.useSet = useSet;
        state.exitDefSet = exitDefSet;
        state.suspendDataFlowChecking = suspendDataFlowChecking;
        state.currentResolveTypePos = currentResolveTypePos;
        state.assignmentContext = assignmentContext;
        currentClassSymbol = c;
        currentMethodSymbol = null;
        currentFieldSymbol = null;
        currentStatement = null;
        if (c.cd.ccd != null && c.cd.ccd.sourceFile != null) {
            sourceFile = c.cd.ccd.sourceFile;
            currentPackageScope = sourceFile.packageScope;
            enterDeclarations(sourceFile);
        }
        return state;
    }

    void restoreResolutionState(Object o) {
        ResolutionState state = (ResolutionState) o;
        currentClassSymbol = state.currentClassSymbol;
        currentMethodSymbol = state.currentMethodSymbol;
        currentFieldSymbol = state.currentFieldSymbol;
        currentStatement = state.currentStatement;
        sourceFile = state.sourceFile;
        currentPackageScope = state.currentPackageScope;
        enterDeclarations(state.declarationsFile);
        defSet = state.defSet;
        posSet = state.posSet;
        useSet = state.useSet;
        exitDefSet = state.exitDefSet;
        suspendDataFlowChecking = state.suspendDataFlowChecking;
        currentResolveTypePos = state.currentResolveTypePos;
        assignmentContext = state.assignmentContext;
    }

    private void enterDeclarations(SourceFile file) {
        if (file != declarationsFile) {
            if (declarationsFile != null)
                declarationsFile.packageScope.removeDeclarations(declarationsFile.importDeclarations);
            if (file != null)
                file.packageScope.enterDeclarations(file.importDeclarations);
            declarationsFile = file;
        }
    }
    void parse(java.util.ArrayList l) { throw new UnsupportedOperationException("gap"); }
    boolean addSourceFile(oracle.ojc.interfaces.Storage s) { throw new UnsupportedOperationException("gap"); }
    void addAmbiguityCheck(RawClassSymbol a, RawClassSymbol b) { throw new UnsupportedOperationException("gap"); }
    void addReturnStatement(MethodSymbol m, StatementList l) { throw new UnsupportedOperationException("gap"); }
    FieldSymbol lookupSyntheticFieldForLocalInInnerClass(InnerClassSymbol c, MethodVariableSymbol v) { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Parser {
    static class ResolutionState {
        RawClassSymbol currentClassSymbol;
        MethodSymbol currentMethodSymbol;
        Statement currentStatement;
        SourceFile sourceFile;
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
    Parser(Options o) { throw new UnsupportedOperationException("gap"); }
    Error error(Message m, int pos, boolean suppress, String... args) { throw new UnsupportedOperationException("gap"); }
    void error(Error e) { throw new UnsupportedOperationException("gap"); }
    Warning warning(Symbol s, Message m, int pos, String... args) { throw new UnsupportedOperationException("gap"); }
    void parse(java.util.ArrayList l) { throw new UnsupportedOperationException("gap"); }
    void printMessages(oracle.ojc.interfaces.Log l) { throw new UnsupportedOperationException("gap"); }
    void print(java.io.PrintStream p) { throw new UnsupportedOperationException("gap"); }
    Object saveResolutionState(RawClassSymbol c) { throw new UnsupportedOperationException("gap"); }
    void restoreResolutionState(Object o) { throw new UnsupportedOperationException("gap"); }
    boolean addSourceFile(oracle.ojc.interfaces.Storage s) { throw new UnsupportedOperationException("gap"); }
    void addAmbiguityCheck(RawClassSymbol a, RawClassSymbol b) { throw new UnsupportedOperationException("gap"); }
    void addReturnStatement(MethodSymbol m, StatementList l) { throw new UnsupportedOperationException("gap"); }
    FieldSymbol lookupSyntheticFieldForLocalInInnerClass(InnerClassSymbol c, MethodVariableSymbol v) { throw new UnsupportedOperationException("gap"); }
}

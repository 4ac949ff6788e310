/*
 * Drives compilation. It registers source files, parses each one by recursive descent over the
 * scanner's token arrays into class symbols and statement trees, resolves every class in numbered
 * phases, and then generates code and class files. It also holds the state every resolution step
 * shares: current class, method, statement, file and package scope, and the definite-assignment
 * bit sets. saveResolutionState and restoreResolutionState swap that state around each unit of
 * work. When a class is found only on the source path, NewSourceException makes the driver read
 * that file, leave the interrupted work undone and, if needed, read and resolve everything again.
 * Messages are collected per file and printed in file order.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import oracle.ojc.interfaces.*;

class Parser {
    /**
     * A snapshot of the parser fields of the same names. saveResolutionState fills it and
     * restoreResolutionState gives it back, and print reads it from stateAtInternalError.
     */
    static class ResolutionState {
        RawClassSymbol currentClassSymbol;
        MethodSymbol currentMethodSymbol;
        Statement currentStatement;
        SourceFile sourceFile;
        FieldSymbol currentFieldSymbol;
        PackageScope currentPackageScope;
        SourceFile declarationsFile;
        java.util.BitSet defSet, posSet, useSet, exitDefSet;
        boolean suspendDataFlowChecking, thisInitialized;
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
    /**
     * Definite-assignment bit sets, with fields first and then locals at fieldCount plus the slot.
     * defSet marks what is definitely assigned, and useSet marks what was read. posSet marks slots
     * already assigned, so a second assignment of a final can be caught.
     */
    java.util.BitSet defSet, posSet, useSet, exitDefSet;
    SwitchLoopList innerSwitchLoop;
    TrySyncList innerTrySync;
    TypeSymbol assignmentContext;
    boolean thisInitialized;
    int estimatedLineCount;
    boolean suspendStaticContextChecking, suspendDataFlowChecking, suspendTypeBoundsChecking, resolvingForCondition;
    int currentResolveTypePos;
    java.util.ArrayList currentClassesBeingResolved;
    /**
     * The round counter of the supertype resolution loop in resolveUnits, and the failure count of
     * its latest round.
     */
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
    /**
     * Plain uses of Object, String and Class, made once for the many places that need them.
     */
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
        defSet = new java.util.BitSet();
        posSet = new java.util.BitSet();
        useSet = new java.util.BitSet();
        writeBuffer = new byte[8192];
        globalScope = new StorageScope((byte) 0, 64, this);
        unnamedPackageScope = new PackageScope(this, globalScope);
        // getPackageSymbol makes outer packages first, so java is made together with java.lang.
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
        // These five annotation types are flagged on the shared symbols before any source is read.
        javaLangDeprecatedSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangOverrideSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangSuppressWarningsSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangAnnotationTargetSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangAnnotationRetentionSymbol.flags |= RawClassSymbol.CSF_SPECIAL_ANNOTATION;
        javaLangObjectPcs = ParameterizedClassSymbol.getParameterizedClassSymbol(javaLangObjectSymbol, null, null);
        javaLangStringPcs = ParameterizedClassSymbol.getParameterizedClassSymbol(javaLangStringSymbol, null, null);
        javaLangClassPcs = ParameterizedClassSymbol.getParameterizedClassSymbol(javaLangClassSymbol, null, null);
        // Object is read from its class file at once. Its classScope stays null when it could not
        // be found, and that is the test below.
        ClassFileReader.readClassFile(this, 0, javaLangObjectSymbol, false);
        // boxing to Object tests Number's superclass chain (Expression.promoteType)
        ClassFileReader.readClassFile(this, 0, javaLangNumberSymbol, false);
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
        // A placeholder is public (access 1) and is entered in the package scope, so later lookups
        // of the name find the same symbol.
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
        // Only the first error of a statement is kept in errorStatements, keyed by the statement.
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
        // A warning is dropped when its number is disabled, when isSuppressedWarning says it is
        // suppressed here, or when it is a deprecation warning that quietDeprecation silences.
        // With warningsAreErrors, a reported warning also sets errorFound.
        if (!Warning.isEnabled(number) || Annotation.isSuppressedWarning(this, number) || m == Message.warningIsDeprecated && quietDeprecation(s))
            return null;
        Warning warning = new Warning(s, m, pos, args);
        collect(warning);
        if (options.warningsAreErrors)
            errorFound = true;
        return warning;
    }

    /** A use inside deprecated code, or (without -deprecation:self) inside the outermost class of s. */
    private boolean quietDeprecation(Symbol s) {
        // A deprecated enclosing method or field silences the warning, and so does any deprecated
        // class from the current one out to the top level.
        if (currentMethodSymbol != null && currentMethodSymbol.isDeprecated() || currentFieldSymbol != null && currentFieldSymbol.isDeprecated()) {
            return true;
        }
        RawClassSymbol c = currentClassSymbol;
        for (; c != null; c = c.isInnerClass() ? c.getOuterClass() : null) {
            if (c.isDeprecated()) {
                return true;
            }
        }
        // d is the class that declares s: a member's defining class, or the class itself for a
        // class type. Any other kind of symbol gives null, and nothing is silenced below.
        RawClassSymbol d = s instanceof MethodSymbol ? ((MethodSymbol) s).definingClass : s instanceof FieldSymbol ? ((FieldSymbol) s).definingClass
            : s instanceof ClassSymbol ? ((ClassSymbol) s).getClassSymbol() : null;
        // Without selfDeprecation, a use inside the same top-level class as the deprecated symbol
        // is silent.
        return !options.selfDeprecation && d != null && currentClassSymbol != null && d.getTopLevelClass() == currentClassSymbol.getTopLevelClass();
    }

    private void collect(Message message) {
        SourceFile file = sourceFile;
        // Outside a source file, or when the file has no message list, the message goes to
        // parserMessages.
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
            // A file's printMessages returns false once a limit is reached, and that ends all
            // printing, including the messages outside files.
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
        // Without a saved state, the current fields are shown.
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
        state.thisInitialized = thisInitialized;
        // outside a constructor (field initializers, initializers) the object exists
        thisInitialized = true;
        currentClassSymbol = c;
        currentMethodSymbol = null;
        currentFieldSymbol = null;
        currentStatement = null;
        // Only a class compiled from source has a file. For other classes the current file,
        // package scope and imports stay as they are.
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
        // Re-enters the imports of the saved file, after removing those of the file that save
        // entered.
        enterDeclarations(state.declarationsFile);
        defSet = state.defSet;
        posSet = state.posSet;
        useSet = state.useSet;
        exitDefSet = state.exitDefSet;
        suspendDataFlowChecking = state.suspendDataFlowChecking;
        currentResolveTypePos = state.currentResolveTypePos;
        assignmentContext = state.assignmentContext;
        thisInitialized = state.thisInitialized;
    }

    private void enterDeclarations(SourceFile file) {
        // Only one file's imports are in a package scope at a time, so the old file's declarations
        // are removed before the new file's are entered. Passing the current file does nothing,
        // and passing null only removes.
        if (file != declarationsFile) {
            if (declarationsFile != null)
                declarationsFile.packageScope.removeDeclarations(declarationsFile.importDeclarations);
            if (file != null)
                file.packageScope.enterDeclarations(file.importDeclarations);
            declarationsFile = file;
        }
    }

    // ---------------------------------------------------------------- driver

    /** One parsed source file: its imports and top-level classes. */
    private static final class Unit {
        SourceFile file;
        /**
         * Triples of ImportDescriptor, Identifier[] names, and Boolean.TRUE for an on-demand
         * import or null for a single-type import, as importDeclaration adds them.
         */
        ArrayList imports = new ArrayList();
        ArrayList classes = new ArrayList();
        /**
         * The index in classSymbolList of this file's first class, where its phases begin.
         */
        int firstClass;
    }

    private ArrayList units;
    /**
     * Triples of outer class, inner class and the class current when the check was queued, run by
     * resolveAll after all phases.
     */
    private ArrayList ambiguityChecks = new ArrayList();
    /**
     * The position of each method body's closing '}', used by addReturnStatement.
     */
    private Hashtable methodEnds = new Hashtable();
    /** A class was found only on the source path: this pass only looks for further sources. */
    private boolean restartPending;
    /** Classes whose phase a new source cut short. */
    private ArrayList broken = new ArrayList();
    /** Classes in an anonymous class's body whose declarations were resolved with it. */
    private HashSet declaredInAnonymous = new HashSet();

    /**
     * Reads every source and runs the phases. A class found only on the source path leaves the
     * work it interrupted undone: its file joins the pass, which then goes on only to find the
     * sources still missing, and everything is read and resolved again with all of them.
     */
    void parse(ArrayList sources) {
        for (int i = 0; i < sources.size(); i++) {
            addSourceFile((Storage) sources.get(i));
        }
        boolean verbose = options.verbose;
        // Each pass starts afresh in readSources, and the loop ends once a pass finds no new
        // source.
        while (true) {
            readSources();
            if (errorFound) {
                // a file that could not be read as Java is not resolved
                return;
            }
            restartPending = false;
            try {
                resolveAll();
            } catch (RuntimeException e) {
                // a pass after a new source may trip over the work left undone; it is redone
                if (!restartPending && !(e instanceof NewSourceException)) {
                    throw e;
                }
                restartPending = true;
            } finally {
                // newSource turns verbose off for the rest of a restarted pass, and it is restored
                // after each pass.
                options.verbose = verbose;
            }
            if (!restartPending) {
                break;
            }
        }
        // Code is generated only when it is wanted and no error was found, unless
        // generateClassesDespiteErrors is set.
        if (options.noCodeGeneration || errorFound && !options.generateClassesDespiteErrors) {
            return;
        }
        // Pass 0 generates the code of every class's methods, and pass 1 writes the class files,
        // so all code exists before any class file is written.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1 && errorFound && !options.generateClassesDespiteErrors) {
                // methods after an error in code generation were left without code
                return;
            }
            for (int i = 0; i < classSymbolList.size(); i++) {
                RawClassSymbol c = (RawClassSymbol) classSymbolList.get(i);
                // Skipped classes: an anonymous class that has a creation expression but was never
                // resolved, and in pass 1 a class whose constant pool is too large.
                if (c.isAnonymousInnerClass() && ((AnonymousClassSymbol) c).newExpr != null && (c.flags & RawClassSymbol.CSF_RESOLVED) == 0
                    || pass == 1 && c.cd.ccd.constantPool.tooLarge) {
                    continue;
                }
                Object state = saveResolutionState(c);
                try {
                    if (pass == 0) {
                        c.generateCode(this);
                    } else {
                        c.generateClass(this);
                    }
                } catch (ConstantPool.Overflow e) {
                    error(Message.errorTooLarge, c.pos, false, c.errorName());
                } finally {
                    restoreResolutionState(state);
                }
            }
        }
    }

    /** Reads all registered source files afresh into symbols and statement trees. */
    void readSources() {
        // Everything built from the sources is discarded. The registered files remain and are all
        // read again.
        units = new ArrayList();
        classSymbolList = new ArrayList();
        ambiguityChecks.clear();
        methodEnds.clear();
        errorStatements = new Hashtable();
        errorFound = false;
        sourceLineCount = 0;
        // what an interrupted attempt may have left set
        currentClassesBeingResolved.clear();
        suspendStaticContextChecking = suspendDataFlowChecking = suspendTypeBoundsChecking = false;
        readNewSources();
    }

    /** Reads the registered files not read yet in this pass. */
    private void readNewSources() {
        // units grows by one for each parsed file, so starting at units.size() reads exactly the
        // files registered since the last call. Each of them gets a fresh message list, no imports
        // and no static imports.
        for (int i = units.size(); i < sourceFileList.size(); i++) {
            SourceFile sf = (SourceFile) sourceFileList.get(i);
            sf.messageList = new ArrayList();
            sf.importDeclarations = null;
            sf.usil = null;
            parseFile(sf);
        }
    }

    /** Notes a source found during the pass: nothing of the pass is kept. */
    private void newSource() {
        restartPending = true;
        options.verbose = false;
    }

    /** Registers a source file; false when it is already known. It is read by parse. */
    boolean addSourceFile(Storage storage) {
        // Files match by canonical path, and a storage without a canonical path matches only
        // itself. For example, one source given under two relative paths is registered once.
        String path = storage.getCanonicalPath();
        for (int i = 0; i < sourceFileList.size(); i++) {
            SourceFile sf = (SourceFile) sourceFileList.get(i);
            String p = sf.getCanonicalPath();
            if (path == null ? sf.storage == storage : path.equals(p)) {
                return false;
            }
        }
        sourceFileList.add(new SourceFile(storage));
        return true;
    }

    void addAmbiguityCheck(RawClassSymbol outer, RawClassSymbol inner) {
        // Steps over the triples by 3. A pair already queued is not added again and keeps its
        // first current class.
        for (int i = 0; i < ambiguityChecks.size(); i += 3) {
            if (ambiguityChecks.get(i) == outer && ambiguityChecks.get(i + 1) == inner) {
                return;
            }
        }
        ambiguityChecks.add(outer);
        ambiguityChecks.add(inner);
        ambiguityChecks.add(currentClassSymbol);
    }

    /**
     * Ends a body that can complete normally: with the implicit return, or, for a method with a
     * result, with the missing-return error at its closing brace.
     */
    void addReturnStatement(MethodSymbol m, StatementList list) {
        // A body that cannot complete normally needs nothing appended.
        if (!list.canReachNextStatement(false)) {
            return;
        }
        Integer end = (Integer) methodEnds.get(m);
        // With no recorded closing brace, as for a generated body, position 0 is used and the
        // error falls back to the method's position.
        int pos = end == null ? 0 : end.intValue();
        // A result type whose typeKind is not 1 needs an explicit return. Otherwise an implicit
        // return is appended at the brace.
        if (m.resultType.typeKind != 1) {
            error(Message.errorMissingReturn, pos == 0 ? m.pos : pos, m.resultType.isErroneous());
            return;
        }
        ReturnStatement r = new ReturnStatement(list, pos, null);
        list.add(r);
        // a body completed early (an anonymous class's constructor) is resolved with its method
        if (currentMethodSymbol == m) {
            currentStatement = r;
            r.resolveAndCheck(this);
        }
    }

    FieldSymbol lookupSyntheticFieldForLocalInInnerClass(InnerClassSymbol c, MethodVariableSymbol v) {
        for (InnerClassSymbol.HiddenArgumentList h = c.hiddenArgumentList; h != null; h = h.next) {
            if (h.kind == InnerClassSymbol.HiddenArgumentList.HA_FINAL_LOCAL && h.localVar == v) {
                return h.fieldSymbol;
            }
        }
        return null;
    }

    /**
     * Phases 3 to 13 over every class read. The file of a source found meanwhile is read at once:
     * found while imports and supertypes are resolved, its classes join that work; found later,
     * they go through the phases next, and the class whose work it cut short sits them out.
     */
    private void resolveAll() {
        broken.clear();
        // Repeats until every unit, including files read while resolving, has gone through
        // resolveUnits, reading newly registered files after each batch.
        for (int u = 0; u < units.size(); readNewSources()) {
            u = resolveUnits(u);
        }
        // A pass that found a new source is redone from scratch, so the ambiguity checks are left
        // to that pass.
        if (restartPending) {
            return;
        }
        for (int i = 0; i < ambiguityChecks.size(); i += 3) {
            // Each check runs in the class that was current when it was queued.
            Object state = saveResolutionState((RawClassSymbol) ambiguityChecks.get(i + 2));
            try {
                ((RawClassSymbol) ambiguityChecks.get(i)).checkForTypeAmbiguity(this, (RawClassSymbol) ambiguityChecks.get(i + 1));
            } finally {
                restoreResolutionState(state);
            }
        }
    }

    /** The phases for the units from u on; returns the units done. */
    private int resolveUnits(int u) {
        // si is the next unit whose static imports are pending, and from is the batch's first
        // class, where phases 5 to 13 start.
        int si = u, from = ((Unit) units.get(u)).firstClass;
        ArrayList top = new ArrayList();
        // Repeats while files read during static imports add units, so those files also go through
        // imports and supertype resolution before the later phases.
        while (u < units.size()) {
            for (; u < units.size(); u++) {
                Unit unit = (Unit) units.get(u);
                // The file's imports are retried after the file that a NewSourceException
                // announced has been read.
                for (boolean done = false; !done; readNewSources()) {
                    try {
                        resolveImports(unit);
                        done = true;
                    } catch (NewSourceException e) {
                        newSource();
                    }
                }
                top.addAll(unit.classes);
            }
            int last = Integer.MAX_VALUE;
            // Supertypes, interfaces, type parameters and member classes are resolved in rounds,
            // and each call returns its failure count. The rounds stop when everything resolves,
            // when a round does no better than the one before (for example 3 failures, then 3
            // again), or when new files are waiting to be read.
            for (resolutionRound = 0; ; resolutionRound++) {
                int n = 0;
                for (int i = 0; i < top.size(); i++) {
                    RawClassSymbol cls = (RawClassSymbol) top.get(i);
                    Object state = saveResolutionState(cls);
                    try {
                        n += cls.resolveSuperClass(this, true) + cls.resolveInterfaces(this) + cls.resolveTypeParameters(this) + cls.resolveInnerClasses(this);
                    } catch (NewSourceException e) {
                        newSource();
                        n++;
                    } finally {
                        restoreResolutionState(state);
                    }
                }
                resolutionFailures = n;
                if (n == 0 || n >= last || units.size() < sourceFileList.size()) {
                    break;
                }
                last = n;
            }
            readNewSources();
            // With every unit taken in and failures still left, the batch's classes drop their
            // unresolved class symbols before the later phases.
            if (u == units.size() && resolutionFailures > 0) {
                for (int i = 0; i < top.size(); i++) {
                    ((RawClassSymbol) top.get(i)).pruneUnresolvedClassSymbols(this);
                }
            }
            // static imports once the supertypes are known; a new file joins the work above first
            while (si < u && u == units.size()) {
                SourceFile sf = ((Unit) units.get(si++)).file;
                if (sf.usil != null) {
                    sourceFile = sf;
                    currentPackageScope = sf.packageScope;
                    try {
                        sf.resolveStaticImports(this);
                    } catch (NewSourceException e) {
                        newSource();
                        // si is stepped back, so the same file's static imports are retried after
                        // the new source is read.
                        si--;
                    } finally {
                        sourceFile = null;
                        currentPackageScope = null;
                    }
                }
                readNewSources();
            }
        }
        // to fixes the end of the batch. Classes from files read during the phases lie beyond it
        // and are left to the next resolveUnits call.
        int to = classSymbolList.size();
        for (int phase = 5; phase <= 13; phase++) {
            // Phase 9 is followed by repeated findConstantFields over the batch until no class
            // finds more, since one constant can depend on another. phase is then set to 10, so
            // phase 9 does not run twice.
            if (phase == 9) {
                eachClass(9, from, to);
                boolean changed;
                do {
                    changed = false;
                    for (int i = from; i < to; i++) {
                        RawClassSymbol cls = (RawClassSymbol) classSymbolList.get(i);
                        if (!cls.isAnonymousInnerClass() && !broken.contains(cls)) {
                            changed |= cls.findConstantFields(this);
                        }
                    }
                } while (changed);
                phase = 10;
            }
            eachClass(phase, from, to);
        }
        return u;
    }

    /** Runs one phase on every class in turn, anonymous classes only for the body phases once completed. */
    private void eachClass(int phase, int from, int to) {
        for (int i = from; i < to; i++) {
            RawClassSymbol c = (RawClassSymbol) classSymbolList.get(i);
            // Skipped: anonymous classes before phase 12 or while unresolved, classes cut short by
            // a new source, and named classes inside an anonymous body. The named classes run only
            // in phases 12 and 13, and only after their anonymous class has taken them through the
            // earlier phases.
            if (c.isAnonymousInnerClass() && (phase < 12 || (c.flags & RawClassSymbol.CSF_RESOLVED) == 0) || broken.contains(c)
                || !c.isAnonymousInnerClass() && enclosingAnonymousClass(c) != null && (phase < 12 || !declaredInAnonymous.contains(c))) {
                continue;
            }
            Object state = saveResolutionState(c);
            try {
                if (phase == 12 && c.isAnonymousInnerClass()) {
                    // the annotation phases an anonymous class sat out, and the declarations of
                    // the classes in its body, whose supertypes may be its members
                    c.resolveAnnotationTypes(this);
                    c.resolveAnnotations(this);
                    c.resolveInnerClasses(this);
                    ArrayList members = new ArrayList();
                    // Members of c's body come after c in classSymbolList, because they are
                    // declared while its body is parsed.
                    for (int j = i + 1; j < to; j++) {
                        RawClassSymbol m = (RawClassSymbol) classSymbolList.get(j);
                        if (!m.isAnonymousInnerClass() && enclosingAnonymousClass(m) == c) {
                            members.add(m);
                        }
                    }
                    // The skipped phases 5 to 11 run here on those members in order, and phase 9
                    // is followed by one findConstantFields for each member.
                    for (int p = 5; p <= 11; p++) {
                        for (int j = 0; j < members.size(); j++) {
                            phase(p, (RawClassSymbol) members.get(j));
                            if (p == 9) {
                                ((RawClassSymbol) members.get(j)).findConstantFields(this);
                            }
                        }
                    }
                    declaredInAnonymous.addAll(members);
                }
                phase(phase, c);
            } catch (NewSourceException e) {
                newSource();
                // signatures are resolved again once its file is read; other work is left undone
                if (phase > 7) {
                    broken.add(c);
                } else {
                    // Stepping i back redoes the same class once the new file has been read at the
                    // end of this iteration.
                    i--;
                }
            } finally {
                restoreResolutionState(state);
            }
            // A file found while working on this class is read before the next class, so its
            // classes land beyond to in classSymbolList.
            readNewSources();
        }
    }

    /** One phase of one class. */
    private void phase(int phase, RawClassSymbol c) {
        switch (phase) {
        case 5:
            c.detectCyclicInheritance(this);
            c.checkInterfaces(this, c.cd.ccd.tpos);
            c.checkInnerClasses(this);
            break;
        case 6:
            c.resolveAnnotationTypes(this);
            break;
        case 7:
            // bounds first, as for the class's own type parameters (they may name each other)
            for (MethodSymbol m = c.cd.methodList; m != null; m = m.nextInClass) {
                m.resolveTypeParameters(this);
            }
            c.resolveFields(this);
            c.resolveMethods(this);
            break;
        case 8:
            c.detectCyclicElementTypes(this);
            c.buildMethodTable(this);
            // The mask tests for an enum (0x4000) that is neither abstract (0x400) nor final
            // (0x10). Abstract is copied in from the methods of its method table.
            if ((c.access & 0x4410) == 0x4000 && !c.isAnonymousInnerClass()) {
                // an enum whose constants have bodies leaves abstract methods to them
                for (int k = 0; k < c.cd.methodTable.length; k++) {
                    c.access |= c.cd.methodTable[k].access & 0x400;
                }
            }
            break;
        case 9:
            c.resolveFieldInitializers(this);
            break;
        case 10:
            c.assignFieldInitializers(this);
            // Abstract classes are not checked for implementations. For a JDK 1.1 target they get
            // the inherited interface methods added.
            if ((c.access & 0x400) != 0) {
                if (options.targetJDKVersion == Options.JDK_1_1_0) {
                    c.addInheritedInterfaceMethods(this);
                }
            } else if (c.superClass != null && (c.superClass.access & 0x400) != 0 || c.getImplementationList() != null) {
                c.checkImplementationsOfAbstractMethods(this);
            }
            break;
        case 11:
            c.resolveAnnotations(this);
            break;
        case 12:
            c.resolveMethodBodies(this);
            break;
        default:
            c.checkPrivateFieldAndMethodUsage(this);
        }
    }

    /** The nearest anonymous class whose body holds c, or null. */
    private static RawClassSymbol enclosingAnonymousClass(RawClassSymbol c) {
        // Walks out through the outer classes until an anonymous one or the top level, and c is
        // the last class reached.
        while (c.isInnerClass() && !(c = c.getOuterClass()).isAnonymousInnerClass()) {
        }
        return c.isAnonymousInnerClass() ? c : null;
    }

    /** Enters the file's single-type and on-demand imports and java.lang.* as its import declarations. */
    private void resolveImports(Unit u) {
        SourceFile sf = u.file;
        sourceFile = sf;
        currentPackageScope = sf.packageScope;
        ArrayList entered = new ArrayList();
        // recordDeclarations makes the scope note every symbol entered until it is called with
        // null. Those symbols become the file's import declarations and are removed from the scope
        // again, and enterDeclarations puts them back when the file's classes are worked on.
        currentPackageScope.recordDeclarations(entered);
        try {
            // Single-type imports come first (pass 0) and on-demand ones second, so a singly
            // imported name is present when on-demand member imports check for it.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < u.imports.size(); i += 3) {
                    ImportDescriptor d = (ImportDescriptor) u.imports.get(i);
                    Identifier[] names = (Identifier[]) u.imports.get(i + 1);
                    boolean onDemand = u.imports.get(i + 2) != null;
                    if (onDemand != (pass == 1)) {
                        continue;
                    }
                    if (onDemand) {
                        importOnDemand(d, names);
                    } else {
                        TypeSymbol t = qualifiedType(d.pos, names, names.length, sf.packageScope).resolveType(this, d.pos, true, true, false);
                        if (!t.isErroneous()) {
                            // A second import of the same class is only a warning, while an import
                            // of another class with the same simple name is an error.
                            Symbol old = currentPackageScope.lookupImportSymbol(t.identifier, (byte) 32);
                            if (old != null && ((ImportSymbol) old).importedSymbol == ((ClassSymbol) t).getClassSymbol()) {
                                warning(null, Message.warningDuplicateImport, d.pos, t.errorName());
                            } else if (old != null) {
                                error(Message.errorDoubleImport, d.pos, false, t.errorName());
                            } else {
                                ImportSymbol s = new ImportSymbol(d.pos, ((ClassSymbol) t).getClassSymbol(), d);
                                s.flags |= 3;
                                d.importSymbolList.add(s);
                                currentPackageScope.enterSymbol(s);
                            }
                        }
                    }
                }
            }
            // java.lang.* is imported in every file, after the file's own imports, with a
            // descriptor at position 0.
            ImportDescriptor d = new ImportDescriptor(0);
            PackageSymbol.getPackageSymbol(this, "java.lang").packageScope.importPackage(d, 0, false);
        } finally {
            currentPackageScope.recordDeclarations(null);
            Symbol[] all = (Symbol[]) entered.toArray(new Symbol[entered.size()]);
            currentPackageScope.removeDeclarations(all);
            sf.importDeclarations = all;
            sourceFile = null;
            currentPackageScope = null;
        }
    }

    /** import p.q.*: the package's classes, or the member types of class p.q. */
    private void importOnDemand(ImportDescriptor d, Identifier[] names) {
        // Joins the names with dots. When a package of that name exists (declared, or holding
        // classes or sources), its classes are imported. Otherwise the name is taken as a class,
        // and its member types are imported.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? "" : ".").append(names[i]);
        }
        PackageSymbol p = PackageSymbol.getPackageSymbol(this, sb.toString());
        if (p.exists()) {
            p.packageScope.importPackage(d, d.pos, true);
            return;
        }
        TypeSymbol t = qualifiedType(d.pos, names, names.length, currentPackageScope).resolveType(this, d.pos, true, true, false);
        if (t.isErroneous()) {
            return;
        }
        for (TypeSymbolList l = ((ClassSymbol) t).getClassSymbol().cd.innerClassList; l != null; l = l.next) {
            // Anonymous and local classes are never imported, and neither is a member whose simple
            // name is already imported.
            if (!l.typeSymbol.isAnonymousInnerClass() && !l.typeSymbol.isLocalInnerClass() && currentPackageScope.lookupImportSymbol(l.typeSymbol.identifier, (byte) 32) == null) {
                ImportSymbol s = new ImportSymbol(d.pos, l.typeSymbol, d);
                s.flags |= 0xb;
                d.importSymbolList.add(s);
                currentPackageScope.enterSymbol(s);
            }
        }
    }

    /** The class type a.b.C named by the first n of names, looked up from scope. */
    private UnresolvedClassSymbol qualifiedType(int pos, Identifier[] names, int n, Scope scope) {
        // The last name is the class, and the ones before it become its qualifier. For example,
        // {a, b, C} with n of 3 gives C qualified by {a, b}.
        UnresolvedClassSymbol u = new UnresolvedClassSymbol(pos, names[n - 1]);
        u.scope = scope;
        if (n > 1) {
            Identifier[] q = new Identifier[n - 1];
            System.arraycopy(names, 0, q, 0, n - 1);
            u.qualifierList = q;
        }
        return u;
    }

    private UnresolvedClassSymbol qualifiedType(int pos, String name, Scope scope) {
        // Splits on literal dots, so java.lang.Enum gives three identifiers.
        String[] parts = name.split("\\.");
        Identifier[] ids = new Identifier[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Identifier.getIdentifier(parts[i]);
        }
        return qualifiedType(pos, ids, ids.length, scope);
    }

    // ---------------------------------------------------------------- tokens

    /** Thrown after a syntax error has been reported; the nearest recovery point skips ahead. */
    private static final class Syntax extends RuntimeException {
        /**
         * Returning this skips recording a stack trace. The one shared SYNTAX instance is thrown
         * for every syntax error.
         */
        public Throwable fillInStackTrace() {
            return this;
        }
    }

    private static final Syntax SYNTAX = new Syntax();
    /**
     * Indexed by the bit number of a modifier's access bit: 0 public through 11 strictfp, with 9
     * (0x200) naming interface.
     */
    private static final String[] MODIFIER_NAMES = {"public", "private", "protected", "static", "final",
        "synchronized", "volatile", "transient", "native", "interface", "abstract", "strictfp"};

    private Scanner scanner;
    /**
     * The scanner's parallel arrays of token kinds, positions and values. ti is the current token,
     * tcount the token count, and lastErrorIndex the token last reported at.
     */
    private byte[] tk;
    private int[] tp;
    private Object[] tv;
    private int ti, tcount, lastErrorIndex;
    private Unit unit;
    /** Scope at the current point of the source. */
    private Scope scope;
    /** Method whose locals are being declared, or null. */
    private MethodSymbol method;
    /**
     * True where no instance of the enclosing class is available: static members and initializers,
     * explicit constructor calls, and enum constant arguments.
     */
    private boolean staticContext;
    /** Depth of local and anonymous class bodies; names used inside them are kept in captureUses. */
    private int localClassDepth;
    /**
     * Pairs of scope and identifier for each name used inside a local class body, read by
     * findCaptures.
     */
    private ArrayList captureUses = new ArrayList();
    /** Scope and name of each class created in a local class body or extended by a local class. */
    private ArrayList classUses = new ArrayList();
    /**
     * The hidden name and ordinal arguments of the enum constructor being parsed, which
     * addConstructorCall passes on.
     */
    private ArgumentVariableSymbol enumNameArg, enumOrdinalArg;
    private Annotation annotations;
    private boolean deprecatedSeen;

    private byte la(int k) {
        // Indexes past the last token read as T_EOF, so lookahead stays inside the arrays.
        int j = ti + k;
        return j < tcount ? tk[j] : Scanner.T_EOF;
    }

    private byte tokAt(int j) {
        return j < tcount ? tk[j] : Scanner.T_EOF;
    }

    private int pos() {
        return tp[ti];
    }

    private boolean at(byte t) {
        return tk[ti] == t;
    }

    private boolean eat(byte t) {
        if (tk[ti] == t) {
            ti++;
            return true;
        }
        return false;
    }

    /** Consumes t and returns its position, or reports "t expected". */
    private int accept(byte t) {
        if (tk[ti] != t) {
            // A missing ';' is reported at the end of the previous token, where the ';' belongs,
            // instead of at the next token.
            throw syntax(t == Scanner.T_SEMICOLON && ti > 0 ? scanner.endPositions[ti - 1] : tp[ti], Message.errorExpected, tokenName(t));
        }
        return tp[ti++];
    }

    private Identifier ident() {
        if (tk[ti] != Scanner.T_IDENTIFIER) {
            throw syntax(tp[ti], Message.errorExpected, tokenName(Scanner.T_IDENTIFIER));
        }
        return (Identifier) tv[ti++];
    }

    private static String tokenName(byte t) {
        // tokenText is indexed by token kind.
        return t == Scanner.T_IDENTIFIER ? "<identifier>" : "'" + Scanner.tokenText[t] + "'";
    }

    /** Reports a syntax error once per token and returns the exception that unwinds to recovery. */
    private Syntax syntax(int p, Message m, String... args) {
        // Callers write throw syntax(..), so the report and the unwinding happen together.
        report(p, m, args);
        return SYNTAX;
    }

    private void report(int p, Message m, String... args) {
        // At most one error is reported per token index, so recovery that fails again at the same
        // token does not repeat the message.
        if (ti != lastErrorIndex) {
            lastErrorIndex = ti;
            error(m, p, false, args);
        }
    }

    /** Reports a Java 5 construct below -source 1.5. */
    private void sourceLevel(String what) {
        if (options.sourceJDKVersion < Options.JDK_1_5_0) {
            // Prints 1. followed by the tens digit of sourceJDKVersion.
            report(pos(), Message.errorSourceLevel, what, "1." + options.sourceJDKVersion / 10 % 10);
        }
    }

    /**
     * Skips to the end of the broken construct: past a ';' or a balanced block at this level, or
     * up to a '}' that closes an enclosing one. Always moves at least one token.
     */
    private void skip(int start) {
        int depth = 0;
        // When nothing was consumed since start, the first token is taken. A ';' or '}' then ends
        // the skip, and a '{' opens a block to skip. After that, tokens are skipped up to a ';' at
        // depth 0 (consumed), past the '}' that closes the block, or up to an unmatched '}', which
        // is left for the enclosing construct. For example, 'int x = f(;' stops after the ';'.
        if (ti == start && !at(Scanner.T_EOF)) {
            byte t = tk[ti++];
            if (t == Scanner.T_SEMICOLON || t == Scanner.T_RBRACE) {
                return;
            }
            if (t == Scanner.T_LBRACE) {
                depth = 1;
            }
        }
        while (!at(Scanner.T_EOF)) {
            byte t = tk[ti];
            if (t == Scanner.T_LBRACE) {
                depth++;
            } else if (t == Scanner.T_RBRACE) {
                if (depth == 0) {
                    return;
                }
                if (--depth == 0) {
                    ti++;
                    return;
                }
            } else if (t == Scanner.T_SEMICOLON && depth == 0) {
                ti++;
                return;
            }
            ti++;
        }
    }

    // ---------------------------------------------------------------- files and declarations

    private void parseFile(SourceFile sf) {
        // Sets up the scanner over the whole file. The new Unit is added before parsing, so its
        // classes begin at the current end of classSymbolList.
        sourceFile = sf;
        currentClassSymbol = null;
        currentMethodSymbol = null;
        scanner = new Scanner(this, sf);
        tk = scanner.tokens;
        tp = scanner.positions;
        tv = scanner.values;
        tcount = scanner.count;
        ti = 0;
        lastErrorIndex = -1;
        unit = new Unit();
        unit.file = sf;
        unit.firstClass = classSymbolList.size();
        units.add(unit);
        method = null;
        localClassDepth = 0;
        staticContext = false;
        // A syntax error that reaches this point, outside every recovery point, ends the file. The
        // finally drops the token arrays and the parse state.
        try {
            compilationUnit(sf);
        } catch (Syntax e) {
            // reported; nothing more of the file can be read
        } finally {
            scanner = null;
            tk = null;
            tp = null;
            tv = null;
            sourceFile = null;
            currentClassSymbol = null;
            currentPackageScope = null;
            scope = null;
        }
    }

    private void compilationUnit(SourceFile sf) {
        // Without a package declaration, the file is in the unnamed package.
        PackageScope ps = unnamedPackageScope;
        scope = ps;
        int start = ti;
        // Modifiers are read first because annotations may come before 'package'. Without
        // 'package', the position is reset and they are read again as the first class's modifiers.
        short mods = modifiers();
        if (at(Scanner.T_PACKAGE)) {
            if (mods != 0) {
                report(tp[start], Message.errorModifierNotAllowed, modifierName(mods));
            }
            int s = ti++;
            try {
                StringBuffer sb = new StringBuffer();
                do {
                    sb.append(sb.length() == 0 ? "" : ".").append(ident());
                } while (eat(Scanner.T_DOT));
                accept(Scanner.T_SEMICOLON);
                ps = PackageSymbol.getPackageSymbol(this, sb.toString()).packageScope;
                // The package and each of its outer packages are marked declared, so they exist
                // even without class files.
                for (PackageSymbol p = ps.packageSymbol; p != null; p = p.getOuterPackage()) {
                    p.declared = true;
                }
            } catch (Syntax e) {
                skip(s);
            }
            scope = ps;
            if (annotations != null) {
                // read again where the package's names are visible; they go to its package-info
                int after = ti;
                ti = start;
                modifiers();
                ti = after;
                // The package-info class gets access 0x1600 (interface, abstract, synthetic) and
                // Object as its superclass.
                declareClass(tp[start], Identifier.packageInfoIdentifier, (short) 0x1600, annotations, 0, false).superClass = javaLangObjectPcs;
                currentClassSymbol = null;
            }
        } else {
            ti = start;
        }
        sf.packageScope = ps;
        currentPackageScope = ps;
        // All imports must come before the first class, and a broken import is skipped to its ';'.
        while (at(Scanner.T_IMPORT)) {
            int s = ti;
            try {
                importDeclaration(sf);
            } catch (Syntax e) {
                skip(s);
            }
        }
        // Stray ';' between classes are allowed. Anything else that does not start a class is a
        // syntax error and is skipped.
        while (!at(Scanner.T_EOF)) {
            int s = ti;
            try {
                if (eat(Scanner.T_SEMICOLON)) {
                    continue;
                }
                short m = modifiers();
                if (!isClassStart()) {
                    throw syntax(pos(), Message.errorExpected, "class, interface or enum");
                }
                unit.classes.add(typeDeclaration(m, annotations, deprecatedSeen, 0, s));
            } catch (Syntax e) {
                skip(s);
            }
        }
    }

    private void importDeclaration(SourceFile sf) {
        ImportDescriptor d = new ImportDescriptor(tp[ti++]);
        boolean isStatic = false;
        if (at(Scanner.T_STATIC)) {
            sourceLevel("static imports");
            ti++;
            isStatic = true;
        }
        ArrayList names = new ArrayList();
        boolean onDemand = false;
        names.add(ident());
        while (eat(Scanner.T_DOT)) {
            if (eat(Scanner.T_STAR)) {
                onDemand = true;
                break;
            }
            names.add(ident());
        }
        accept(Scanner.T_SEMICOLON);
        Identifier[] ids = (Identifier[]) names.toArray(new Identifier[names.size()]);
        if (isStatic) {
            // A single static import needs at least a type and a member, so 'import static a;' is
            // rejected.
            if (!onDemand && ids.length < 2) {
                throw syntax(d.pos, Message.errorExpected, "'.'");
            }
            // For a single import the last name is the member and the names before it are the
            // type. For an on-demand import, all names name the type.
            UnresolvedStaticImportList s = new UnresolvedStaticImportList(
                qualifiedType(d.pos, ids, onDemand ? ids.length : ids.length - 1, sf.packageScope), onDemand ? null : ids[ids.length - 1], d);
            // Static imports are appended in source order to the file's list, which resolveUnits
            // resolves after the supertypes.
            UnresolvedStaticImportList l = sf.usil;
            if (l == null) {
                sf.usil = s;
            } else {
                while (l.next != null) {
                    l = l.next;
                }
                l.next = s;
            }
        } else {
            unit.imports.add(d);
            unit.imports.add(ids);
            unit.imports.add(onDemand ? Boolean.TRUE : null);
        }
    }

    private boolean isClassStart() {
        byte t = tk[ti];
        // '@' followed by 'interface' starts an annotation type. Any other '@' starts an
        // annotation.
        return t == Scanner.T_CLASS || t == Scanner.T_INTERFACE || t == Scanner.T_ENUM
            || t == Scanner.T_AT && la(1) == Scanner.T_INTERFACE;
    }

    private static String modifierName(int mods) {
        // Names the lowest set bit, so 0x18 (static final) gives static.
        return MODIFIER_NAMES[Integer.numberOfTrailingZeros(mods)];
    }

    /**
     * Reads modifiers and annotations into their access bits; the annotations go to
     * this.annotations and a preceding @deprecated tag to deprecatedSeen.
     */
    private short modifiers() {
        short m = 0;
        annotations = null;
        Annotation last = null;
        deprecatedSeen = false;
        while (true) {
            // A @deprecated tag before any of the modifier tokens counts.
            deprecatedSeen |= scanner.deprecated[ti];
            short bit;
            switch (tk[ti]) {
            case Scanner.T_PUBLIC: bit = 1; break;
            case Scanner.T_PRIVATE: bit = 2; break;
            case Scanner.T_PROTECTED: bit = 4; break;
            case Scanner.T_STATIC: bit = 8; break;
            case Scanner.T_FINAL: bit = 0x10; break;
            case Scanner.T_SYNCHRONIZED: bit = 0x20; break;
            case Scanner.T_VOLATILE: bit = 0x40; break;
            case Scanner.T_TRANSIENT: bit = 0x80; break;
            case Scanner.T_NATIVE: bit = 0x100; break;
            case Scanner.T_ABSTRACT: bit = 0x400; break;
            case Scanner.T_STRICTFP: bit = 0x800; break;
            case Scanner.T_AT:
                // '@interface' ends the modifiers and is left for typeDeclaration.
                if (la(1) == Scanner.T_INTERFACE) {
                    return m;
                }
                Annotation a = annotation();
                if (last == null) {
                    annotations = a;
                } else {
                    last.next = a;
                }
                last = a;
                continue;
            default:
                return m;
            }
            // synchronized followed by '(' is the statement, not a modifier, so it is left unread
            // and unrecorded.
            if (tk[ti] == Scanner.T_SYNCHRONIZED && la(1) == Scanner.T_LPAREN) {
                return m;
            }
            if ((m & bit) != 0) {
                // A repeated modifier is reported but still consumed.
                report(pos(), Message.errorRepeatedModifier, modifierName(bit));
            }
            m |= bit;
            ti++;
        }
    }

    /**
     * Drops the modifiers not in allowed (reporting them) and reports illegal combinations; those
     * with abstract are in abstractConflicts.
     */
    private short checkModifiers(short m, int allowed, int abstractConflicts, int pos) {
        if ((m & ~allowed) != 0) {
            report(pos, Message.errorModifierNotAllowed, modifierName(m & ~allowed));
            m &= allowed;
        }
        // m & 7 holds public, private and protected, and more than one of them is illegal. The
        // second name clears the lowest bit, so 3 (public private) names public and private.
        if (Integer.bitCount(m & 7) > 1) {
            report(pos, Message.errorIllegalModifierCombination, modifierName(m & 7), modifierName(m & 7 & (m & 7) - 1));
        } else if ((m & 0x400) != 0 && (m & abstractConflicts) != 0) {
            report(pos, Message.errorIllegalModifierCombination, "abstract", modifierName(m & abstractConflicts));
        } else if ((m & 0x50) == 0x50) {
            report(pos, Message.errorIllegalModifierCombination, "final", "volatile");
        }
        return m;
    }

    /**
     * Makes the symbol of a class declaration and its scope. where: 0 top level, 1 member, 2 local,
     * 3 anonymous. Top-level classes reuse a symbol the package already holds for that name.
     */
    private RawClassSymbol declareClass(int p, Identifier id, short access, Annotation ann, int where, boolean deprecated) {
        RawClassSymbol outer = currentClassSymbol;
        RawClassSymbol c;
        if (where == 0) {
            // At top level, a class symbol the package already holds that was not declared in this
            // pass is reused and reset. A class already declared in this pass is a duplicate
            // instead.
            Symbol s = scope.lookupSpecificSymbolInScope(id, 32, false);
            if (s instanceof RawClassSymbol && !classSymbolList.contains(s)) {
                c = (RawClassSymbol) s;
                if (c.cd != null && c.cd.ccd != null) {
                    // static initializers an earlier pass left pending go with its class data
                    c.getClassInitializer();
                }
                c.pos = p;
                c.access = access;
                c.annotation = ann;
                c.flags = 0;
                c.symbolFlags = 0;
                c.superClass = null;
                c.setImplementationList(null);
            } else {
                if (s != null) {
                    report(p, Message.errorAlreadyDefined, Message.classString + " " + id);
                }
                c = new RawClassSymbol(p, id, access, null, ann, true, false);
                scope.enterSymbol(c);
            }
        } else if (where == 3) {
            // An anonymous class enters no name and is attached to the enclosing class.
            c = new AnonymousClassSymbol(p, access);
            outer = enclosingClass();
            outer.addInnerClass(c);
        } else {
            c = new InnerClassSymbol(p, id, access, null, ann, true);
            if (where == 1) {
                if (scope.lookupSpecificSymbolInScope(id, 32, false) != null) {
                    report(p, Message.errorAlreadyDefined, Message.classString + " " + id);
                }
                scope.enterSymbol(c);
            } else {
                // A local class is entered in a new local scope, like a local variable, so only
                // the statements after it see it.
                c.flags |= RawClassSymbol.CSF_LOCALCLASS;
                enterLocal(c);
            }
            outer = enclosingClass();
            outer.addInnerClass(c);
        }
        if (where < 3) {
            // A class may not share its name with any class enclosing it. The walk stops at the
            // first scope of kind below 2.
            for (Scope s = scope; s != null && s.kind >= 2; s = s.getOuterScope()) {
                if (s.kind == 2 && ((ClassScope) s).classSymbol.identifier == id) {
                    report(p, Message.errorAlreadyDefined, Message.classString + " " + id);
                    break;
                }
            }
        }
        c.scope = scope;
        c.flags |= RawClassSymbol.CSF_COMPILED;
        c.classScope = new ClassScope(c, scope, this);
        setClassData(c);
        if (deprecated) {
            c.deprecate();
        }
        classSymbolList.add(c);
        currentClassSymbol = c;
        // A member, local or anonymous class gets a synthetic this$n field and a hidden argument
        // for its outer instance, where n comes from findInnerClassDepth. This is skipped when the
        // class is static, is in a static context, or is in an interface.
        if (where > 0 && (access & 8) == 0 && !staticContext && !outer.isInterface()) {
            int depth = c.findInnerClassDepth();
            FieldSymbol f = syntheticField(c, Identifier.getIdentifier("this$" + depth), ParameterizedClassSymbol.getParameterizedClassSymbol(outer, null, null));
            ((InnerClassSymbol) c).addHiddenOuterThisArgument(outer, f);
        }
        return c;
    }

    /** Class data as the RawClassSymbol constructor makes it, for the class being compiled. */
    private void setClassData(RawClassSymbol c) {
        // Access bit 0x2000 (annotation) selects the annotation form of the class data.
        c.cd = (c.access & 0x2000) != 0 ? new RawClassSymbol.AnnotationClassData() : new RawClassSymbol.ClassData();
        c.cd.ccd = new RawClassSymbol.CompiledClassData();
        c.cd.ccd.sourceFile = sourceFile;
        c.cd.ccd.tpos = c.pos;
    }

    private FieldSymbol syntheticField(RawClassSymbol c, Identifier id, TypeSymbol type) {
        // Access 0x1010 makes the field synthetic and final.
        FieldSymbol f = new FieldSymbol(0, c, id, type, 0, (short) 0x1010, null);
        f.flags |= 0xffffa001;
        c.addField(f);
        c.classScope.enterSymbol(f);
        return f;
    }

    /** The class whose body holds the current point (the first class scope outward). */
    private RawClassSymbol enclosingClass() {
        Scope s = scope;
        while (s.kind != 2) {
            s = s.getOuterScope();
        }
        return ((ClassScope) s).classSymbol;
    }

    /** Enters a local variable or class in a new local scope that follows the current one. */
    private void enterLocal(Symbol s) {
        // Looks for the name in every local and method scope out to the class (kind 3 and up). The
        // first clash is reported, and the symbol is entered anyway.
        for (Scope l = scope; l.kind >= 3; l = ((LocalScope) l).outerScope) {
            if (l.lookupSpecificSymbolInScope(s.identifier, s.kind, false) != null) {
                report(s.pos, Message.errorAlreadyDefined, s.identifier.toString());
                break;
            }
        }
        // Each declaration opens a new scope chained to the previous one, so later statements see
        // the declaration and earlier ones do not.
        scope = newLocalScope(scope);
        scope.enterSymbol(s);
    }

    private LocalScope newLocalScope(Scope outer) {
        LocalScope l = new LocalScope();
        l.outerScope = outer;
        l.parser = this;
        return l;
    }

    /**
     * A class, interface, enum or annotation type from its keyword on, after its modifiers.
     * where: 0 top level, 1 member, 2 local. Afterwards the scope is the one that holds a local
     * class.
     */
    private RawClassSymbol typeDeclaration(short mods, Annotation ann, boolean dep, int where, int start) {
        RawClassSymbol outerClass = currentClassSymbol;
        Scope outerScope = scope;
        boolean outerStatic = staticContext;
        short kind = 0;
        if (at(Scanner.T_AT)) {
            sourceLevel("annotations");
            ti++;
            // kind holds the access bits of the declaration's kind: 0x2600 annotation type, 0x600
            // interface, 0x4000 enum, and 0 for a class.
            kind = 0x2600;
        } else if (at(Scanner.T_INTERFACE)) {
            kind = 0x600;
        } else if (at(Scanner.T_ENUM)) {
            sourceLevel("enums");
            kind = 0x4000;
        }
        // Local interfaces, enums and annotation types are not allowed.
        if (where == 2 && kind != 0) {
            report(pos(), Message.errorIllegalStart, "statement");
        }
        // Skips the keyword. A @deprecated tag on the name token also counts.
        ti++;
        dep |= scanner.deprecated[ti];
        int p = pos();
        Identifier id = ident();
        // Allowed modifiers by place: at top level public, final, abstract and strictfp (0xc11);
        // for members also private, protected and static (0xc1f); for local classes final,
        // abstract and strictfp (0xc10). Interfaces drop final, and enums drop final and abstract.
        // Final together with abstract is illegal.
        int allowed = where == 0 ? 0xc11 : where == 1 ? 0xc1f : 0xc10;
        mods = checkModifiers(mods, kind == 0 ? allowed : allowed & (kind == 0x4000 ? ~0x410 : ~0x10), 0x10, tp[start]);
        // Member interfaces, enums and annotation types are implicitly static, and any member type
        // of an interface is also public (9).
        if (where == 1 && (kind != 0 || outerClass.isInterface())) {
            mods |= outerClass.isInterface() ? 9 : 8;
        } else if (where == 2 && staticContext) {
            // no outer instance, as for an anonymous class there
            mods |= 8;
        }
        RawClassSymbol c = declareClass(p, id, (short) (mods | kind), ann, where, dep);
        Scope header = c.scope;
        try {
            // Type parameters get their own scope between the class's scope and the body's, so the
            // body sees them. Enums and annotation types take none.
            if (at(Scanner.T_LT)) {
                if (kind == 0x4000 || kind == 0x2600) {
                    report(pos(), Message.errorExpected, "'{'");
                }
                scope = header = newLocalScope(c.scope);
                c.classScope.outerScope = header;
                RawClassSymbol.GenericClassData g = new RawClassSymbol.GenericClassData(c.cd);
                g.typeParameterList = typeParameters(c);
                c.cd = g;
                c.flags |= RawClassSymbol.CSF_INVOLVES_GENERICS;
            }
            scope = header;
            ImplementationList il = null;
            if (kind == 0) {
                if (at(Scanner.T_EXTENDS)) {
                    ti++;
                    c.cd.ccd.tpos = pos();
                    c.superClass = classType();
                    // A local class's superclass is recorded in classUses, so findCaptures can
                    // pass on the locals that superclass captures.
                    if (where == 2) {
                        classUses.add(c.classScope);
                        classUses.add(c.superClass);
                    }
                } else if (c != javaLangObjectSymbol) {
                    c.superClass = javaLangObjectPcs;
                }
            } else {
                c.superClass = javaLangObjectPcs;
            }
            // An enum extends java.lang.Enum<E>, where E is its own type named from the header
            // scope.
            if (kind == 0x4000) {
                UnresolvedClassSymbol e = qualifiedType(p, "java.lang.Enum", header);
                e.typeVariableList = new TypeVariableList(new TypeVariableSymbol(p, TypeVariableSymbol.TVK_VARIABLE, selfType(c)));
                c.superClass = e;
            }
            if (kind == 0x2600) {
                il = new CompiledImplementationList(qualifiedType(p, "java.lang.annotation.Annotation", header));
            } else if (kind == 0x600 ? eat(Scanner.T_EXTENDS) : eat(Scanner.T_IMPLEMENTS)) {
                // tpos marks where the supertypes begin: at extends if present, otherwise at
                // implements or at an interface's extends.
                if (c.cd.ccd.tpos == c.pos) {
                    c.cd.ccd.tpos = pos();
                }
                ImplementationList last = null;
                do {
                    ImplementationList l = new CompiledImplementationList(classType());
                    if (last == null) {
                        il = l;
                    } else {
                        last.next = l;
                    }
                    last = l;
                } while (eat(Scanner.T_COMMA));
            }
            c.setImplementationList(il);
            scope = c.classScope;
            classBody(c, kind);
        } finally {
            currentClassSymbol = outerClass;
            // A local class leaves the scope that holds it (c.scope) for the statements that
            // follow. Other declarations return to the scope from before the declaration.
            scope = where == 2 ? c.scope : outerScope;
            staticContext = outerStatic;
        }
        return c;
    }

    /** The enum type named from inside its own declaration. */
    private UnresolvedClassSymbol selfType(RawClassSymbol c) {
        UnresolvedClassSymbol u = new UnresolvedClassSymbol(c.pos, c.identifier);
        u.scope = c.scope;
        return u;
    }

    /** Type parameters with their bounds, entered in the current scope. */
    private TypeParameterList typeParameters(Symbol owner) {
        sourceLevel("generics");
        ti++;
        TypeParameterList first = null, last = null;
        do {
            int p = pos();
            Identifier id = ident();
            TypeParameterSymbol t;
            if (eat(Scanner.T_EXTENDS)) {
                int bp = pos();
                ClassSymbol bound = classType();
                ClassSymbolList bounds = null, lastBound = null;
                // Further bounds follow '&'. Without extends, the bound is Object.
                while (eat(Scanner.T_AND)) {
                    int ip = pos();
                    ClassSymbolList l = new ClassSymbolList(classType(), ip);
                    if (lastBound == null) {
                        bounds = l;
                    } else {
                        lastBound.next = l;
                    }
                    lastBound = l;
                }
                t = new TypeParameterSymbol(p, id, bound, bp, bounds);
            } else {
                t = new TypeParameterSymbol(p, id, javaLangObjectPcs, p, null);
            }
            // For a method the owner is null here, and methodDeclaration sets it once the method
            // symbol exists.
            t.definingSymbol = owner;
            if (scope.lookupSpecificSymbolInScope(id, 32, false) != null) {
                report(p, Message.errorAlreadyDefined, id.toString());
            }
            scope.enterSymbol(t);
            TypeParameterList l = new TypeParameterList(t);
            if (last == null) {
                first = l;
            } else {
                last.next = l;
            }
            last = l;
        } while (eat(Scanner.T_COMMA));
        closeAngle();
        return first;
    }

    /**
     * The body of a class; kind is its kind's access bits, -1 for an anonymous class. Adds the
     * default constructor and, for an enum, its generated members.
     */
    private void classBody(RawClassSymbol c, int kind) {
        // The enclosing method, enum arguments and local-class depth are saved and restored in
        // finally, because a class body can occur inside a method body.
        MethodSymbol outerMethod = method;
        ArgumentVariableSymbol outerName = enumNameArg, outerOrdinal = enumOrdinalArg;
        int outerDepth = localClassDepth;
        // Local class bodies raise localClassDepth, which makes name() and creator() record uses
        // for findCaptures.
        if (c.isLocalInnerClass()) {
            localClassDepth++;
        }
        try {
            accept(Scanner.T_LBRACE);
            ArrayList constants = kind == 0x4000 ? enumConstants(c) : null;
            // the members of a local or anonymous class of a static method have this class's instance
            staticContext = false;
            while (!at(Scanner.T_RBRACE) && !at(Scanner.T_EOF)) {
                int s = ti;
                try {
                    member(c, kind);
                } catch (Syntax e) {
                    skip(s);
                }
                // State that a member may have changed is reset after each member, including one
                // skipped after a syntax error.
                scope = c.classScope;
                currentClassSymbol = c;
                method = null;
                staticContext = false;
            }
            // Classes and enums with no constructor entered get a default one. Interfaces,
            // annotation types and anonymous classes (kind -1) do not.
            if ((kind == 0 || kind == 0x4000) && c.classScope.lookupSpecificSymbolInScope(Identifier.initializerIdentifier, 8, false) == null) {
                defaultConstructor(c);
            }
            if (constants != null) {
                finishEnum(c, constants);
            }
            accept(Scanner.T_RBRACE);
        } finally {
            method = outerMethod;
            enumNameArg = outerName;
            enumOrdinalArg = outerOrdinal;
            localClassDepth = outerDepth;
            // Captures are computed when the outermost class finishes, once every use in the
            // nested bodies is known.
            if (outerDepth == 0 && !c.isInnerClass()) {
                findCaptures();
            }
        }
    }

    private void member(RawClassSymbol c, int kind) {
        int start = ti;
        if (eat(Scanner.T_SEMICOLON)) {
            return;
        }
        // '{' or 'static {' starts an initializer block.
        if (at(Scanner.T_LBRACE) || at(Scanner.T_STATIC) && la(1) == Scanner.T_LBRACE) {
            initializerBlock(c);
            return;
        }
        short mods = modifiers();
        Annotation ann = annotations;
        boolean dep = deprecatedSeen;
        if (isClassStart()) {
            typeDeclaration(mods, ann, dep, 1, start);
            return;
        }
        // Each method-like member gets its own scope with the class scope outside it, and its type
        // parameters are entered there first.
        MethodScope ms = new MethodScope();
        ms.outerScope = c.classScope;
        ms.parser = this;
        TypeParameterList tpl = null;
        if (at(Scanner.T_LT)) {
            scope = ms;
            tpl = typeParameters(null);
        }
        dep |= scanner.deprecated[ti];
        int tpos = pos();
        if (at(Scanner.T_IDENTIFIER) && la(1) == Scanner.T_LPAREN) {
            // A name followed by '(' is a constructor. It is allowed only in a class of the same
            // name that is not anonymous (kind -1) and not an interface; otherwise it is reported,
            // and it is still parsed as a constructor.
            if (tv[ti] != c.identifier || kind < 0 || (c.access & 0x200) != 0) {
                report(tpos, Message.errorReturnTypeRequired);
            }
            ti++;
            methodDeclaration(c, mods, ann, dep, tpl, ms, null, tpos, tpos, null, start);
            return;
        }
        TypeSymbol t;
        if (at(Scanner.T_VOID)) {
            ti++;
            t = TypeSymbol.voidSymbol;
        } else {
            t = type();
        }
        int p = pos();
        Identifier id = ident();
        // A '(' after the name, type parameters or a void result make a method. accept reports a
        // missing '('.
        if (at(Scanner.T_LPAREN) || tpl != null || t == TypeSymbol.voidSymbol) {
            accept(Scanner.T_LPAREN);
            methodDeclaration(c, mods, ann, dep, tpl, ms, t, tpos, p, id, start);
            return;
        }
        boolean isInterface = c.isInterface();
        // Interface fields may be public, static and final (0x19) and always get all three. Class
        // fields allow 0xdf: every modifier from public through transient except synchronized.
        mods = checkModifiers(mods, isInterface ? 0x19 : 0xdf, 0, tp[start]);
        if (isInterface) {
            mods |= 0x19;
        }
        while (true) {
            // Each declarator may add its own brackets, so int a, b[] gives int and int[].
            TypeSymbol ft = dims(t);
            FieldSymbol f = new FieldSymbol(p, c, id, ft, tpos, mods, ann);
            if (c.classScope.lookupSpecificSymbolInScope(id, 2, false) != null) {
                report(p, Message.errorAlreadyDefined, id.toString());
            }
            c.addField(f);
            c.classScope.enterSymbol(f);
            if (dep) {
                f.deprecate();
            }
            if (eat(Scanner.T_ASSIGN)) {
                // The initializer of a static field is parsed in a static context.
                staticContext = (mods & 8) != 0;
                f.initializer = variableInitializer(ft);
                f.flags |= 0xffff8000; // definitely initialized
                staticContext = false;
                // Static initializers go to the class initializer, and instance ones go to the
                // dynamic initializer in declaration order.
                if ((mods & 8) != 0) {
                    c.storeNonConstStaticInitializer(f);
                } else {
                    c.getDynamicInitializer().addFieldInitializer(f, p);
                }
            } else if (isInterface) {
                report(pos(), Message.errorExpected, "'='");
            }
            if (!eat(Scanner.T_COMMA)) {
                break;
            }
            p = pos();
            id = ident();
        }
        accept(Scanner.T_SEMICOLON);
    }

    /** { ... } or static { ... } in a class body, appended to the (class) initializer method. */
    private void initializerBlock(RawClassSymbol c) {
        boolean isStatic = eat(Scanner.T_STATIC);
        int p = pos();
        if (c.isInterface()) {
            report(p, Message.errorIllegalStart, "member");
        }
        MethodSymbol m = isStatic ? c.getClassInitializer() : c.getDynamicInitializer();
        // All blocks of one kind share one method and one MethodScope, kept in initializerScopes,
        // so they are parsed as parts of the same method.
        MethodScope ms = (MethodScope) initializerScopes.get(m);
        if (ms == null) {
            ms = new MethodScope();
            ms.outerScope = c.classScope;
            ms.methodSymbol = m;
            ms.parser = this;
            initializerScopes.put(m, ms);
        }
        scope = ms;
        method = m;
        staticContext = isStatic;
        StatementList list = m.cmd.statementList;
        list.add(new BlockStatement(list, p, block()));
    }

    private Hashtable initializerScopes = new Hashtable();

    /**
     * A method, constructor (result null) or annotation element after its name; the '(' is
     * consumed already for methods.
     */
    private void methodDeclaration(RawClassSymbol c, short mods, Annotation ann, boolean dep, TypeParameterList tpl,
                                   MethodScope ms, TypeSymbol result, int tpos, int p, Identifier id, int start) {
        boolean ctor = result == null;
        boolean isInterface = c.isInterface();
        if (ctor) {
            // Constructors may be public, private or protected. An enum constructor may only be
            // private, and always becomes private.
            mods = checkModifiers(mods, c.isEnum() ? 2 : 7, 0, tp[start]);
            if (c.isEnum()) {
                mods = 2;
            }
        } else if (isInterface) {
            // Interface methods must be public abstract (0x401), and those bits are added when
            // missing.
            mods = (short) (checkModifiers(mods, 0x401, 0, tp[start]) | 0x401);
        } else {
            // Class methods allow 0xd3f, and abstract may not be combined with private, static,
            // final, synchronized, native or strictfp (0x93a).
            mods = checkModifiers(mods, 0xd3f, 0x93a, tp[start]);
        }
        // With strictfpmethods, every method that is neither abstract nor native (0x500) becomes
        // strictfp.
        if (options.strictfpmethods && (mods & 0x500) == 0) {
            mods |= 0x800;
        }
        MethodSymbol m = new MethodSymbol(p, c, ctor ? Identifier.initializerIdentifier : id, ctor ? TypeSymbol.voidSymbol : result, tpos, mods, ann, true);
        ms.methodSymbol = m;
        m.typeParameterList = tpl;
        for (TypeParameterList l = tpl; l != null; l = l.next) {
            l.typeParameter.definingSymbol = m;
            l.typeParameter.methodTypeParameter = true;
        }
        if (dep) {
            m.deprecate();
        }
        scope = ms;
        method = m;
        staticContext = (mods & 8) != 0;
        // An instance method keeps slot 0 for this: localVariables gets a null entry, and the
        // counts start at 1.
        if (!staticContext) {
            m.cmd.localVariables.add(null);
            m.localVarCount = m.actualArgCount = 1;
        }
        if (ctor) {
            accept(Scanner.T_LPAREN);
            // An enum constructor starts with the constant's name and ordinal as hidden arguments,
            // before the declared ones.
            if (c.isEnum()) {
                enumNameArg = m.addArgument(javaLangStringPcs);
                enumOrdinalArg = m.addArgument(TypeSymbol.intSymbol);
            }
        }
        if (!at(Scanner.T_RPAREN)) {
            do {
                int s = ti;
                short pm = checkModifiers(modifiers(), 0x10, 0, tp[s]);
                Annotation pa = annotations;
                int ptpos = pos();
                TypeSymbol pt = type();
                boolean varargs = false;
                if (at(Scanner.T_ELLIPSIS)) {
                    sourceLevel("variable-arity methods");
                    ti++;
                    // T... becomes the array type T[] and sets the varargs bit (0x80).
                    pt = ArraySymbol.getArrayType(pt, 1);
                    m.access |= 0x80;
                    varargs = true;
                }
                int pp = pos();
                Identifier pid = ident();
                pt = dims(pt);
                ArgumentVariableSymbol a = new ArgumentVariableSymbol(pp, m, pid, pt, ptpos, pm, pa, m.localVarCount);
                if (scope.lookupSpecificSymbolInScope(pid, 2, false) != null) {
                    report(pp, Message.errorAlreadyDefined, pid.toString());
                }
                scope.enterSymbol(a);
                m.cmd.localVariables.add(a);
                m.localVarCount++;
                m.actualArgCount++;
                // Types with a typeClass bit of 0x28 take two slots. A null entry fills the
                // second, so the next argument's slot is two higher.
                if ((pt.typeClass & 0x28) != 0) {
                    m.cmd.localVariables.add(null);
                    m.localVarCount++;
                    m.actualArgCount++;
                }
                m.argCount++;
                ArgumentVariableList al = new ArgumentVariableList(a);
                if (m.argumentList == null) {
                    m.argumentList = al;
                } else {
                    ArgumentVariableList l = m.argumentList;
                    while (l.next != null) {
                        l = l.next;
                    }
                    l.next = al;
                }
                // A variable-arity parameter must be the last one.
                if (varargs && !at(Scanner.T_RPAREN)) {
                    throw syntax(pos(), Message.errorExpected, "')'");
                }
            } while (eat(Scanner.T_COMMA));
        }
        accept(Scanner.T_RPAREN);
        if (!ctor) {
            // Brackets after the parameter list add to the result type, so int f()[] returns
            // int[].
            m.resultType = dims(m.resultType);
        }
        if (eat(Scanner.T_THROWS)) {
            MethodSymbol.ThrowsList last = null;
            do {
                int exceptionPos = pos();
                MethodSymbol.ThrowsList t = new MethodSymbol.CompiledThrowsList(classType(), exceptionPos);
                if (last == null) {
                    m.throwsList = t;
                } else {
                    last.next = t;
                }
                last = t;
            } while (eat(Scanner.T_COMMA));
        }
        c.classScope.enterSymbol(m);
        appendMethod(c, m);
        // An annotation element's default value is kept as an extra Annotation, appended to the
        // element's annotations and flagged MSF_DEFAULTVALUE.
        if (c.isAnnotation() && at(Scanner.T_DEFAULT)) {
            int dp = tp[ti++];
            Annotation d = new Annotation(c, dp, true);
            scope = c.classScope;
            elementValue(d, m.identifier, dp);
            m.flags |= MethodSymbol.MSF_DEFAULTVALUE;
            if (ann == null) {
                m.annotation = d;
            } else {
                while (ann.next != null) {
                    ann = ann.next;
                }
                ann.next = d;
            }
        }
        if (at(Scanner.T_LBRACE)) {
            // Abstract or native methods (0x500) and interface methods may not have a body.
            if ((mods & 0x500) != 0 || isInterface) {
                report(pos(), Message.errorMethodBodyNotAllowed);
            }
            StatementList list = new StatementList();
            m.cmd.statementList = list;
            ti++;
            // enterLocal searches out through the method scope, so locals are also checked against
            // the parameter names.
            scope = newLocalScope(ms);
            if (ctor) {
                constructorCall(c, m, list);
            }
            blockStatements(list);
            // The closing brace's position is recorded for addReturnStatement.
            methodEnds.put(m, new Integer(pos()));
            accept(Scanner.T_RBRACE);
        } else {
            accept(Scanner.T_SEMICOLON);
            if ((mods & 0x500) == 0 && !isInterface) {
                report(p, Message.errorMissingMethodBody);
            }
        }
    }

    /** Adds m at the end of the class's method list. */
    private static void appendMethod(RawClassSymbol c, MethodSymbol m) {
        // Methods are kept in declaration order.
        if (c.cd.methodList == null) {
            c.cd.methodList = m;
        } else {
            MethodSymbol l = c.cd.methodList;
            while (l.nextInClass != null) {
                l = l.nextInClass;
            }
            l.nextInClass = m;
        }
    }

    /**
     * The explicit this(...) / super(...) / outer.super(...) that starts a constructor body, or the
     * implicit super() when there is none.
     */
    private void constructorCall(RawClassSymbol c, MethodSymbol m, StatementList list) {
        int p = pos();
        int save = ti;
        // Type arguments may come before this(..) or super(..). save lets the tokens be read again
        // as ordinary statements when no such call follows.
        TypeVariableList targs = at(Scanner.T_LT) ? typeArguments() : null;
        Expression target;
        byte flag = InvokeExpression.IEF_SUPER_CONSTR_CALL;
        if (at(Scanner.T_THIS) && la(1) == Scanner.T_LPAREN) {
            ti++;
            target = new ThisExpression(p, c);
            flag = InvokeExpression.IEF_THIS_CONSTR_CALL;
            m.flags |= MethodSymbol.MSF_CONSTRUCTOR_CALL_THIS;
        } else if (at(Scanner.T_SUPER) && la(1) == Scanner.T_LPAREN) {
            ti++;
            target = new SuperExpression(p, c, null);
        } else if (targs == null && qualifiedSuperCallFollows()) {
            staticContext = true;
            Expression outer = postfix(primary());
            accept(Scanner.T_DOT);
            targs = at(Scanner.T_LT) ? typeArguments() : null;
            accept(Scanner.T_SUPER);
            target = new SuperExpression(p, c, outer);
        } else {
            ti = save;
            implicitSuperCall(c, m);
            return;
        }
        // no instance exists yet: classes declared in the call have no outer instance
        staticContext = true;
        ExpressionList args = arguments();
        staticContext = false;
        accept(Scanner.T_SEMICOLON);
        // An enum constructor may only call this(..), so an explicit super(..) is reported.
        if (c.isEnum() && flag == InvokeExpression.IEF_SUPER_CONSTR_CALL) {
            report(p, Message.errorIllegalStart, "statement");
        }
        addConstructorCall(c, list, p, target, flag, targs, args);
    }

    /** super() with the enum's name and ordinal arguments where needed; none in java.lang.Object. */
    private void implicitSuperCall(RawClassSymbol c, MethodSymbol m) {
        if (c != javaLangObjectSymbol) {
            addConstructorCall(c, m.cmd.statementList, m.pos, new SuperExpression(m.pos, c, null), InvokeExpression.IEF_SUPER_CONSTR_CALL, null, null);
        }
    }

    private void addConstructorCall(RawClassSymbol c, StatementList list, int p, Expression target, byte flag, TypeVariableList targs, ExpressionList args) {
        // In an enum the hidden name and ordinal arguments come first. A this(..) call keeps its
        // own arguments after them, while super(..) passes only the name and ordinal.
        if (c.isEnum()) {
            ExpressionList a = new ExpressionList(new MethodVariableExpression(p, enumNameArg));
            a.next = new ExpressionList(new MethodVariableExpression(p, enumOrdinalArg));
            a.next.next = flag == InvokeExpression.IEF_THIS_CONSTR_CALL ? args : null;
            args = a;
        }
        InvokeExpression call = new InvokeExpression(p, new UnresolvedSymbol(p, c.classScope, Identifier.initializerIdentifier), targs, target, args);
        call.flags |= flag;
        list.add(new ExpressionStatement(list, p, call));
    }

    /** True when '. super (' comes before the end of the statement, outside brackets. */
    private boolean qualifiedSuperCallFollows() {
        // Scans forward and tracks parentheses and brackets. For example, 'outer().super(x);'
        // finds '.super(' at depth 0 and gives true, while 'f();' reaches ';' first and gives
        // false.
        int depth = 0;
        for (int j = ti; j < tcount; j++) {
            byte t = tk[j];
            if (t == Scanner.T_LPAREN || t == Scanner.T_LBRACKET) {
                depth++;
            } else if (t == Scanner.T_RPAREN || t == Scanner.T_RBRACKET) {
                depth--;
            } else if (depth == 0 && (t == Scanner.T_SEMICOLON || t == Scanner.T_LBRACE || t == Scanner.T_RBRACE)) {
                return false;
            } else if (depth == 0 && t == Scanner.T_DOT && tokAt(j + 1) == Scanner.T_SUPER && tokAt(j + 2) == Scanner.T_LPAREN) {
                return true;
            }
        }
        return false;
    }

    /** The constructor of a class that declares none: the class's access, calling super(). */
    private void defaultConstructor(RawClassSymbol c) {
        // The default constructor is private in an enum; otherwise it takes the class's public,
        // private and protected bits.
        MethodSymbol m = new MethodSymbol(c.pos, c, Identifier.initializerIdentifier, TypeSymbol.voidSymbol, 0,
                                          (short) (c.isEnum() ? 2 : c.access & 7), null, true);
        m.flags |= MethodSymbol.MSF_DEFAULT_CONSTRUCTOR;
        m.cmd.localVariables.add(null);
        m.localVarCount = m.actualArgCount = 1;
        if (c.isEnum()) {
            enumNameArg = m.addArgument(javaLangStringPcs);
            enumOrdinalArg = m.addArgument(TypeSymbol.intSymbol);
        }
        m.cmd.statementList = new StatementList();
        implicitSuperCall(c, m);
        c.classScope.enterSymbol(m);
        appendMethod(c, m);
    }

    /**
     * The constants of an enum, with $VALUES, values() and valueOf(String). The anonymous classes
     * of constant bodies are returned with their creation argument counts for finishEnum.
     */
    private ArrayList enumConstants(RawClassSymbol c) {
        ArrayList bodies = new ArrayList();
        ExpressionList values = null, lastValue = null;
        int ordinal = 0;
        // Constants go on while an identifier or an annotation starts the next one. Each constant
        // is a public static final enum field (0x4019) typed by the enum itself.
        while (at(Scanner.T_IDENTIFIER) || at(Scanner.T_AT)) {
            int s = ti;
            short mods = modifiers();
            if (mods != 0) {
                report(tp[s], Message.errorModifierNotAllowed, modifierName(mods));
            }
            Annotation ann = annotations;
            boolean dep = deprecatedSeen | scanner.deprecated[ti];
            int p = pos();
            Identifier id = ident();
            // Constant arguments are parsed in a static context.
            staticContext = true;
            ExpressionList args = at(Scanner.T_LPAREN) ? arguments() : null;
            FieldSymbol f = new FieldSymbol(p, c, id, selfType(c), p, (short) 0x4019, ann);
            if (c.classScope.lookupSpecificSymbolInScope(id, 2, false) != null) {
                report(p, Message.errorAlreadyDefined, id.toString());
            }
            c.addField(f);
            c.classScope.enterSymbol(f);
            if (dep) {
                f.deprecate();
            }
            // The constructor gets the name string and the ordinal counted from 0, then the
            // written arguments. For example, B(5) as the second constant gives ("B", 1, 5).
            ExpressionList all = new ExpressionList(new StringConstantExpression(p, id.toString()));
            all.next = new ExpressionList(new IntConstantExpression(p, TypeSymbol.intSymbol, ordinal++));
            all.next.next = args;
            NewExpression n;
            if (at(Scanner.T_LBRACE)) {
                // A constant with a body is an anonymous subclass of the enum, with access 0x4018
                // (enum, static, final). Its argument count is recorded for finishEnum.
                AnonymousClassSymbol a = (AnonymousClassSymbol) declareClass(p, null, (short) 0x4018, null, 3, false);
                a.superClass = ParameterizedClassSymbol.getParameterizedClassSymbol(c, null, null);
                try {
                    scope = a.classScope;
                    classBody(a, -1);
                } finally {
                    scope = c.classScope;
                    currentClassSymbol = c;
                }
                n = new NewExpression(p, a, null, null);
                a.newExpr = n;
                bodies.add(a);
                int count = 0;
                for (ExpressionList l = args; l != null; l = l.next) {
                    count++;
                }
                bodies.add(new Integer(count));
            } else {
                n = new NewExpression(p, selfType(c), null, null);
            }
            InvokeExpression init = new InvokeExpression(p, new UnresolvedSymbol(p, c.classScope, Identifier.initializerIdentifier), null, n, all);
            if (n.newType instanceof AnonymousClassSymbol) {
                ((AnonymousClassSymbol) n.newType).invokeExpr = init;
            }
            f.initializer = init;
            f.flags |= 0xffff8000;
            // Constants are stored in order as non-constant static initializers, ahead of $VALUES,
            // which is stored after them.
            c.storeNonConstStaticInitializer(f);
            UnresolvedSymbol u = new UnresolvedSymbol(p, c.classScope, id);
            // Each constant is referred to by name in the $VALUES initializer.
            ExpressionList v = new ExpressionList(new FieldExpression(p, u, null));
            if (lastValue == null) {
                values = v;
            } else {
                lastValue.next = v;
            }
            lastValue = v;
            staticContext = false;
            if (!eat(Scanner.T_COMMA)) {
                break;
            }
        }
        if (!at(Scanner.T_RBRACE)) {
            accept(Scanner.T_SEMICOLON);
        }
        // $VALUES is a private static final synthetic (0x101a) array whose length is the constant
        // count, filled with the constants in order.
        int p = c.pos;
        TypeSymbol array = ArraySymbol.getArrayType(selfType(c), 1);
        FieldSymbol all = new FieldSymbol(p, c, Identifier.getIdentifier("$VALUES"), array, p, (short) 0x101a, null);
        all.flags |= 0x2001;
        c.addField(all);
        c.classScope.enterSymbol(all);
        all.initializer = new ArrayInitializerExpression(new NewExpression(p, array, null,
            new ExpressionList(new IntConstantExpression(p, TypeSymbol.intSymbol, ordinal))), values, p);
        c.storeNonConstStaticInitializer(all);
        // values() and valueOf(String) are public static (9) and flagged MSF_GENERATED.
        generatedMethod(c, Identifier.valuesIdentifier, array);
        generatedMethod(c, Identifier.valueOfIdentifier, selfType(c)).addArgument(javaLangStringPcs);
        return bodies;
    }

    private MethodSymbol generatedMethod(RawClassSymbol c, Identifier id, TypeSymbol result) {
        MethodSymbol m = new MethodSymbol(c.pos, c, id, result, c.pos, (short) 9, null, true);
        m.flags |= MethodSymbol.MSF_GENERATED;
        c.classScope.enterSymbol(m);
        appendMethod(c, m);
        return m;
    }

    /**
     * Gives each constant body class a constructor (name, ordinal, then the parameters of the enum
     * constructor taking as many arguments) that passes everything to super; the enum is final
     * without constant bodies and abstract when it declares abstract methods.
     */
    private void finishEnum(RawClassSymbol c, ArrayList bodies) {
        // bodies holds pairs of anonymous class and argument count.
        for (int i = 0; i < bodies.size(); i += 2) {
            AnonymousClassSymbol a = (AnonymousClassSymbol) bodies.get(i);
            int count = ((Integer) bodies.get(i + 1)).intValue();
            MethodSymbol ec = null;
            // The enum constructor with count + 2 arguments (including name and ordinal) supplies
            // the parameter types, and the first one in declaration order is used. Without such a
            // constructor, the extra parameters are typed Object.
            for (MethodSymbol m = c.cd.methodList; m != null; m = m.nextInClass) {
                if (m.isConstructor() && m.argCount == count + 2) {
                    ec = m;
                    break;
                }
            }
            MethodSymbol k = new MethodSymbol(a.pos, a, Identifier.initializerIdentifier, TypeSymbol.voidSymbol, 0, (short) 0, null, true);
            k.cmd.localVariables.add(null);
            k.localVarCount = k.actualArgCount = 1;
            ExpressionList args = new ExpressionList(new MethodVariableExpression(a.pos, k.addArgument(javaLangStringPcs))), last = args;
            last = last.next = new ExpressionList(new MethodVariableExpression(a.pos, k.addArgument(TypeSymbol.intSymbol)));
            // next.next skips the name and ordinal arguments.
            ArgumentVariableList l = ec == null ? null : ec.argumentList.next.next;
            for (int j = 0; j < count; j++) {
                TypeSymbol t = l == null ? javaLangObjectPcs : l.argSymbol.type;
                last = last.next = new ExpressionList(new MethodVariableExpression(a.pos, k.addArgument(t)));
                l = l == null ? null : l.next;
            }
            k.cmd.statementList = new StatementList();
            InvokeExpression call = new InvokeExpression(a.pos, new UnresolvedSymbol(a.pos, a.classScope, Identifier.initializerIdentifier), null, new SuperExpression(a.pos, a, null), args);
            call.flags |= InvokeExpression.IEF_SUPER_CONSTR_CALL;
            k.cmd.statementList.add(new ExpressionStatement(k.cmd.statementList, a.pos, call));
            a.classScope.enterSymbol(k);
            appendMethod(a, k);
            a.constructorSymbol = k;
        }
        // An enum with no constant bodies is final (0x10), and any abstract method makes it
        // abstract.
        if (bodies.isEmpty()) {
            c.access |= 0x10;
        }
        for (MethodSymbol m = c.cd.methodList; m != null; m = m.nextInClass) {
            if ((m.access & 0x400) != 0) {
                c.access |= 0x400;
            }
        }
    }

    // ---------------------------------------------------------------- statements

    /** Statements up to the closing '}' (not consumed); each broken statement is skipped. */
    private void blockStatements(StatementList list) {
        // After a syntax error the scope is reset to the one from before the statement, which
        // drops any half-entered locals, and the statement is skipped.
        while (!at(Scanner.T_RBRACE) && !at(Scanner.T_EOF)) {
            int s = ti;
            Scope held = scope;
            try {
                statement(list);
            } catch (Syntax e) {
                scope = held;
                skip(s);
            }
        }
    }

    /** A block '{ ... }' with its own scope; with -g:vars it ends in an end-of-scope statement. */
    private StatementList block() {
        StatementList list = new StatementList();
        accept(Scanner.T_LBRACE);
        Scope outer = scope;
        LocalScope inner = newLocalScope(outer);
        scope = inner;
        try {
            blockStatements(list);
            // With localVariables (-g:vars), a block that declared locals (its scope moved on)
            // ends in a statement that closes them at the '}'.
            if (options.localVariables && scope != inner) {
                endOfScope(list, outer, pos());
            }
            accept(Scanner.T_RBRACE);
        } finally {
            scope = outer;
        }
        return list;
    }

    /** Ends the locals not visible from outer, the scope before the block, at the current '}'. */
    private void endOfScope(StatementList list, Scope outer, int p) {
        EndOfScopeStatement e = new EndOfScopeStatement(list, p);
        e.scope = outer;
        list.add(e);
    }

    /** The body of a compound statement: a block's own list, or a list of the one statement. */
    private StatementList body() {
        if (at(Scanner.T_LBRACE)) {
            return block();
        }
        StatementList list = new StatementList();
        Scope outer = scope;
        // A single-statement body may declare a local, and its scope ends with the body.
        try {
            statement(list);
        } finally {
            scope = outer;
        }
        return list;
    }

    private Expression parenExpression() {
        accept(Scanner.T_LPAREN);
        Expression e = expression();
        accept(Scanner.T_RPAREN);
        return e;
    }

    /** One statement, added to list; a declaration leaves the scope that holds what it declares. */
    private void statement(StatementList list) {
        int p = pos();
        switch (tk[ti]) {
        case Scanner.T_LBRACE:
            list.add(new BlockStatement(list, p, block()));
            return;
        case Scanner.T_SEMICOLON:
            ti++;
            list.add(new EmptyStatement(list, p));
            return;
        case Scanner.T_IF: {
            ti++;
            Expression c = parenExpression();
            StatementList then = body();
            StatementList other = eat(Scanner.T_ELSE) ? body() : null;
            list.add(new IfStatement(list, p, c, then, other));
            return;
        }
        case Scanner.T_WHILE: {
            ti++;
            Expression c = parenExpression();
            StatementList b = body();
            // The while statement also records the position of its last token.
            list.add(new WhileStatement(list, p, tp[ti - 1], c, b));
            return;
        }
        case Scanner.T_DO: {
            ti++;
            StatementList b = body();
            accept(Scanner.T_WHILE);
            Expression c = parenExpression();
            // The ';' after a do-while gives its end position.
            int end = accept(Scanner.T_SEMICOLON);
            list.add(new DoStatement(list, p, end, c, b));
            return;
        }
        case Scanner.T_FOR:
            forStatement(list, p);
            return;
        case Scanner.T_SWITCH: {
            ti++;
            SwitchStatement s = new SwitchStatement(list, p);
            s.switchExpr = parenExpression();
            StatementList b = block();
            // The switch body's list points to the switch as its parent.
            b.parent = s;
            s.bodyStatements = b;
            list.add(s);
            return;
        }
        case Scanner.T_CASE: {
            ti++;
            Expression e = expression();
            accept(Scanner.T_COLON);
            list.add(new CaseStatement(list, p, e));
            return;
        }
        case Scanner.T_DEFAULT: {
            ti++;
            accept(Scanner.T_COLON);
            CaseStatement s = new CaseStatement(list, p, null);
            s.kind = 6;
            list.add(s);
            return;
        }
        case Scanner.T_BREAK:
        case Scanner.T_CONTINUE: {
            boolean isBreak = tk[ti++] == Scanner.T_BREAK;
            Identifier label = at(Scanner.T_IDENTIFIER) ? ident() : null;
            accept(Scanner.T_SEMICOLON);
            list.add(isBreak ? (Statement) new BreakStatement(list, p, label) : new ContinueStatement(list, p, label));
            return;
        }
        case Scanner.T_RETURN: {
            ti++;
            Expression e = at(Scanner.T_SEMICOLON) ? null : expression();
            accept(Scanner.T_SEMICOLON);
            list.add(new ReturnStatement(list, p, e));
            return;
        }
        case Scanner.T_THROW: {
            ti++;
            Expression e = expression();
            accept(Scanner.T_SEMICOLON);
            list.add(new ThrowStatement(list, p, e));
            return;
        }
        case Scanner.T_TRY:
            tryStatement(list, p);
            return;
        case Scanner.T_SYNCHRONIZED: {
            ti++;
            Expression e = parenExpression();
            list.add(new SynchronizedStatement(list, p, e, block()));
            return;
        }
        case Scanner.T_ASSERT: {
            ti++;
            Expression c = expression();
            Expression d = eat(Scanner.T_COLON) ? expression() : null;
            accept(Scanner.T_SEMICOLON);
            // Unless assertions are omitted, the enclosing class is flagged as using them and gets
            // a class initializer.
            if (!options.omitAssertions) {
                RawClassSymbol enclosing = enclosingClass();
                enclosing.flags |= RawClassSymbol.CSF_ASSERTIONS;
                enclosing.getClassInitializer();
            }
            list.add(new AssertStatement(list, p, c, d));
            return;
        }
        case Scanner.T_RBRACE:
            throw syntax(p, Message.errorIllegalStart, "statement");
        case Scanner.T_ELSE:
            throw syntax(p, Message.errorMisplaced, "'else'", "'if'");
        case Scanner.T_CATCH:
        case Scanner.T_FINALLY:
            throw syntax(p, Message.errorMisplaced, tokenName(tk[ti]), "'try'");
        case Scanner.T_IDENTIFIER:
            if (la(1) == Scanner.T_COLON) {
                Identifier id = ident();
                ti++;
                // The label is checked against the labels of enclosing statements. The walk goes
                // up from each statement to the statement that owns its list.
                for (Statement s = list.parent; s != null; s = s.parent == null ? null : s.parent.parent) {
                    if (s instanceof LabelledStatement && ((LabelledStatement) s).labelSymbol.identifier == id) {
                        report(p, Message.errorAlreadyDefined, id.toString());
                    }
                }
                LabelledStatement s = new LabelledStatement(list, p, new LabelSymbol(p, id), new StatementList());
                list.add(s);
                Scope outer = scope;
                try {
                    // The labelled statement is parsed into its own list, and any scope it opens
                    // is undone.
                    statement(s.statements);
                } finally {
                    scope = outer;
                }
                return;
            }
        }
        int start = ti;
        // When modifiers or annotations were read, ti > start forces the local-variable path even
        // when the type test fails.
        short mods = modifiers();
        if (isClassStart()) {
            RawClassSymbol c = typeDeclaration(mods, annotations, deprecatedSeen, 2, start);
            list.add(new LocalClassStatement(list, p, c));
            return;
        }
        if (ti > start || isDeclaration()) {
            localVariables(list, checkModifiers(mods, 0x10, 0, p), annotations);
            accept(Scanner.T_SEMICOLON);
            return;
        }
        Expression e = expression();
        // An expression that cannot stand as a statement is reported but kept.
        if (!Expression.isStatementExpression(e.kind)) {
            report(p, Message.errorNotStatement);
        }
        accept(Scanner.T_SEMICOLON);
        list.add(new ExpressionStatement(list, p, e));
    }

    /**
     * True when a local variable declaration starts here: a type followed by a name, or a primitive
     * type not followed by '.' (as in int.class).
     */
    private boolean isDeclaration() {
        // For example, 'List<String> x' and 'int[] a' are declarations, while 'int.class' and
        // 'a.b(c)' are not.
        int j = skipType(ti);
        return j > 0 && (tokAt(j) == Scanner.T_IDENTIFIER || primitiveType(tk[ti]) != null && tokAt(j) != Scanner.T_DOT);
    }

    /** Declarators after the modifiers: Type a [= e], b[] [= e] ... */
    private void localVariables(StatementList list, short mods, Annotation ann) {
        int tpos = pos();
        TypeSymbol t = type();
        do {
            int p = pos();
            Identifier id = ident();
            TypeSymbol vt = dims(t);
            LocalVariableSymbol v = declareLocal(p, id, vt, tpos, mods, ann);
            if (eat(Scanner.T_ASSIGN)) {
                Expression e = variableInitializer(vt);
                // An initializer becomes an assignment statement right after the declaration, so
                // the local is defined through the normal assignment checks.
                list.add(new ExpressionStatement(list, p, new AssignmentExpression(p, new MethodVariableExpression(p, v), e)));
            } else {
                v.flags |= 2; // a blank final is no constant
            }
        } while (eat(Scanner.T_COMMA));
    }

    /** A local variable of the current method in its own new scope. */
    private LocalVariableSymbol declareLocal(int p, Identifier id, TypeSymbol t, int tpos, short mods, Annotation ann) {
        MethodSymbol m = method;
        // The slot is the method's next free local index. Types with a typeClass bit of 0x28 take
        // two slots.
        LocalVariableSymbol v = new LocalVariableSymbol(p, m, id, t, tpos, mods, ann, m.localVarCount);
        m.cmd.localVariables.add(v);
        m.localVarCount++;
        if ((t.typeClass & 0x28) != 0) {
            m.cmd.localVariables.add(null);
            m.localVarCount++;
        }
        enterLocal(v);
        return v;
    }

    private void forStatement(StatementList list, int p) {
        ti++;
        accept(Scanner.T_LPAREN);
        Scope outer = scope;
        try {
            int start = ti;
            short mods = modifiers();
            Annotation ann = annotations;
            // 'Type name :' after the modifiers marks an enhanced for loop. Otherwise it is a
            // classic for loop with an optional declaration or expression list.
            int j = skipType(ti);
            if (j > 0 && tokAt(j) == Scanner.T_IDENTIFIER && tokAt(j + 1) == Scanner.T_COLON) {
                sourceLevel("enhanced for loops");
                mods = checkModifiers(mods, 0x10, 0, tp[start]);
                int tpos = pos();
                TypeSymbol t = type();
                int vp = pos();
                Identifier id = ident();
                ti++;
                Expression e = expression();
                accept(Scanner.T_RPAREN);
                // The loop variable is declared after the iterated expression is parsed, so that
                // expression cannot see it.
                LocalVariableSymbol v = declareLocal(vp, id, t, tpos, mods, ann);
                v.flags |= 2; // assigned by each iteration
                StatementList b = body();
                list.add(new EnhancedForStatement(list, p, tp[ti - 1], v, e, b));
                return;
            }
            StatementList init = null;
            if (ti > start || isDeclaration()) {
                init = new StatementList();
                localVariables(init, checkModifiers(mods, 0x10, 0, tp[start]), ann);
            } else if (!at(Scanner.T_SEMICOLON)) {
                init = expressionStatements(Scanner.T_SEMICOLON);
            }
            accept(Scanner.T_SEMICOLON);
            Expression c = at(Scanner.T_SEMICOLON) ? null : expression();
            accept(Scanner.T_SEMICOLON);
            StatementList update = at(Scanner.T_RPAREN) ? null : expressionStatements(Scanner.T_RPAREN);
            accept(Scanner.T_RPAREN);
            StatementList b = body();
            list.add(new ForStatement(list, p, tp[ti - 1], c, init, b, update));
        } finally {
            // Locals declared in the header end with the for statement.
            scope = outer;
        }
    }

    /** Statement expressions separated by commas, as in a for header. */
    private StatementList expressionStatements(byte end) {
        StatementList l = new StatementList();
        do {
            int p = pos();
            Expression e = expression();
            if (!Expression.isStatementExpression(e.kind)) {
                report(p, Message.errorNotStatement);
            }
            l.add(new ExpressionStatement(l, p, e));
        } while (eat(Scanner.T_COMMA));
        // The list must end at end, which is ';' or ')'.
        if (!at(end)) {
            throw syntax(pos(), Message.errorExpected, tokenName(end));
        }
        return l;
    }

    private void tryStatement(StatementList list, int p) {
        ti++;
        StatementList tryBody = block();
        CatchDescriptor first = null, last = null;
        while (at(Scanner.T_CATCH)) {
            int cp = tp[ti++];
            accept(Scanner.T_LPAREN);
            Scope outer = scope;
            CatchDescriptor d;
            try {
                int s = ti;
                short mods = checkModifiers(modifiers(), 0x10, 0, tp[s]);
                Annotation ann = annotations;
                int tpos = pos();
                TypeSymbol t = type();
                int vp = pos();
                Identifier id = ident();
                accept(Scanner.T_RPAREN);
                LocalVariableSymbol v = declareLocal(vp, id, t, tpos, mods, ann);
                v.flags |= 4;
                d = new CatchDescriptor(cp, v, block());
                // With -g:vars, the catch body gets an end-of-scope for its parameter when block()
                // did not add one.
                if (options.localVariables && !(d.catchBody.last instanceof EndOfScopeStatement)) {
                    endOfScope(d.catchBody, outer, tp[ti - 1]);
                }
            } finally {
                scope = outer;
            }
            if (last == null) {
                first = d;
            } else {
                last.next = d;
            }
            last = d;
        }
        StatementList finallyBody = null;
        int fStart = 0, fEnd = 0;
        if (at(Scanner.T_FINALLY)) {
            fStart = tp[ti++];
            finallyBody = block();
            fEnd = tp[ti - 1];
        } else if (first == null) {
            report(p, Message.errorTryWithoutCatch);
        }
        list.add(new TryStatement(list, p, tryBody, first, finallyBody, fStart, fEnd));
    }

    // ---------------------------------------------------------------- types

    private static TypeSymbol primitiveType(byte t) {
        switch (t) {
        case Scanner.T_BOOLEAN: return TypeSymbol.booleanSymbol;
        case Scanner.T_BYTE: return TypeSymbol.byteSymbol;
        case Scanner.T_CHAR: return TypeSymbol.charSymbol;
        case Scanner.T_SHORT: return TypeSymbol.shortSymbol;
        case Scanner.T_INT: return TypeSymbol.intSymbol;
        case Scanner.T_LONG: return TypeSymbol.longSymbol;
        case Scanner.T_FLOAT: return TypeSymbol.floatSymbol;
        case Scanner.T_DOUBLE: return TypeSymbol.doubleSymbol;
        default: return null;
        }
    }

    /** A primitive or class type with its dimensions. */
    private TypeSymbol type() {
        TypeSymbol t = primitiveType(tk[ti]);
        if (t != null) {
            ti++;
        } else if (at(Scanner.T_IDENTIFIER)) {
            t = classType();
        } else {
            throw syntax(pos(), Message.errorIllegalStart, "type");
        }
        return dims(t);
    }

    private TypeSymbol dims(TypeSymbol t) {
        int n = 0;
        // Only [] pairs are consumed. A '[' followed by an expression is left for array access or
        // creation.
        while (at(Scanner.T_LBRACKET) && la(1) == Scanner.T_RBRACKET) {
            ti += 2;
            n++;
        }
        return n == 0 ? t : ArraySymbol.getArrayType(t, n);
    }

    /** a.b.C<T>.D<U>: D's qualifier is the parameterized C, C's the names a, b. */
    private UnresolvedClassSymbol classType() {
        return classType(true);
    }

    /** Without type arguments for an annotation's name: @Nullable <T> T get() */
    private UnresolvedClassSymbol classType(boolean typeArguments) {
        UnresolvedClassSymbol c = null;
        ArrayList names = new ArrayList();
        while (true) {
            int p = pos();
            Identifier id = ident();
            UnresolvedClassSymbol n = new UnresolvedClassSymbol(p, id);
            n.scope = scope;
            // A qualifier that is parameterized, or is itself qualified by a type, is kept as a
            // type, and plain qualifiers are kept as names. For a.b.C<T>.D, D's qualifier is the
            // type C<T>; for a.b.C, C's qualifier is {a, b}.
            if (c != null && (c.typeVariableList != null || c.qualifierList instanceof UnresolvedClassSymbol)) {
                n.qualifierList = c;
            } else if (!names.isEmpty()) {
                n.qualifierList = names.toArray(new Identifier[names.size()]);
            }
            names.add(id);
            if (typeArguments && at(Scanner.T_LT)) {
                n.typeVariableList = typeArguments();
            }
            c = n;
            // A '.' not followed by an identifier, as in .class, ends the type.
            if (!at(Scanner.T_DOT) || la(1) != Scanner.T_IDENTIFIER) {
                return c;
            }
            ti++;
        }
    }

    /** <A, ? extends B, ? super C, ?> */
    private TypeVariableList typeArguments() {
        sourceLevel("generics");
        ti++;
        TypeVariableList first = null, last = null;
        do {
            int p = pos();
            TypeVariableSymbol v;
            if (eat(Scanner.T_QUESTION)) {
                if (eat(Scanner.T_EXTENDS)) {
                    v = new TypeVariableSymbol(p, TypeVariableSymbol.TVK_UPPERBOUND, referenceType());
                } else if (eat(Scanner.T_SUPER)) {
                    v = new TypeVariableSymbol(p, TypeVariableSymbol.TVK_LOWERBOUND, referenceType());
                } else {
                    v = new TypeVariableSymbol(p, TypeVariableSymbol.TVK_ANY, null);
                }
            } else {
                v = new TypeVariableSymbol(p, TypeVariableSymbol.TVK_VARIABLE, referenceType());
            }
            TypeVariableList l = new TypeVariableList(v);
            if (last == null) {
                first = l;
            } else {
                last.next = l;
            }
            last = l;
        } while (eat(Scanner.T_COMMA));
        closeAngle();
        return first;
    }

    private ReferenceTypeSymbol referenceType() {
        int p = pos();
        TypeSymbol t = type();
        if (t instanceof ReferenceTypeSymbol) {
            return (ReferenceTypeSymbol) t;
        }
        // A primitive type argument is reported and replaced by Object.
        report(p, Message.errorExpected, "reference type");
        return javaLangObjectPcs;
    }

    /** Consumes one '>', splitting '>>', '>>>' and the '>=' forms where type arguments close. */
    private void closeAngle() {
        // Consumes one '>' of a compound token by rewriting the token in place and moving its
        // position one character on. For example, the '>>' in List<List<String>> becomes '>' for
        // the outer list.
        switch (tk[ti]) {
        case Scanner.T_GT:
            ti++;
            return;
        case Scanner.T_SHR:
            tk[ti] = Scanner.T_GT;
            break;
        case Scanner.T_USHR:
            tk[ti] = Scanner.T_SHR;
            break;
        case Scanner.T_GE:
            tk[ti] = Scanner.T_ASSIGN;
            break;
        case Scanner.T_SHREQ:
            tk[ti] = Scanner.T_GE;
            break;
        case Scanner.T_USHREQ:
            tk[ti] = Scanner.T_SHREQ;
            break;
        default:
            throw syntax(pos(), Message.errorExpected, "'>'");
        }
        tp[ti]++;
    }

    /** The index just after a type that starts at token j, or -1; nothing is consumed. */
    private int skipType(int j) {
        // Type arguments are skipped by counting depth over the tokens that can appear in them,
        // where '>>' and '>>>' close two and three levels. Any other token, or closing more levels
        // than were opened, means there is no type. For 'Map<K, List<V>> m', the index after '>>'
        // is returned.
        if (primitiveType(tokAt(j)) != null) {
            j++;
        } else {
            if (tokAt(j) != Scanner.T_IDENTIFIER) {
                return -1;
            }
            while (true) {
                j++;
                if (tokAt(j) == Scanner.T_LT) {
                    int depth = 0;
                    do {
                        switch (tokAt(j)) {
                        case Scanner.T_LT: depth++; break;
                        case Scanner.T_GT: depth--; break;
                        case Scanner.T_SHR: depth -= 2; break;
                        case Scanner.T_USHR: depth -= 3; break;
                        case Scanner.T_IDENTIFIER: case Scanner.T_DOT: case Scanner.T_COMMA: case Scanner.T_QUESTION:
                        case Scanner.T_EXTENDS: case Scanner.T_SUPER: case Scanner.T_LBRACKET: case Scanner.T_RBRACKET:
                            break;
                        default:
                            if (primitiveType(tokAt(j)) == null) {
                                return -1;
                            }
                        }
                        j++;
                    } while (depth > 0);
                    if (depth < 0) {
                        return -1;
                    }
                }
                if (tokAt(j) != Scanner.T_DOT || tokAt(j + 1) != Scanner.T_IDENTIFIER) {
                    break;
                }
                j++;
            }
        }
        while (tokAt(j) == Scanner.T_LBRACKET && tokAt(j + 1) == Scanner.T_RBRACKET) {
            j += 2;
        }
        return j;
    }

    // ---------------------------------------------------------------- expressions

    private static final byte[] ASSIGN_KINDS = {Expression.EK_ASSIGNMENT_PLUS, Expression.EK_ASSIGNMENT_MINUS,
        Expression.EK_ASSIGNMENT_MULTIPLY, Expression.EK_ASSIGNMENT_DIVIDE, Expression.EK_ASSIGNMENT_BIT_AND,
        Expression.EK_ASSIGNMENT_BIT_OR, Expression.EK_ASSIGNMENT_BIT_XOR, Expression.EK_ASSIGNMENT_MODULO,
        Expression.EK_ASSIGNMENT_SHIFT_LEFT, Expression.EK_ASSIGNMENT_SHIFT_RIGHT, Expression.EK_ASSIGNMENT_UNSIGNED_SHIFT_RIGHT};

    private Expression expression() {
        Expression l = conditional();
        byte t = tk[ti];
        // Compound assignment tokens run without gaps from T_PLUSEQ to T_USHREQ, in the order of
        // ASSIGN_KINDS.
        if (t != Scanner.T_ASSIGN && (t < Scanner.T_PLUSEQ || t > Scanner.T_USHREQ)) {
            return l;
        }
        int p = tp[ti++];
        // The right side is parsed recursively, so a = b = c assigns b = c first.
        Expression r = expression();
        if (t == Scanner.T_ASSIGN) {
            return new AssignmentExpression(p, l, r);
        }
        byte kind = ASSIGN_KINDS[t - Scanner.T_PLUSEQ];
        // Kinds from EK_ASSIGNMENT_BIT_OR to EK_ASSIGNMENT_BIT_AND build a bit assignment, and the
        // rest build an arithmetic or shift one.
        if (kind >= Expression.EK_ASSIGNMENT_BIT_OR && kind <= Expression.EK_ASSIGNMENT_BIT_AND) {
            return new AssignmentBitExpression(kind, p, l, r);
        }
        return new AssignmentOperationExpression(kind, p, l, r);
    }

    private Expression conditional() {
        Expression c = binary(1);
        if (!at(Scanner.T_QUESTION)) {
            return c;
        }
        int p = tp[ti++];
        Expression t = expression();
        accept(Scanner.T_COLON);
        // The else part is another conditional, so a ? b : c ? d : e nests to the right.
        return new ConditionalExpression(p, c, t, conditional());
    }

    private static int precedence(byte t) {
        switch (t) {
        case Scanner.T_OROR: return 1;
        case Scanner.T_ANDAND: return 2;
        case Scanner.T_OR: return 3;
        case Scanner.T_XOR: return 4;
        case Scanner.T_AND: return 5;
        case Scanner.T_EQ: case Scanner.T_NE: return 6;
        case Scanner.T_LT: case Scanner.T_GT: case Scanner.T_LE: case Scanner.T_GE: case Scanner.T_INSTANCEOF: return 7;
        case Scanner.T_SHL: case Scanner.T_SHR: case Scanner.T_USHR: return 8;
        case Scanner.T_PLUS: case Scanner.T_MINUS: return 9;
        case Scanner.T_STAR: case Scanner.T_SLASH: case Scanner.T_PERCENT: return 10;
        // 0 means the token is no binary operator, and binary() stops there.
        default: return 0;
        }
    }

    /** Binary operators of at least precedence min, left associative. */
    private Expression binary(int min) {
        // Precedence climbing: the right operand is parsed with min set to prec + 1, so equal
        // operators associate to the left. For example, a - b - c becomes (a - b) - c.
        Expression l = unary();
        while (true) {
            byte t = tk[ti];
            int prec = precedence(t);
            if (prec == 0 || prec < min) {
                return l;
            }
            int p = tp[ti++];
            // instanceof takes a type, not an expression, as its right side.
            if (t == Scanner.T_INSTANCEOF) {
                l = new InstanceOfExpression(p, l, type());
                continue;
            }
            Expression r = binary(prec + 1);
            switch (t) {
            case Scanner.T_OROR: l = new LogicalExpression(Expression.EK_LOGICAL_OR, p, l, r); break;
            case Scanner.T_ANDAND: l = new LogicalExpression(Expression.EK_LOGICAL_AND, p, l, r); break;
            case Scanner.T_OR: l = new BitExpression(Expression.EK_BIT_OR, p, l, r); break;
            case Scanner.T_XOR: l = new BitExpression(Expression.EK_BIT_XOR, p, l, r); break;
            case Scanner.T_AND: l = new BitExpression(Expression.EK_BIT_AND, p, l, r); break;
            case Scanner.T_EQ: l = new ComparisonExpression(Expression.EK_EQUAL, p, l, r); break;
            case Scanner.T_NE: l = new ComparisonExpression(Expression.EK_NOT_EQUAL, p, l, r); break;
            case Scanner.T_LT: l = new ComparisonExpression(Expression.EK_LESS, p, l, r); break;
            case Scanner.T_GT: l = new ComparisonExpression(Expression.EK_GREATER, p, l, r); break;
            case Scanner.T_LE: l = new ComparisonExpression(Expression.EK_LESS_OR_EQUAL, p, l, r); break;
            case Scanner.T_GE: l = new ComparisonExpression(Expression.EK_GREATER_OR_EQUAL, p, l, r); break;
            case Scanner.T_SHL: l = new ShiftExpression(Expression.EK_SHIFT_LEFT, p, l, r); break;
            case Scanner.T_SHR: l = new ShiftExpression(Expression.EK_SHIFT_RIGHT, p, l, r); break;
            case Scanner.T_USHR: l = new ShiftExpression(Expression.EK_UNSIGNED_SHIFT_RIGHT, p, l, r); break;
            case Scanner.T_PLUS: l = new ArithmeticExpression(Expression.EK_PLUS, p, l, r); break;
            case Scanner.T_MINUS: l = new ArithmeticExpression(Expression.EK_MINUS, p, l, r); break;
            case Scanner.T_STAR: l = new ArithmeticExpression(Expression.EK_MULTIPLY, p, l, r); break;
            case Scanner.T_SLASH: l = new ArithmeticExpression(Expression.EK_DIVIDE, p, l, r); break;
            default: l = new ArithmeticExpression(Expression.EK_MODULO, p, l, r);
            }
        }
    }

    private Expression unary() {
        int p = pos();
        switch (tk[ti]) {
        case Scanner.T_PLUS:
            ti++;
            return new UnaryOperatorExpression(Expression.EK_UNARYPLUS, p, unary());
        case Scanner.T_MINUS:
            ti++;
            // A literal the scanner flagged as needing a minus is read together with that minus as
            // one literal.
            if ((at(Scanner.T_INTLIT) || at(Scanner.T_LONGLIT)) && scanner.needsMinus[ti]) {
                return literal(p);
            }
            return new UnaryOperatorExpression(Expression.EK_NEGATE, p, unary());
        case Scanner.T_TILDE:
            ti++;
            return new UnaryOperatorExpression(Expression.EK_BIN_COMPLEMENT, p, unary());
        case Scanner.T_NOT:
            ti++;
            return new UnaryOperatorExpression(Expression.EK_LOGICAL_NOT, p, unary());
        case Scanner.T_INC:
            ti++;
            return new IncrementExpression(Expression.EK_PRE_INCREMENT, p, unary());
        case Scanner.T_DEC:
            ti++;
            return new IncrementExpression(Expression.EK_PRE_DECREMENT, p, unary());
        case Scanner.T_LPAREN:
            if (isCast()) {
                ti++;
                TypeSymbol t = type();
                accept(Scanner.T_RPAREN);
                return new CastExpression(p, unary(), t);
            }
        }
        Expression e = postfix(primary());
        while (at(Scanner.T_INC) || at(Scanner.T_DEC)) {
            e = new IncrementExpression(at(Scanner.T_INC) ? Expression.EK_POST_INCREMENT : Expression.EK_POST_DECREMENT, tp[ti++], e);
        }
        return e;
    }

    /** At '(': a primitive type, or a reference type followed by an operand, makes a cast. */
    private boolean isCast() {
        // After a parenthesized type, a primitive type always makes a cast. A reference type makes
        // a cast only when an operand follows, so (a) + b stays an addition while (A) b is a cast.
        int j = skipType(ti + 1);
        if (j < 0 || tokAt(j) != Scanner.T_RPAREN) {
            return false;
        }
        if (primitiveType(la(1)) != null) {
            return true;
        }
        byte n = tokAt(j + 1);
        return n == Scanner.T_IDENTIFIER || n >= Scanner.T_INTLIT && n <= Scanner.T_STRINGLIT || n == Scanner.T_LPAREN
            || n == Scanner.T_NOT || n == Scanner.T_TILDE || n == Scanner.T_THIS || n == Scanner.T_SUPER || n == Scanner.T_NEW
            || n == Scanner.T_TRUE || n == Scanner.T_FALSE || n == Scanner.T_NULL || n == Scanner.T_VOID || primitiveType(n) != null;
    }

    /** A literal; minusPos is the position of a unary minus before it, or 0. */
    private Expression literal(int minusPos) {
        int p = minusPos != 0 ? minusPos : pos();
        // A flagged literal without a minus is out of range and is reported.
        if (minusPos == 0 && scanner.needsMinus[ti]) {
            report(p, Message.errorIntegerTooLarge, scanner.values[ti] instanceof Long ? "9223372036854775808L" : "2147483648");
        }
        Object v = tv[ti];
        switch (tk[ti++]) {
        // A missing value (null) reads as zero or as the empty string.
        case Scanner.T_INTLIT: return new IntConstantExpression(p, TypeSymbol.intSymbol, v == null ? 0 : ((Integer) v).intValue());
        case Scanner.T_LONGLIT: return new LongConstantExpression(p, v == null ? 0 : ((Long) v).longValue());
        case Scanner.T_FLOATLIT: return new FloatConstantExpression(p, v == null ? 0 : ((Float) v).floatValue());
        case Scanner.T_DOUBLELIT: return new DoubleConstantExpression(p, v == null ? 0 : ((Double) v).doubleValue());
        case Scanner.T_CHARLIT: return new CharConstantExpression(p, v == null ? 0 : ((Character) v).charValue());
        default: return new StringConstantExpression(p, v == null ? "" : (String) v);
        }
    }

    private Expression primary() {
        int p = pos();
        byte t = tk[ti];
        switch (t) {
        case Scanner.T_INTLIT: case Scanner.T_LONGLIT: case Scanner.T_FLOATLIT: case Scanner.T_DOUBLELIT:
        case Scanner.T_CHARLIT: case Scanner.T_STRINGLIT:
            return literal(0);
        case Scanner.T_TRUE:
        case Scanner.T_FALSE:
            ti++;
            return new BooleanConstantExpression(p, t == Scanner.T_TRUE);
        case Scanner.T_NULL:
            ti++;
            return new NullConstantExpression(p);
        case Scanner.T_LPAREN: {
            ti++;
            Expression e = expression();
            accept(Scanner.T_RPAREN);
            return e;
        }
        case Scanner.T_THIS:
            ti++;
            // this is typed by the class whose body is being parsed.
            return new ThisExpression(p, currentClassSymbol);
        case Scanner.T_SUPER:
            ti++;
            return superMember(p, null);
        case Scanner.T_NEW:
            return creator(null);
        case Scanner.T_IDENTIFIER:
            return name();
        case Scanner.T_VOID:
            if (la(1) == Scanner.T_DOT && la(2) == Scanner.T_CLASS) {
                ti += 3;
                return new ClassExpression(p, TypeSymbol.voidSymbol, this);
            }
            break;
        default:
            TypeSymbol pt = primitiveType(t);
            if (pt != null) {
                ti++;
                pt = dims(pt);
                accept(Scanner.T_DOT);
                accept(Scanner.T_CLASS);
                return new ClassExpression(p, pt, this);
            }
        }
        // void without .class, and any other unexpected token, is an illegal start.
        throw syntax(p, Message.errorIllegalStart, "expression");
    }

    /** After 'super' (of the class outer when Outer.super): super.f, super.m(..), super.<T>m(..). */
    private Expression superMember(int p, UnresolvedClassSymbol outer) {
        SuperExpression s = new SuperExpression(p, currentClassSymbol, null);
        s.outerClassSymbol = outer;
        accept(Scanner.T_DOT);
        TypeVariableList targs = at(Scanner.T_LT) ? typeArguments() : null;
        int ip = pos();
        Identifier id = ident();
        // Type arguments force a call even without '(', and arguments() then reports the missing
        // '('.
        if (at(Scanner.T_LPAREN) || targs != null) {
            return new InvokeExpression(ip, new UnresolvedSymbol(ip, scope, id), targs, s, arguments());
        }
        return new FieldExpression(ip, new UnresolvedSymbol(ip, scope, id), s);
    }

    /**
     * A name a.b.c, with what may end it: a call a.b.m(..) or a.b.<T>m(..), a.b.C.class,
     * a.b.C[].class, C.this, C.super.m(..).
     */
    private Expression name() {
        int p = pos(), last = p;
        ArrayList names = new ArrayList();
        Identifier id = ident();
        // Inside local class bodies, the first name of each name expression is recorded with its
        // scope for findCaptures.
        if (localClassDepth > 0) {
            captureUses.add(scope);
            captureUses.add(id);
        }
        while (true) {
            if (at(Scanner.T_LPAREN)) {
                // A '(' after a name makes a call, so a.b.m(x) calls m with the qualifiers {a, b}.
                return new InvokeExpression(last, unresolved(last, id, names), null, null, arguments());
            }
            if (at(Scanner.T_LBRACKET) && la(1) == Scanner.T_RBRACKET) {
                names.add(id);
                TypeSymbol t = dims(nameType(p, names));
                accept(Scanner.T_DOT);
                accept(Scanner.T_CLASS);
                return new ClassExpression(p, t, this);
            }
            if (!at(Scanner.T_DOT)) {
                break;
            }
            byte n = la(1);
            if (n == Scanner.T_IDENTIFIER) {
                ti++;
                names.add(id);
                last = pos();
                id = ident();
                continue;
            }
            // C.super counts only when '.' follows, as in C.super.m().
            if (n == Scanner.T_CLASS || n == Scanner.T_THIS || n == Scanner.T_SUPER && la(2) == Scanner.T_DOT) {
                ti += 2;
                names.add(id);
                UnresolvedClassSymbol c = nameType(p, names);
                if (n == Scanner.T_CLASS) {
                    return new ClassExpression(p, c, this);
                }
                if (n == Scanner.T_SUPER) {
                    return superMember(p, c);
                }
                ThisExpression e = new ThisExpression(p, currentClassSymbol);
                e.outerClassSymbol = c;
                return e;
            }
            if (n == Scanner.T_LT) {
                ti++;
                names.add(id);
                TypeVariableList targs = typeArguments();
                int ip = pos();
                Identifier m = ident();
                return new InvokeExpression(ip, unresolved(ip, m, names), targs, null, arguments());
            }
            break;
        }
        // Otherwise the whole name is one unresolved field reference with its qualifiers, to be
        // resolved later.
        return new FieldExpression(p, unresolved(last, id, names), null);
    }

    private UnresolvedSymbol unresolved(int p, Identifier id, ArrayList qualifiers) {
        UnresolvedSymbol u = new UnresolvedSymbol(p, scope, id);
        if (!qualifiers.isEmpty()) {
            u.qualifierList = qualifiers.toArray(new Identifier[qualifiers.size()]);
        }
        return u;
    }

    private UnresolvedClassSymbol nameType(int p, ArrayList names) {
        return qualifiedType(p, (Identifier[]) names.toArray(new Identifier[names.size()]), names.size(), scope);
    }

    /** Array accesses, member accesses, calls and qualified creations after a primary. */
    private Expression postfix(Expression e) {
        while (true) {
            if (at(Scanner.T_LBRACKET)) {
                int p = tp[ti++];
                Expression index = expression();
                accept(Scanner.T_RBRACKET);
                e = new ArrayExpression(p, e, index);
                continue;
            }
            // postfix stops before '.super(', leaving a qualified superclass constructor call to
            // constructorCall.
            if (!at(Scanner.T_DOT) || la(1) == Scanner.T_SUPER && la(2) == Scanner.T_LPAREN) {
                return e;
            }
            ti++;
            if (at(Scanner.T_NEW)) {
                e = creator(e);
                continue;
            }
            TypeVariableList targs = at(Scanner.T_LT) ? typeArguments() : null;
            int p = pos();
            Identifier id = ident();
            if (at(Scanner.T_LPAREN) || targs != null) {
                e = new InvokeExpression(p, new UnresolvedSymbol(p, scope, id), targs, e, arguments());
            } else {
                e = new FieldExpression(p, new UnresolvedSymbol(p, scope, id), e);
            }
        }
    }

    private ExpressionList arguments() {
        accept(Scanner.T_LPAREN);
        ExpressionList first = null, last = null;
        if (!at(Scanner.T_RPAREN)) {
            do {
                ExpressionList l = new ExpressionList(expression());
                if (last == null) {
                    first = l;
                } else {
                    last.next = l;
                }
                last = l;
            } while (eat(Scanner.T_COMMA));
        }
        accept(Scanner.T_RPAREN);
        return first;
    }

    /** new T(..), new T(..) { body }, new T[n].., new T[] {..}; outer.new T(..) when outer is given. */
    private Expression creator(Expression outer) {
        int p = accept(Scanner.T_NEW);
        TypeVariableList targs = at(Scanner.T_LT) ? typeArguments() : null;
        TypeSymbol base = primitiveType(tk[ti]);
        if (base != null) {
            ti++;
        } else {
            base = classType();
            // Classes created inside a local class body are recorded in classUses for
            // findCaptures.
            if (localClassDepth > 0) {
                classUses.add(scope);
                classUses.add(base);
            }
        }
        if (at(Scanner.T_LBRACKET)) {
            ExpressionList dimensions = null, last = null;
            int n = 0;
            // Dimension expressions come first, then any empty [] pairs. For example, new int[3][]
            // has one expression and the type int[][].
            while (at(Scanner.T_LBRACKET) && la(1) != Scanner.T_RBRACKET) {
                ti++;
                ExpressionList l = new ExpressionList(expression());
                accept(Scanner.T_RBRACKET);
                if (last == null) {
                    dimensions = l;
                } else {
                    last.next = l;
                }
                last = l;
                n++;
            }
            TypeSymbol t = ArraySymbol.getArrayType(dims(base), n);
            if (n > 0) {
                return new NewExpression(p, t, null, dimensions);
            }
            // Without any dimension expression an initializer must follow, as in new int[] {1, 2}.
            if (!at(Scanner.T_LBRACE)) {
                throw syntax(pos(), Message.errorDimensionMissing);
            }
            return arrayInitializer(t);
        }
        if (base.isPrimitiveType()) {
            throw syntax(pos(), Message.errorExpected, "'['");
        }
        ExpressionList args = arguments();
        NewExpression n;
        if (at(Scanner.T_LBRACE)) {
            RawClassSymbol outerClass = currentClassSymbol;
            Scope outerScope = scope;
            boolean outerStatic = staticContext;
            // An anonymous class is static (8) in a static context. Its constructor is made here
            // with slot 0 for this and no arguments.
            AnonymousClassSymbol a = (AnonymousClassSymbol) declareClass(p, null, (short) (staticContext ? 8 : 0), null, 3, false);
            a.superClass = (ClassSymbol) base;
            MethodSymbol k = new MethodSymbol(p, a, Identifier.initializerIdentifier, TypeSymbol.voidSymbol, 0, (short) 0, null, true);
            k.cmd.localVariables.add(null);
            k.localVarCount = k.actualArgCount = 1;
            a.classScope.enterSymbol(k);
            k.scope = a.classScope;
            appendMethod(a, k);
            a.constructorSymbol = k;
            try {
                scope = a.classScope;
                classBody(a, -1);
            } finally {
                currentClassSymbol = outerClass;
                scope = outerScope;
                staticContext = outerStatic;
            }
            n = new NewExpression(p, a, outer, null);
            a.newExpr = n;
            // The creation is an InvokeExpression of the constructor on the NewExpression, the
            // same form used for a named class.
            InvokeExpression e = new InvokeExpression(p, new UnresolvedSymbol(p, scope, Identifier.initializerIdentifier), targs, n, args);
            a.invokeExpr = e;
            return e;
        }
        n = new NewExpression(p, base, outer, null);
        return new InvokeExpression(p, new UnresolvedSymbol(p, scope, Identifier.initializerIdentifier), targs, n, args);
    }

    private Expression variableInitializer(TypeSymbol t) {
        return at(Scanner.T_LBRACE) ? arrayInitializer(t) : expression();
    }

    /** { a, { b }, } for an array of type t: the new array of that length filled with the values. */
    private Expression arrayInitializer(TypeSymbol t) {
        int p = accept(Scanner.T_LBRACE);
        TypeSymbol element = t;
        // The element type has one dimension less, so int[][] gives int[]. A non-array target is
        // reported and treated as its one-dimensional array type.
        if (t instanceof ArraySymbol) {
            element = ArraySymbol.getArrayType(((ArraySymbol) t).baseType, ((ArraySymbol) t).dimension - 1);
        } else {
            report(p, Message.errorIllegalInitializer, t.toString());
            t = ArraySymbol.getArrayType(t, 1);
        }
        ExpressionList first = null, last = null;
        int n = 0;
        // A trailing comma is allowed, so {1, 2,} has 2 elements.
        while (!at(Scanner.T_RBRACE)) {
            ExpressionList l = new ExpressionList(variableInitializer(element));
            if (last == null) {
                first = l;
            } else {
                last.next = l;
            }
            last = l;
            n++;
            if (!eat(Scanner.T_COMMA)) {
                break;
            }
        }
        accept(Scanner.T_RBRACE);
        return new ArrayInitializerExpression(new NewExpression(p, t, null,
            new ExpressionList(new IntConstantExpression(p, TypeSymbol.intSymbol, n))), first, p);
    }

    // ---------------------------------------------------------------- annotations

    /** @T, @T(v) or @T(a = v, ..). */
    private Annotation annotation() {
        sourceLevel("annotations");
        int p = tp[ti++];
        Annotation a = new Annotation(classType(false), p, false);
        if (eat(Scanner.T_LPAREN)) {
            // name = value pairs are read when an identifier and '=' come first. Otherwise the
            // single value is named value.
            if (at(Scanner.T_IDENTIFIER) && la(1) == Scanner.T_ASSIGN) {
                do {
                    int vp = pos();
                    Identifier n = ident();
                    accept(Scanner.T_ASSIGN);
                    elementValue(a, n, vp);
                } while (eat(Scanner.T_COMMA));
            } else if (!at(Scanner.T_RPAREN)) {
                elementValue(a, Identifier.getIdentifier("value"), pos());
            }
            accept(Scanner.T_RPAREN);
        }
        return a;
    }

    private void elementValue(Annotation a, Identifier n, int p) {
        if (at(Scanner.T_AT)) {
            a.addAnnotationElementValuePair(n, annotation(), p);
        } else if (at(Scanner.T_LBRACE)) {
            a.addArrayElementValuePair(n, elementValues(n, a.defaultValue), p);
        } else {
            // Element values are conditional expressions, because assignment is not allowed in
            // them.
            a.addExpressionElementValuePair(n, conditional(), p);
        }
    }

    /** { v, .. } as the element values of an array value. */
    private ArrayList elementValues(Identifier n, boolean dflt) {
        accept(Scanner.T_LBRACE);
        ArrayList l = new ArrayList();
        while (!at(Scanner.T_RBRACE)) {
            int p = pos();
            if (at(Scanner.T_AT)) {
                l.add(new AnnotationElementValue(n, annotation(), p, dflt, false));
            } else if (at(Scanner.T_LBRACE)) {
                l.add(new ArrayElementValue(n, elementValues(n, dflt), p, dflt, false));
            } else {
                l.add(new ExpressionElementValue(n, conditional(), p, dflt, false));
            }
            if (!eat(Scanner.T_COMMA)) {
                break;
            }
        }
        accept(Scanner.T_RBRACE);
        return l;
    }

    // ---------------------------------------------------------------- captured locals

    /** Gives local and anonymous classes fields for the locals of enclosing methods they name. */
    private void findCaptures() {
        for (int i = 0; i < captureUses.size(); i += 2) {
            Identifier id = (Identifier) captureUses.get(i + 1);
            ArrayList crossed = new ArrayList();
            // Scopes are walked outward from where the name was used. A class scope declaring the
            // name as a field ends the search, and any other class scope is recorded as crossed.
            for (Scope s = (Scope) captureUses.get(i); s != null && s.kind >= 2; s = s.getOuterScope()) {
                Symbol v = s.lookupSpecificSymbolInScope(id, 2, false);
                if (s.kind == 2) {
                    if (v != null) {
                        break;
                    }
                    crossed.add(((ClassScope) s).classSymbol);
                } else if (v instanceof MethodVariableSymbol) {
                    // The first method variable with that name is the one named. Each crossed
                    // class gets one val$ synthetic field and one hidden argument for it.
                    if (!crossed.isEmpty()) {
                        // read by the class: assignments to it count as used
                        ((MethodVariableSymbol) v).flags |= 1;
                    }
                    for (int j = 0; j < crossed.size(); j++) {
                        InnerClassSymbol c = (InnerClassSymbol) crossed.get(j);
                        if (lookupSyntheticFieldForLocalInInnerClass(c, (MethodVariableSymbol) v) == null) {
                            c.addHiddenFinalLocalArgument((MethodVariableSymbol) v,
                                syntheticField(c, Identifier.getIdentifier("val$" + id), ((MethodVariableSymbol) v).type));
                        }
                    }
                    break;
                }
            }
        }
        captureUses.clear();
        // a class that creates or extends a local class passes on the locals that class takes
        for (boolean changed = true; changed; ) {
            changed = false;
            for (int i = 0; i < classUses.size(); i += 2) {
                UnresolvedClassSymbol u = (UnresolvedClassSymbol) classUses.get(i + 1);
                Symbol d = null;
                // Only unqualified class names are looked up, from the scope of the creation or
                // extension outward.
                for (Scope s = (Scope) classUses.get(i); d == null && u.qualifierList == null && s != null && s.kind >= 2; s = s.getOuterScope()) {
                    d = s.lookupSpecificSymbolInScope(u.identifier, 32, false);
                }
                if (!(d instanceof InnerClassSymbol) || !((InnerClassSymbol) d).isLocalInnerClass()) {
                    continue;
                }
                for (InnerClassSymbol.HiddenArgumentList h = ((InnerClassSymbol) d).hiddenArgumentList; h != null; h = h.next) {
                    ArrayList crossed = new ArrayList();
                    Scope s = h.localVar != null ? (Scope) classUses.get(i) : null;
                    // Walks from that scope to the scope that declares the captured local and
                    // collects the classes in between that have no copy yet. They get one only
                    // when the declaring scope was actually reached.
                    for (; s != null && s != h.localVar.scope && s.kind >= 2; s = s.getOuterScope()) {
                        if (s.kind == 2 && lookupSyntheticFieldForLocalInInnerClass((InnerClassSymbol) ((ClassScope) s).classSymbol, h.localVar) == null) {
                            crossed.add(((ClassScope) s).classSymbol);
                        }
                    }
                    for (int j = 0; s != null && s == h.localVar.scope && j < crossed.size(); j++, changed = true) {
                        InnerClassSymbol c = (InnerClassSymbol) crossed.get(j);
                        c.addHiddenFinalLocalArgument(h.localVar, syntheticField(c, Identifier.getIdentifier("val$" + h.localVar.identifier), h.localVar.type));
                    }
                }
            }
        }
        classUses.clear();
    }
}

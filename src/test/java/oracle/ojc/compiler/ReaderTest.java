/*
 * Compiles a small library once with the JDK's own compiler and packs it into a jar. Each test
 * builds a Parser from command-line options the way parser does, then looks up class symbols
 * through package or class scopes and reads them with loadType. The tests check the type
 * parameters, supertypes, overload chains, constants, flags and signatures read from class files.
 * Other tests cover scope lookup and shadowing, saving and restoring the resolution state with a
 * file's imports, and where errors and warnings are recorded. The identifier and symbol tables
 * that parser sets up are released after every test.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.ojc.storage.FileStorage;

/** Library classes found and read through the program's own lookup: package scope, then loadType. */
public class ReaderTest {

    /**
     * A ClassRule folder lives for the whole class, so the jar built once in makeJar serves every
     * test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File jar;

    /** A jar holding p/Lib (compiled by the JDK's compiler), its member classes and Top (no package). */
    @BeforeClass
    public static void makeJar() throws Exception {
        File src = tmp.newFolder("src"), classes = tmp.newFolder("classes");
        File lib = TestSupport.write(src, "p/Lib.java", "package p;\nimport java.lang.annotation.*;\n"
            + "public class Lib<T extends Number> {\n"
            + "  public static final long L = 1L << 40; public static final char C = 'x';\n"
            + "  public static final short SH = -2; public static final String S = \"s\";\n"
            + "  @Deprecated public static <E extends Object & Comparable<? super E>> E max(E[] a, String... r)"
            + " throws java.io.IOException { return null; }\n"
            + "  public <X extends Exception> void fail() throws X {}\n"
            + "  public class Inner { public Inner(T t) {} }\n"
            + "  public interface I { void m(); default void d() {} static void s() {} }\n"
            + "  @Retention(RetentionPolicy.RUNTIME) @Target({ElementType.METHOD, ElementType.FIELD})\n"
            + "  public @interface A { int value() default 1; }\n}\n");
        File top = TestSupport.write(src, "Top.java", "public class Top {}\n");
        // The system compiler returns 0 on success. Its member classes, such as Lib$Inner and
        // Lib$I, land in classes/p next to Lib.class.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), lib.getPath(), top.getPath()));
        jar = new File(tmp.getRoot(), "lib.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Every class file in p goes into the jar under p/, including the member classes.
            for (File f : new File(classes, "p").listFiles()) {
                out.putNextEntry(new JarEntry("p/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
            // Top goes in at the jar's root, so it belongs to the unnamed package.
            out.putNextEntry(new JarEntry("Top.class"));
            out.write(Files.readAllBytes(new File(classes, "Top.class").toPath()));
        }
    }

    /** Options from the command line and the class path built from them, as Compiler does. */
    private static Parser parser(String... options) {
        // Messages are initialized before the command line is parsed.
        SystemLog log = new SystemLog();
        Message.initializeMessages(log);
        Options o = new Options(log);
        ArrayList<String> args = new ArrayList<>(Arrays.asList(options));
        // "X.java" is appended so that the argument list always names a source file, which the
        // parse result is asserted to accept.
        args.add("X.java");
        assertNotNull(Compiler.parseCommandLine(log, args.toArray(new String[0]), o));
        // The identifier and symbol tables are built before any class path or Parser; release
        // frees them again after each test.
        Identifier.initializeIdentifiers(o.targetJDKVersion);
        Symbol.initializeSymbols();
        o.bootClasspath = o.makeClassPath(TestSupport.BOOT, Message.bootclasspathString, false, false);
        // A user class path is built only when -classpath was given, so the other tests see only
        // the boot classes.
        if (o.classpathStr != null)
            o.classpath = o.makeClassPath(o.classpathStr, Message.classpathString, true, false);
        return new Parser(o);
    }

    @After
    public void release() {
        Identifier.releaseIdentifiers();
        Symbol.releaseSymbols();
    }

    private static Identifier id(String s) {
        return Identifier.getIdentifier(s);
    }

    private static RawClassSymbol load(Parser p, String pkg, String name) {
        RawClassSymbol c = (RawClassSymbol) PackageSymbol.getPackageSymbol(p, pkg).packageScope.lookupSpecificSymbolInScope(id(name), 32, false);
        // loadType reads the class's contents, and the class must not end up marked erroneous.
        c.loadType(p, 0, false, false);
        assertFalse(name, c.isErroneous());
        return c;
    }

    /**
     * Unlike load, this does not check whether the member class is erroneous.
     */
    private static RawClassSymbol member(Parser p, RawClassSymbol outer, String name) {
        RawClassSymbol c = (RawClassSymbol) outer.classScope.lookupSpecificSymbolInScope(id(name), 32, false);
        c.loadType(p, 0, false, false);
        return c;
    }

    private static Symbol lookup(RawClassSymbol c, String name, int kind) {
        return c.classScope.lookupSpecificSymbolInScope(id(name), kind, false);
    }

    /**
     * Each interface entry is cast to ParameterizedClassSymbol, and the names of their generic
     * classes are joined with spaces.
     */
    private static String names(ImplementationList l) {
        StringBuilder sb = new StringBuilder();
        for (; l != null; l = l.next)
            sb.append(((ParameterizedClassSymbol) l.interfaceSymbol).genericClassSymbol.identifier).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void arrayListFromTheJdkHasItsTypeParameterSupertypesAndOverloads() {
        Parser p = parser();
        RawClassSymbol list = load(p, "java.util", "ArrayList");
        TypeParameterSymbol e = list.cd.getTypeParameterList().typeParameter;
        assertEquals("E", e.identifier.toString());
        ParameterizedClassSymbol sup = (ParameterizedClassSymbol) list.superClass;
        assertEquals("java/util/AbstractList", new String(sup.genericClassSymbol.getInternalName()));
        assertSame(e, sup.typeVariableList.typeVariable.refSymbol);
        assertEquals("List RandomAccess Cloneable Serializable", names(list.getImplementationList()));
        int found = 0;
        // Every overload of add is walked through nextWithSameName. Bit 1 marks add(E) returning
        // boolean and bit 2 marks add(int, E), so 3 means both were found.
        for (MethodSymbol m = (MethodSymbol) lookup(list, "add", 8); m != null; m = m.nextWithSameName) {
            if (m.argCount == 1 && m.argumentList.argSymbol.type == e && m.resultType == TypeSymbol.booleanSymbol)
                found |= 1;
            if (m.argCount == 2 && m.argumentList.argSymbol.type == TypeSymbol.intSymbol && m.argumentList.next.argSymbol.type == e)
                found |= 2;
        }
        assertEquals(3, found);
    }

    @Test
    public void aClassInAJarOnTheClassPathIsFound() {
        Parser p = parser("-classpath", jar.getPath());
        RawClassSymbol lib = load(p, "p", "Lib");
        assertNotNull(lookup(lib, "max", 8));
        // Top has no package, so it is found through the parser's unnamed package scope.
        RawClassSymbol top = (RawClassSymbol) p.unnamedPackageScope.lookupSpecificSymbolInScope(id("Top"), 32, false);
        top.loadType(p, 0, false, false);
        assertTrue(top.classScope != null && !top.isErroneous());
    }

    @Test
    public void mapEntryIsFoundThroughItsOuterClass() {
        Parser p = parser();
        RawClassSymbol entry = member(p, load(p, "java.util", "Map"), "Entry");
        // Map.Entry is found through Map's class scope, and it comes back as a static member
        // interface with the binary name Map$Entry.
        assertTrue(entry instanceof InnerClassSymbol && entry.isInterface() && entry.isStaticInnerClass());
        assertEquals("java/util/Map$Entry", new String(entry.getInternalName()));
        assertNotNull(lookup(entry, "getKey", 8));
    }

    @Test
    public void integerMaxValueHasItsConstantValue() {
        Parser p = parser();
        FieldSymbol max = (FieldSymbol) lookup(load(p, "java.lang", "Integer"), "MAX_VALUE", 2);
        // The field's initializer holds the constant read from the class file, Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ((IntConstantExpression) max.initializer).ival);
    }

    @Test
    public void anEmptyBootClassPathEndsWithAnErrorNotAnInternalError() throws Exception {
        // With an empty boot path, java.lang.Object cannot be found. The compile ends with exit
        // code 1 and a message naming it, with no internal error.
        TestSupport.Result r = TestSupport.main("-bootclasspath", tmp.newFolder("empty").getPath(), "X.java");
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, r.out.contains("java.lang.Object") && !r.out.toLowerCase().contains("internal"));
    }

    @Test
    public void classFileMembersKeepWhatAJava6CompilerSees() {
        Parser p = parser("-classpath", jar.getPath());
        RawClassSymbol lib = load(p, "p", "Lib");
        TypeParameterSymbol t = lib.cd.getTypeParameterList().typeParameter;
        assertEquals("java/lang/Number", new String(t.bound.getInternalName()));
        // 1L << 40 is larger than an int, so it has to be read as a long constant.
        assertEquals(1L << 40, ((LongConstantExpression) ((FieldSymbol) lookup(lib, "L", 2)).initializer).lval);
        assertEquals('x', ((CharConstantExpression) ((FieldSymbol) lookup(lib, "C", 2)).initializer).cval);
        IntConstantExpression sh = (IntConstantExpression) ((FieldSymbol) lookup(lib, "SH", 2)).initializer;
        // A short constant is held as an int constant whose type is short.
        assertTrue(sh.ival == -2 && sh.getType() == TypeSymbol.shortSymbol);
        assertEquals("s", ((StringConstantExpression) ((FieldSymbol) lookup(lib, "S", 2)).initializer).sval);

        // <E extends Object & Comparable<? super E>> E max(E[], String...) throws IOException
        MethodSymbol max = (MethodSymbol) lookup(lib, "max", 8);
        TypeParameterSymbol e = max.typeParameterList.typeParameter;
        // E belongs to max. Its bound Comparable<? super E> holds a lower-bound variable that
        // refers back to E, and the E[] argument's base type is E itself.
        assertSame(max, e.definingSymbol);
        TypeVariableSymbol superE = ((ParameterizedClassSymbol) e.interfaceBounds.classSymbol).typeVariableList.typeVariable;
        assertTrue(superE.typeVariableKind == TypeVariableSymbol.TVK_LOWERBOUND && superE.refSymbol == e);
        assertSame(e, ((ArraySymbol) max.argumentList.argSymbol.type).baseType);
        // 0x80 is ACC_VARARGS on a method; the String... argument counts as the second of two.
        assertTrue(max.argCount == 2 && max.actualArgCount == 2 && (max.access & 0x80) != 0 && max.isDeprecated());
        assertEquals("java/io/IOException", new String(max.throwsList.throwsType.getInternalName()));
        MethodSymbol fail = (MethodSymbol) lookup(lib, "fail", 8);
        // fail's throws entry is its own type parameter X.
        assertSame(fail.typeParameterList.typeParameter, fail.throwsList.throwsType);
        assertEquals(1, fail.actualArgCount);

        // the outer instance is a hidden argument; T is the outer class's type parameter
        InnerClassSymbol inner = (InnerClassSymbol) member(p, lib, "Inner");
        MethodSymbol constructor = (MethodSymbol) lookup(inner, "<init>", 8);
        // The constructor declares one argument, of type T, but has three actual arguments. Its
        // signature carries the outer Lib and T erased to its bound Number.
        assertTrue(constructor.argCount == 1 && constructor.actualArgCount == 3 && constructor.argumentList.argSymbol.type == t);
        assertEquals("(Lp/Lib;Ljava/lang/Number;)V", new String(constructor.getSignature()));

        // a default interface method is kept (not abstract), a static one is not seen
        RawClassSymbol i = member(p, lib, "I");
        // 0x400 is ACC_ABSTRACT: d keeps a body, while the static s is not entered, which leaves a
        // method count of 2.
        assertTrue(i.cd.methodCount == 2 && (((MethodSymbol) lookup(i, "d", 8)).access & 0x400) == 0 && lookup(i, "s", 8) == null);

        RawClassSymbol a = member(p, lib, "A");
        RawClassSymbol.AnnotationClassData acd = (RawClassSymbol.AnnotationClassData) a.cd;
        // The @Retention value is read into retention.
        assertTrue(acd.retention == RawClassSymbol.AnnotationClassData.RETENTION_RUNTIME && acd.target == 6);
        assertTrue((((MethodSymbol) lookup(a, "value", 8)).flags & MethodSymbol.MSF_DEFAULTVALUE) != 0);
    }

    @Test
    public void scopesMatchKindsShadowAndChainOverloads() {
        Parser p = parser();
        MethodSymbol valueOf = (MethodSymbol) lookup(load(p, "java.lang", "String"), "valueOf", 8);
        int overloads = 0;
        for (; valueOf != null; valueOf = valueOf.nextWithSameName)
            overloads++;
        // java.lang.String from the boot library has 9 valueOf overloads, linked through
        // nextWithSameName.
        assertEquals(9, overloads);

        // inner's outer scope is outer, and outer's is the unnamed package scope, so lookups and
        // isSubScopeOf follow that chain upward.
        LocalScope outer = new MethodScope(), inner = new LocalScope();
        inner.outerScope = outer;
        outer.outerScope = p.unnamedPackageScope;
        LabelSymbol label = new LabelSymbol(0, id("x"));
        LabelSymbol shadow = new LabelSymbol(0, id("x"));
        outer.enterSymbol(label);
        inner.enterSymbol(shadow);
        // The label in the inner scope hides the one with the same name in the outer scope. A
        // lookup for a different kind does not return a label.
        assertSame(shadow, inner.lookupSymbol(id("x"), false));
        assertSame(label, outer.lookupSymbol(id("x"), false));
        assertNull(inner.lookupSpecificSymbol(id("x"), 2, false));
        assertTrue(inner.isSubScopeOf(p.unnamedPackageScope) && !outer.isSubScopeOf(inner));
        // The global scope resolves the top-level package java but gives null for a package that
        // does not exist.
        assertTrue(p.globalScope.lookupSpecificSymbol(id("java"), 16, false) instanceof PackageSymbol);
        assertNull(p.globalScope.lookupSpecificSymbol(id("nosuchpackage"), 16, false));
    }

    @Test
    public void importDeclarationsAreEnteredWhileTheirFileIsWorkedOn() {
        Parser p = parser();
        RawClassSymbol string = p.javaLangStringSymbol;
        // The file imports String, and class C is marked as compiled from that file.
        ImportSymbol imported = new ImportSymbol(0, string, new ImportDescriptor(0));
        SourceFile file = new SourceFile(null);
        file.packageScope = p.unnamedPackageScope;
        file.importDeclarations = new Symbol[] {imported};
        RawClassSymbol compiled = new RawClassSymbol(0, id("C"), (short) 1, null, null, true, false);
        compiled.cd.ccd.sourceFile = file;

        // Saving the state makes C and its file current, and enters the file's imports into its
        // package scope. A class lookup in the scope itself still does not see them.
        Object state = p.saveResolutionState(compiled);
        assertTrue(p.currentClassSymbol == compiled && p.sourceFile == file && p.currentPackageScope == file.packageScope);
        assertSame(imported, p.unnamedPackageScope.lookupImportSymbol(id("String"), (byte) 32));
        assertNull(p.unnamedPackageScope.lookupClassInScope(id("String")));
        // Restoring clears the current class and file, and the import can no longer be looked up.
        p.restoreResolutionState(state);
        assertTrue(p.currentClassSymbol == null && p.sourceFile == null);
        assertNull(p.unnamedPackageScope.lookupSpecificSymbolInScope(id("String"), 32, false));
    }

    @Test
    public void messagesGoToTheirFileOrTheParserAndWarningsFollowTheTable() throws Exception {
        Parser p = parser();
        SourceFile file = new SourceFile(new FileStorage(new File("A.java")));
        p.sourceFileList.add(file);
        p.sourceFile = file;
        p.warning(null, Message.warningIsDeprecated, 1 << 12, "x");
        p.warning(null, Message.warningEmptyStatement, 2 << 12);
        assertTrue(file.messageList.size() == 1 && !p.errorFound);
        // With true as the third argument, the error sets errorFound but is not kept in the file,
        // so "class Y" never prints.
        p.error(Message.errorNotFound, 3 << 12, true, "class Y", "");
        assertTrue(file.messageList.size() == 1 && p.errorFound);
        p.error(Message.errorNotFound, 4 << 12, false, "class Z", "");
        // With no current file, the error about B.java is kept by the parser itself and is still
        // printed.
        p.sourceFile = null;
        p.error(Message.errorCannotReadSource, 0, false, "B.java");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // printMessages writes to System.out, which is swapped for a buffer and put back in
        // finally, even if printing fails.
        System.setOut(new PrintStream(out, true));
        try {
            p.printMessages(p.options.log);
        } finally {
            System.setOut(saved);
        }
        String s = out.toString();
        assertTrue(s, s.contains("A.java:4") && s.contains("class Z") && s.contains("B.java") && !s.contains("class Y"));
        // Two errors are counted: class Z and B.java.
        assertEquals(2, p.errorCount);

        Parser strict = parser("-Xwarnerror");
        // Under -Xwarnerror a warning sets errorFound.
        strict.warning(null, Message.warningEmptyStatement, 0);
        assertTrue(strict.errorFound);
    }
}

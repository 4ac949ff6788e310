/*
 * Checks the compiler's command-line jobs end to end. Each test writes Java sources into a JUnit
 * temporary folder and runs the compiler through TestSupport.compile with a list of arguments. It
 * asserts the exit code, then inspects the messages, the files written, or what the compiled
 * program's main prints. The compile helper turns each argument into a string and checks the code;
 * run loads a class from the output folder in a fresh loader and captures its output; written
 * reduces verbose output to the sorted names of the classes written. Two tests work below the
 * command line: one calls Compiler.main with an Options object, the other drives the Parser
 * directly.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.ojc.storage.FileStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line jobs as a user runs them, and the driver's rules they rest on. */
public class JobsTest {

    /**
     * A new folder is made before each test and deleted after it, so no test sees files written by
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments may mix Strings and Files because each one goes through toString; a null argument
     * would throw NullPointerException here.
     */
    private static TestSupport.Result compile(int code, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++)
            a[i] = args[i].toString();
        TestSupport.Result r = TestSupport.compile(a);
        // The whole result is the failure message, so a wrong exit code shows the compiler's full
        // output.
        assertEquals(r.toString(), code, r.code);
        return r;
    }

    /** main of the class, loaded afresh (and verified) from dir; its standard output. */
    private static String run(File dir, String cls) throws Exception {
        // System.out is process-wide, so it is saved here and restored in the finally block even
        // when main throws.
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null parent leaves only the bootstrap loader above this one, so the class and its
        // helpers come from dir and not from the test's own class path. Try-with-resources closes
        // the loader.
        try (URLClassLoader l = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null)) {
            System.setOut(new PrintStream(bytes, true));
            // The cast to Object passes the empty array as the single String[] argument instead of
            // spreading it as varargs.
            l.loadClass(cls).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(saved);
        }
        // Dropping carriage returns lets expected strings use bare newlines on any platform.
        return bytes.toString().replace("\r", "");
    }

    /**
     * For each "[writing" line of verbose output, the lazy prefix lets the group catch the last
     * run of word characters before ".class". For example, "[writing out/a/b/P.class" gives "P",
     * with no folder or package. The TreeSet removes duplicates and sorts, so the string is the
     * same in any writing order, e.g. "[A, B]".
     */
    private static String written(String verbose) {
        TreeSet<String> s = new TreeSet<>();
        for (Matcher m = Pattern.compile("\\[writing .*?(\\w+)\\.class").matcher(verbose); m.find(); )
            s.add(m.group(1));
        return s.toString();
    }

    /** @argfile, -d with packages, -recurse wildcards, -s, -p with -deploy of a resource. */
    @Test
    public void inputsOutputFolderAndDeploy() throws Exception {
        // out is not created here, so the run itself must create the -d folder.
        File src = tmp.newFolder("src"), out = new File(tmp.getRoot(), "out");
        TestSupport.write(src, "a/b/P.java", "package a.b;\npublic class P { public static void main(String[] s) {\n"
            + "System.out.println(new a.c.Q().q()); } }\n");
        TestSupport.write(src, "a/c/Q.java", "package a.c;\npublic class Q { public String q() { return \"q\"; } }\n");
        TestSupport.write(src, "a/c/d/R.java", "package a.c.d;\npublic class R { public static String r() { return \"r\"; } }\n");
        TestSupport.write(src, "a/b/e/S.java", "package a.b.e;\npublic class S { public String toString() { return \"s\"; } }\n");
        TestSupport.write(src, "T.java", "public class T { static String t() { return \"t\"; } }\n");
        TestSupport.write(src, "a/b/conf.properties", "k=v\n");
        // The argument file tests several routes at once: a comment line, a quoted -d path, a
        // wildcard that reaches R in a folder below a/c only through -recurse, and P with
        // conf.properties in a/b, named only through -p a.b.
        File args = TestSupport.write(tmp.getRoot(), "args", "# the output\n-d \"" + out + "\"\n-recurse " + src + "/a/c/*.java\n"
            + "-sourcepath " + src + " -deploy .properties -s " + src + "/T.java " + src + "/a/b/e/S.java -p a.b\n");
        // The leading "@" makes the path an argument file rather than a source.
        compile(0, "@" + args);
        assertTrue(new File(out, "a/c/d/R.class").isFile() && new File(out, "a/b/e/S.class").isFile() && new File(out, "T.class").isFile());
        assertEquals("k=v\n", new String(Files.readAllBytes(new File(out, "a/b/conf.properties").toPath())));
        // Running P, which calls Q, shows that both classes landed in out.
        assertEquals("q\n", run(out, "a.b.P"));
    }

    /** An argument file with no arguments adds none; one that can't be read ends the run. */
    @Test(timeout = 60000)
    public void emptyAndUnreadableArgumentFiles() throws Exception {
        // The timeout makes the test fail instead of hanging if reading a folder as an argument
        // file never returns.
        File dir = tmp.getRoot();
        File source = TestSupport.write(dir, "One.java", "public class One { }\n");
        // The argument file holds only a comment line, yet the run must still succeed and compile
        // One.
        compile(0, "-d", dir, "@" + TestSupport.write(dir, "empty", "# nothing here\n"), source);
        assertTrue(new File(dir, "One.class").isFile());
        // A folder cannot be read as an argument file, so the run ends with exit code 1 and the
        // "cannot read" message.
        assertTrue(compile(1, "-d", dir, "@" + tmp.newFolder(), source).out.startsWith("Error: cannot read "));
    }

    /** The embedding API: storages in, and the IDE may refuse each class file written (result 3). */
    @Test
    public void embeddingApiAndWriteVeto() throws Exception {
        // The first pass refuses the write and the second allows it. The veto must give result 3
        // while a write is still attempted, and an accepted write gives 0.
        File dir = tmp.getRoot(), source = TestSupport.write(dir, "V.java", "public class V { }\n");
        for (boolean allow : new boolean[] { false, true }) {
            // The old class file is removed first, so the check after the loop sees only what the
            // allowed pass wrote.
            new File(dir, "V.class").delete();
            Options o = new Options(new SystemLog());
            o.destinationDir = dir.getPath() + File.separator;
            ArrayList<String> names = new ArrayList<>();
            // names.add always returns true here, so the callback records the class name and then
            // returns allow.
            o.ideEnv = (storage, cls, x, a, b) -> names.add(cls) && allow;
            ArrayList<Object> sources = new ArrayList<>(Arrays.asList(new FileStorage(source)));
            assertEquals(allow ? 0 : 3, Compiler.main(sources, o));
            // A fresh list each pass shows that the callback ran exactly once, for V, in both
            // passes.
            assertEquals("[V]", names.toString());
        }
        // The allowed pass is the last one, so V.class must exist after the loop.
        assertTrue(new File(dir, "V.class").isFile());
    }

    /** -g writes line, source and local variable tables, -g:none none; -nowrite writes nothing. */
    @Test
    public void debugInformationAndNoWrite() throws Exception {
        // The three table names appear as Utf8 strings in the constant pool, so a plain search of
        // the file's bytes finds them.
        File dir = tmp.getRoot();
        File source = TestSupport.write(dir, "G.java", "public class G { static int f(int a) { int b = a; return b; } }\n");
        String[] tables = { "LineNumberTable", "SourceFile", "LocalVariableTable" };
        // The empty entry is the run without any -g option; -O stands in its place so the argument
        // list keeps the same shape.
        for (String g : new String[] { "-g", "-g:none", "" }) {
            compile(0, g.isEmpty() ? "-O" : g, "-d", dir, source);
            // ISO-8859-1 maps each byte to exactly one char, so a search of the string is a search
            // of the raw bytes.
            String bytes = new String(Files.readAllBytes(new File(dir, "G.class").toPath()), StandardCharsets.ISO_8859_1);
            for (int i = 0; i < 3; i++)
                assertEquals(g + " " + tables[i], g.equals("-g") || g.isEmpty() && i < 2, bytes.contains(tables[i]));
        }
        new File(dir, "G.class").delete();
        // The class file is deleted before this run, so its absence afterwards shows that -nowrite
        // wrote nothing.
        compile(0, "-nowrite", "-d", dir, source);
        assertFalse(new File(dir, "G.class").exists());
    }

    /** -exclude drops the calls to void static methods of the classes named; a package on no path can be named. */
    @Test
    public void excludedCalls() throws Exception {
        // Log.p is void and static, so its calls can be dropped, while q returns a value. Package
        // dbg sits on no class or source path and is compiled only as a named file.
        File dir = tmp.getRoot();
        File log = TestSupport.write(dir, "dbg/Log.java", "package dbg;\npublic class Log { public static void p(String s) { System.out.println(s); }\n"
            + "public static String q() { return \"q\"; } }\n");
        File e = TestSupport.write(dir, "E.java", "import dbg.Log;\npublic class E { public static void main(String[] a) { dbg.Log.p(\"p\"); Log.p(Log.q()); } }\n");
        // Without -exclude, both calls to p run: one through the qualified name and one through
        // the import.
        compile(0, "-d", dir, log, e);
        assertEquals("p\nq\n", run(dir, "E"));
        // Recompiling into the same folder replaces E.class, and run loads it afresh. An empty
        // output shows that both calls to p were removed, the one with the nested Log.q() argument
        // included.
        compile(0, "-exclude", "dbg.Log", "-d", dir, log, e);
        assertEquals("", run(dir, "E"));
    }

    /** Warning switches, the message limit and -Xstdout. */
    @Test
    public void warningsLimitsAndOutputFile() throws Exception {
        File dir = tmp.getRoot();
        File source = TestSupport.write(dir, "W.java", "import java.util.*;\npublic class W {\n"
            + "    @Deprecated static void old() { }\n"
            + "    void f() { List raw = new ArrayList(); List<String> l = raw; l.add(\"x\"); int v = 1; }\n"
            + "}\nclass U { void g() { W.old(); } }\n");
        // Each expected warning carries its line and column, so a match proves both the warning
        // kind and where it was reported.
        String unused = "4:82: Warning: value assigned to variable v is never used", deprecated = "6:24: Warning: method old() is deprecated",
            unchecked = "4:57: Warning: unchecked conversion";
        // By default only the unused-value warning appears; deprecation and unchecked warnings
        // stay off.
        String out = compile(0, "-d", dir, source).out;
        assertTrue(out, out.contains(unused) && !out.contains(deprecated) && !out.contains(unchecked));
        // -nowarn:21 removes the unused-value warning, while -deprecation and -Xlint:unchecked add
        // the other two.
        out = compile(0, "-nowarn:21", "-deprecation", "-Xlint:unchecked", "-d", dir, source).out;
        assertTrue(out, !out.contains(unused) && out.contains(deprecated) && out.contains(unchecked));
        // split giving two pieces means "Warning" occurs exactly once: after -nowarn, -warn:7
        // turns the deprecation warning back on alone.
        out = compile(0, "-nowarn", "-warn:7", "-d", dir, source).out;
        assertTrue(out, out.contains(deprecated) && out.split("Warning").length == 2);
        // With all warnings on and a limit of 2, the limit message appears, yet the exit code
        // stays 0 because none of the messages is an error.
        assertTrue(compile(0, "-warn", "-msglimit:2", "-d", dir, source).out.contains("Error: too many errors and warnings"));
        File file = new File(dir, "out.txt");
        // -Xstdout sends the messages to the file, so nothing is captured. The verbose summary
        // counts 2 classes, W and U, from 1 file.
        assertEquals("", compile(0, "-Xstdout", file, "-verbose", "-d", dir, source).out);
        out = new String(Files.readAllBytes(file.toPath()));
        assertTrue(out, out.contains("W.class") && out.contains("1 file, generating 2 classes]"));
    }

    /** -target 1.1 to 1.6: the class-file version, and the classes load and run on this JVM. */
    @Test
    public void targetVersions() throws Exception {
        String[] targets = { "1.1", "1.2", "1.3", "1.4", "1.5", "1.6" };
        // Each version is major << 16 | minor; 1.1 is major 45, minor 3, and the later targets
        // have minor 0.
        int[] versions = { 45 << 16 | 3, 46 << 16, 47 << 16, 48 << 16, 49 << 16, 50 << 16 };
        for (int i = 0; i < targets.length; i++) {
            File dir = tmp.newFolder();
            File source = TestSupport.write(dir, "T.java", "public class T {\n    interface G { String g(); }\n"
                + "    class In { int k() { return 2; } }\n    public static void main(String[] a) {\n"
                + "        G g = new G() { public String g() { return \"g\"; } };\n"
                + "        System.out.println(g.g() + new T().new In().k() + T.class.getName() + String[].class.getName());\n    }\n}\n");
            // The first four targets compile with -source 1.3, and 1.5 and 1.6 use a source level
            // equal to the target.
            compile(0, "-source", i < 4 ? "1.3" : targets[i], "-target", targets[i], "-d", dir, source);
            byte[] b = Files.readAllBytes(new File(dir, "T.class").toPath());
            // Bytes 4-5 of a class file hold the minor version and bytes 6-7 the major, both
            // big-endian; this rebuilds major << 16 | minor. For example, with target 1.6 the
            // bytes 0,0,0,50 give 50 << 16.
            assertEquals(targets[i], versions[i], (b[6] & 0xff) << 24 | (b[7] & 0xff) << 16 | (b[4] & 0xff) << 8 | b[5] & 0xff);
            // The output shows that the anonymous class, the inner class, the class literal and
            // the array class literal all work on the running JVM at every target.
            assertEquals("g2T[Ljava.lang.String;\n", run(dir, "T"));
        }
    }

    /**
     * -make: only sources that changed, or whose classes went, and their direct dependents are
     * compiled again (a folded constant counts as a use), finding the classes of the others in
     * the output folder; -rebuild compiles all.
     */
    @Test
    public void make() throws Exception {
        File dir = tmp.getRoot(), out = tmp.newFolder("out"), deps = new File(dir, "deps");
        File a = TestSupport.write(dir, "A.java", "public class A { public static void main(String[] s) { System.out.println(B.b() + D.K); } }\n");
        File b = TestSupport.write(dir, "B.java", "public class B { static String b() { return \"b\"; } }\n");
        File c = TestSupport.write(dir, "C.java", "public class C { }\n");
        File d = TestSupport.write(dir, "D.java", "public class D { static final int K = 1; }\n");
        // The deps file does not exist before the first run; the same arguments are reused for
        // every run below.
        Object[] args = { "-verbose", "-make", deps, "-d", out, a, b, c, d };
        assertEquals("[A, B, C, D]", written(compile(0, args).out));
        // Nothing changed, so nothing is written.
        assertEquals("[]", written(compile(0, args).out));
        // The timestamp is moved 5 seconds ahead so the change is seen even on file systems with
        // coarse time resolution. B is recompiled together with A, which calls it.
        b.setLastModified(b.lastModified() + 5000);
        assertEquals("[A, B]", written(compile(0, args).out));
        TestSupport.write(dir, "D.java", "public class D { static final int K = 2; }\n");
        d.setLastModified(d.lastModified() + 5000);
        // A must be recompiled although its source is unchanged, because the old value of D.K was
        // folded into A's code.
        assertEquals("[A, D]", written(compile(0, args).out));
        // "b2" shows that the recompiled A carries the new constant 2.
        assertEquals("b2\n", run(out, "A"));
        new File(out, "C.class").delete();
        // Only the source whose class file is gone is compiled again; nothing depends on C.
        assertEquals("[C]", written(compile(0, args).out));
        Object[] rebuild = new Object[args.length + 1];
        System.arraycopy(args, 0, rebuild, 1, args.length);
        // -rebuild is put in front of the same arguments and recompiles all four classes despite
        // the up-to-date dependency data.
        rebuild[0] = "-rebuild";
        assertEquals("[A, B, C, D]", written(compile(0, rebuild).out));
    }

    /**
     * Classes found only on the source path, one through another: each is resolved and written
     * once, and each error is reported once.
     */
    @Test
    public void sourcePathChainResolvedOnce() throws Exception {
        File dir = tmp.getRoot(), src = tmp.newFolder("src");
        // Only A is named; B, C and D (through the superclass) and K and F (through the static
        // import) must be found on the source path.
        File a = TestSupport.write(dir, "A.java", "import static p.K.NAME;\npublic class A extends p.B {\n"
            + "    public static void main(String[] s) { System.out.println(new A().b() + NAME); }\n}\n");
        TestSupport.write(src, "p/B.java", "package p;\npublic class B { public String b() { return C.c(); } }\n");
        TestSupport.write(src, "p/C.java", "package p;\nclass C { static String c() { return new D().toString(); } }\n");
        TestSupport.write(src, "p/D.java", "package p;\nclass D { public String toString() { return \"d\" + bad; } }\n");
        TestSupport.write(src, "p/K.java", "package p;\npublic class K { public static final String NAME = \"k\" + F.x; }\n");
        TestSupport.write(src, "p/F.java", "package p;\nclass F { static String x = \"x\"; }\n");
        String out = compile(1, "-verbose", "-sourcepath", src, "-d", dir, a).out;
        // The error in D is reached through the chain A to B to C, yet it is reported just once.
        assertEquals(out, 1, out.split("cannot find variable bad").length - 1);
        // Six "[resolving" lines means that each of A, B, C, D, K and F is resolved exactly once.
        assertEquals(out, 6, out.split("\\[resolving").length - 1);
        TestSupport.write(src, "p/D.java", "package p;\nclass D { public String toString() { return \"d\"; } }\n");
        compile(0, "-sourcepath", src, "-d", dir, a);
        // "dkx" comes from D, then K.NAME, which folds F.x in at run time.
        assertEquals("dkx\n", run(dir, "A"));
    }

    /** A local class in a static method has, like an anonymous class there, no outer instance. */
    @Test
    public void localClassInStaticContext() throws Exception {
        Options o = new Options(new SystemLog());
        // Identifiers and symbols are set up before any Parser is made, for the target version
        // just chosen.
        Identifier.initializeIdentifiers(o.targetJDKVersion);
        Symbol.initializeSymbols();
        o.bootClasspath = o.makeClassPath(TestSupport.BOOT, "", false, false);
        Parser parser = new Parser(o);
        parser.addSourceFile(new oracle.ojc.storage.FileStorage(TestSupport.write(tmp.getRoot(), "L.java",
            "class L { static void s() { class A { } } void i() { class B { } } }\n")));
        parser.readSources();
        // Index 1 is A in the static method and index 2 is B in the instance method. Bit 8 is
        // ACC_STATIC, so it must be set for A and clear for B.
        assertEquals(8, ((RawClassSymbol) parser.classSymbolList.get(1)).access & 8);
        assertEquals(0, ((RawClassSymbol) parser.classSymbolList.get(2)).access & 8);
    }

    /**
     * Driver rules: a constructor accessor of an enum with a constant body; a final local read
     * only by an inner class counts as used; code and constant pools beyond the class-file limits.
     */
    @Test
    public void generatedClassesAndClassFileLimits() throws Exception {
        File dir = tmp.getRoot();
        File en = TestSupport.write(dir, "En.java", "public class En {\n"
            + "    enum Color { RED { String n() { return \"r\"; } }, GREEN; private Color() { } String n() { return \"g\"; } }\n"
            + "    public static void main(String[] a) {\n        final String s = \"s\";\n"
            + "        Runnable r = new Runnable() { public void run() { System.out.println(s + Color.RED.n() + Color.GREEN.n()); } };\n"
            + "        r.run();\n    }\n}\n");
        // With no warnings, the final local s read only inside the anonymous Runnable counts as
        // used.
        assertFalse(compile(0, "-d", dir, en).out.contains("Warning"));
        // "srg" shows s, then RED's constant body overriding n, then GREEN using the enum's own n,
        // all working through the private constructor.
        assertEquals("srg\n", run(dir, "En"));
        StringBuilder code = new StringBuilder("public class Code {\n    static int f(int s) {\n");
        StringBuilder pool = new StringBuilder("public class Pool {\n");
        // The first 11000 iterations add arithmetic statements to f. All 22000 add a string
        // constant field to Pool, and each needs a name entry, a value entry and a String entry:
        // at least 66000 constant-pool entries, above the 65535 a class file can index.
        for (int i = 0; i < 22000; i++) {
            code.append(i < 11000 ? "s = s * 31 + 7;\n" : "");
            pool.append("static final String a" + i + " = \"v" + i + "\";\n");
        }
        String out = compile(1, "-d", dir, TestSupport.write(dir, "Code.java", code + "return s;\n    }\n}\n")).out;
        assertTrue(out, out.contains("Code.java:2:16: Error: method f(int) is too large for a class file"));
        out = compile(1, "-d", dir, TestSupport.write(dir, "Pool.java", pool + "}\n")).out;
        assertTrue(out, out.contains("Pool.java:1:14: Error: class Pool is too large for a class file"));
        // Neither oversized class leaves a class file behind.
        assertFalse(new File(dir, "Code.class").exists() || new File(dir, "Pool.class").exists());
    }
}

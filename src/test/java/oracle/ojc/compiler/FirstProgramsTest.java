/*
 * Compiles small complete programs through the compiler's command-line entry point, runs the
 * written classes on a JVM, and compares their output with values traced by hand. compile writes
 * one source into a new temporary folder and asks for classes in its out subfolder. run returns
 * the program's output with carriage returns removed. Other tests call the entry point directly to
 * check exit code 1, the reported place and message, and which class files exist afterwards.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** First programs compiled as a user does and run on the JVM with the verifier on. */
public class FirstProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File compile(String name, String source) throws Exception {
        File dir = tmp.newFolder();
        File out = new File(dir, "out");
        // Nothing creates out before this call, so the classes later run from it are the ones the
        // compiler wrote there.
        TestSupport.Result r = TestSupport.main("-d", out.getPath(), TestSupport.write(dir, name + ".java", source).getPath());
        assertEquals(r.toString(), 0, r.code);
        return out;
    }

    private static String run(File classes, String name, String... args) throws Exception {
        TestSupport.Result r = TestSupport.java(classes, name, args);
        assertEquals(r.toString(), 0, r.code);
        // Stripping \r lets the expected strings use \n whatever line ending the platform prints.
        return r.out.replace("\r", "");
    }

    @Test
    public void helloWithAndWithoutOutputFolder() throws Exception {
        String hello = "public class Hello {\n    public static void main(String[] args) {\n"
            + "        System.out.println(\"Hello, world\");\n    }\n}\n";
        assertEquals("Hello, world\n", run(compile("Hello", hello), "Hello"));
        // Without -d the class file must be written beside its source, in the same folder.
        File dir = tmp.newFolder();
        File source = TestSupport.write(dir, "Hello.java", hello);
        assertEquals(0, TestSupport.main(source.getPath()).code);
        assertTrue(new File(dir, "Hello.class").isFile());
    }

    @Test
    public void classWithFieldsMethodsAndLoops() throws Exception {
        File out = compile("Calc", "public class Calc {\n"
            + "    static int calls;\n"
            + "    int factor;\n"
            + "    Calc(int factor) { this.factor = factor; }\n"
            + "    int sumTo(int n) {\n"
            + "        int sum = 0;\n"
            + "        int i = 1;\n"
            + "        while (i <= n) { sum = sum + i * factor; i = i + 1; }\n"
            + "        calls = calls + 1;\n"
            + "        return sum;\n"
            + "    }\n"
            + "    static String sign(int v) {\n"
            + "        if (v < 0) return \"negative\"; else if (v == 0) return \"zero\";\n"
            + "        return \"positive\";\n"
            + "    }\n"
            + "    public static void main(String[] args) {\n"
            + "        int n = Integer.parseInt(args[0]);\n"
            + "        Calc c = new Calc(2);\n"
            + "        int r = c.sumTo(n) - 10;\n"
            + "        System.out.println(\"n=\" + n + \" r=\" + r + \" \" + sign(r) + \" \" + r / 3 + \" \" + r % 3 + \" calls=\" + calls);\n"
            + "    }\n"
            + "}\n");
        // With 4 the loop sums 2 * (1 + 2 + 3 + 4) = 20, so r = 10, 10 / 3 = 3 and 10 % 3 = 1.
        // calls is 1 because each run starts a new JVM.
        assertEquals("n=4 r=10 positive 3 1 calls=1\n", run(out, "Calc", "4"));
        // With 0 the loop never runs and r = -10. Integer division and remainder truncate toward
        // zero, giving -3 and -1.
        assertEquals("n=0 r=-10 negative -3 -1 calls=1\n", run(out, "Calc", "0"));
    }

    @Test
    public void libraryClass() throws Exception {
        File out = compile("Lists", "import java.util.ArrayList;\n"
            + "public class Lists {\n"
            + "    public static void main(String[] args) {\n"
            + "        ArrayList<String> list = new ArrayList<String>();\n"
            + "        list.add(\"a\");\n"
            + "        list.add(\"b\");\n"
            + "        String last = list.get(list.size() - 1);\n"
            + "        System.out.println(list.size() + last);\n"
            + "    }\n"
            + "}\n");
        // size() + last adds an int to a String, so 2 and b are concatenated rather than summed.
        assertEquals("2b\n", run(out, "Lists"));
    }

    @Test
    public void typeErrorWritesNoClass() throws Exception {
        File dir = tmp.newFolder();
        File source = TestSupport.write(dir, "Bad.java", "public class Bad {\n\n    static int count = \"many\";\n}\n");
        TestSupport.Result r = TestSupport.main("-d", dir.getPath(), source.getPath());
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, java.util.regex.Pattern.compile("Bad.java:3:.*incompatible types: found .*String, required int").matcher(r.out).find());
        // A failed compile must leave no class file in the output folder.
        assertFalse(new File(dir, "Bad.class").exists());
    }

    @Test
    public void bootClassPathWithoutObject() throws Exception {
        File dir = tmp.newFolder();
        File source = TestSupport.write(dir, "Hello.java", "class Hello {}\n");
        // A new empty folder as boot class path leaves java.lang.Object unfound. The message must
        // name that class and must not contain the word internal in any letter case.
        TestSupport.Result r = TestSupport.main("-bootclasspath", tmp.newFolder().getPath(), "-d", dir.getPath(), source.getPath());
        assertEquals(r.toString(), 1, r.code);
        assertTrue(r.out, r.out.contains("java.lang.Object") && !r.out.toLowerCase().contains("internal"));
    }

    /** Rules of the nodes: numeric types, folding, boxing, concatenation, outer members. */
    @Test
    public void expressionRules() throws Exception {
        File out = compile("Rules", "public class Rules {\n"
            + "    static final int K = 6 * 7;\n"
            + "    static final String S = \"k\" + K + 'c';\n"
            + "    private static int hidden = 5;\n"
            + "    private int mine = 8;\n"
            + "    static class Nested { int get() { hidden = hidden + 1; return hidden; } }\n"
            + "    class Inner { int get() { return mine * 2; } }\n"
            + "    public static void main(String[] args) {\n"
            + "        long big = 3000000000L;\n"
            + "        double d = 0.0 / 0.0;\n"
            + "        float f = 1.5f;\n"
            + "        Integer boxed = 40;\n"
            + "        int unboxed = boxed + 2;\n"
            + "        System.out.println(S + \" \" + (big * 2) + \" \" + (big > 2147483647) + (d == d) + (d != d) + (f < 2));\n"
            + "        System.out.println(unboxed + \" \" + (boxed == unboxed - 2) + \" \" + f * 2 + 'x' + (char) 65 + 1L + null);\n"
            + "        System.out.println(new Nested().get() + new Nested().get() + \" \" + new Rules().new Inner().get());\n"
            + "    }\n"
            + "}\n");
        // K folds to 42 and S to k42c, and big * 2 stays long at 6000000000. NaN is unequal to
        // itself, so d == d is false and d != d is true. boxed == unboxed - 2 unboxes to 40 == 40.
        // f * 2 prints 3.0, followed by x, A, 1 and null. The two Nested calls return 6 and 7,
        // added to 13 before the string, and Inner doubles mine to 16.
        assertEquals("k42c 6000000000 truefalsetruetrue\n42 true 3.0xA1null\n13 16\n", run(out, "Rules"));
    }

    /** A return leaves through the enclosing finally bodies: jsr below target 1.5, inlined from 1.5. */
    @Test
    public void returnThroughFinally() throws Exception {
        String source = "public class Fin {\n    static String log = \"\";\n"
            + "    static long f(int v) {\n        try {\n            try { if (v > 1) return v * 10; } finally { log = log + \"in\" + v; }\n"
            + "            while (true) { return v; }\n        } finally { log = log + \"out\"; }\n    }\n"
            + "    public static void main(String[] args) { System.out.println(f(3) + \" \" + f(1) + \" \" + log); }\n}\n";
        // The source level is 1.4 for both targets, so only the target chooses between jsr
        // subroutines and inlined finally code. Both must give the same output.
        for (String target : new String[] { "1.4", "1.5" }) {
            File dir = tmp.newFolder();
            File file = TestSupport.write(dir, "Fin.java", source);
            assertEquals(0, TestSupport.main("-source", "1.4", "-target", target, "-d", dir.getPath(), file.getPath()).code);
            // f(3) returns 30 from the inner try and runs both finally bodies. f(1) runs the inner
            // finally, returns 1 from the loop, then runs the outer finally. log is read after
            // both calls, giving in3outin1out.
            assertEquals("30 1 in3outin1out\n", run(dir, "Fin"));
        }
    }

    /** With -forcecodegen an erroneous statement is compiled to throw its error. */
    @Test
    public void forcedCodeThrowsTheError() throws Exception {
        File dir = tmp.newFolder();
        File source = TestSupport.write(dir, "Forced.java", "public class Forced {\n    public static void main(String[] args) {\n"
            + "        System.out.println(\"before\");\n        int x = undefined + 1;\n    }\n}\n");
        // The compile still exits with 1 because the error is reported, yet a class is written
        // that can be run.
        assertEquals(1, TestSupport.main("-forcecodegen", "-d", dir.getPath(), source.getPath()).code);
        // The run's exit code is left unchecked because the program ends in the thrown Error; only
        // its output is tested.
        TestSupport.Result r = TestSupport.java(dir, "Forced");
        assertTrue(r.out, r.out.startsWith("before") && r.out.contains("java.lang.Error: cannot find variable undefined"));
    }

    /** Checking errors of the nodes, each reported at its line. */
    @Test
    public void checkingErrors() throws Exception {
        File dir = tmp.newFolder();
        File source = TestSupport.write(dir, "Errs.java", "public class Errs {\n"
            + "    int field;\n"
            + "    static int a() { int x; return x; }\n"
            + "    static int b() { return field; }\n"
            + "    static int c() { return 1; return 2; }\n"
            + "    static void d() { final int y = 1; y = 2; }\n"
            + "    static int e() { return nothing; }\n"
            + "    static int f(int v) { if (v > 0) { return 1; } }\n"
            + "    static void g() { return 3; }\n"
            + "    static boolean h(String s) { return s < 1; }\n"
            + "}\n");
        TestSupport.Result r = TestSupport.main("-d", dir.getPath(), source.getPath());
        assertEquals(r.toString(), 1, r.code);
        String[] expected = { "3:.*x might not have been initialized", "4:.*non-static .*field.* static context",
            "5:.*unreachable statement", "6:.*cannot assign a value to final variable .*y",
            "7:.*cannot find variable nothing", "8:", "9:.*incompatible types: found int, required void",
            "10:.*operator < cannot be applied to .*String and int" };
        for (String e : expected) {
            // find matches anywhere in the output, so the order in which errors are reported does
            // not matter.
            assertTrue(e + "\n" + r.out, java.util.regex.Pattern.compile("Errs.java:" + e).matcher(r.out).find());
        }
    }
}

/*
 * Compiles generated Java sources with the compiler under test, runs each class on a JVM and
 * compares what it prints with values traced by hand. Each test builds its source as a string, so
 * sizes such as the number of statements or locals come from loop counts. run fails the test on a
 * nonzero exit code of either step and returns the output.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules of the bytecode generator, through compiled programs run under the verifier. */
public class CodeGenerationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every call takes a new folder from the rule, so tests can reuse class names without
     * clashing. Each assertion message is the whole result, so a failure shows the compiler's or
     * the program's output.
     */
    private String run(String cls, String source, String... options) throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        out.mkdir();
        TestSupport.Result compiled = TestSupport.compile(out, TestSupport.write(dir, cls + ".java", source), options);
        assertEquals(compiled.toString(), 0, compiled.code);
        TestSupport.Result result = TestSupport.java(out, cls);
        assertEquals(result.toString(), 0, result.code);
        return result.out;
    }

    /** A loop around more than 32767 bytes of code: the method is generated again with wide branches. */
    @Test
    public void branchesBeyond16Bits() throws Exception {
        StringBuilder s = new StringBuilder("public class Big { public static void main(String[] a) {\n"
                                            + "int s = 0; int i = 0;\nwhile (i < 3) {\n");
        // Each of the 4000 copies adds 3 * i + 7. The three passes therefore add 28000, 40000 and
        // 52000, which is the 120000 checked below.
        for (int k = 0; k < 4000; k++)
            s.append("s = s + i * 3 + 7;\n");
        s.append("i = i + 1;\n}\nSystem.out.println(\"s=\" + s);\n} }\n");
        assertEquals("s=120000\n", run("Big", s.toString()));
    }

    /**
     * try/catch/finally with a return through the finally, locals beyond slot 255 (wide loads,
     * stores and ret), with the finally inlined (1.5) and as a subroutine (1.4).
     */
    @Test
    public void finallyAndWideSlots() throws Exception {
        StringBuilder s = new StringBuilder("public class Slots {\nstatic int f(String n) {\n");
        // In the static method f, n is slot 0 and vk is slot k + 1. So v255 sits in slot 256, v299
        // in slot 300, and big and d lie above them.
        for (int k = 0; k < 300; k++)
            s.append("int v" + k + " = " + k + ";\n");
        s.append("long big = 10000000000L; double d = 2.5;\n"
                 + "try {\nif (Integer.parseInt(n) > 0) return v299 + 1;\nbig = 7L;\n"
                 + "} catch (NumberFormatException e) {\nd = 0.5;\n"
                 + "} finally {\nSystem.out.println(\"finally \" + big + \" \" + d);\n}\n"
                 + "return v255;\n}\n"
                 + "public static void main(String[] a) {\nSystem.out.println(f(\"1\"));\n"
                 + "System.out.println(f(\"0\"));\nSystem.out.println(f(\"x\"));\n}\n}\n");
        // f("1") returns v299 + 1 = 300 after its finally prints the untouched values. f("0") sets
        // big to 7 and returns v255. f("x") fails to parse, sets d to 0.5 and returns 255. Each
        // finally line comes before its number because main prints only after f returns.
        String expected = "finally 10000000000 2.5\n300\nfinally 7 2.5\n255\nfinally 10000000000 0.5\n255\n";
        assertEquals(expected, run("Slots", s.toString(), "-g"));
        // The same output must come from a build with debug information and from a 1.4 build.
        assertEquals(expected, run("Slots", s.toString(), "-source", "1.4", "-target", "1.4"));
    }

    /** Accessors to private members from nested classes, outer instances, enum and bridge methods. */
    @Test
    public void generatedMethods() throws Exception {
        // Deep.d adds secret * 2 = 82 to Inner.get, which is 42 + 41 = 83, before concatenating,
        // so it prints 165<x>. make reaches the private constructor that prints nested, and
        // b.get() goes through Box's erased get.
        String s = "public class Acc {\nprivate int secret = 41;\nprivate int peek() { return secret + 1; }\n"
                   + "private static String hidden(String s) { return \"<\" + s + \">\"; }\n"
                   + "private Acc(String why) { System.out.println(why); }\nAcc() { }\n"
                   + "class Inner { int get() { return peek() + secret; }\n"
                   + "class Deep { String d() { return secret * 2 + get() + hidden(\"x\"); } } }\n"
                   + "static class Nested { Acc make() { return new Acc(\"nested\"); } }\n"
                   + "enum Color { RED, GREEN, BLUE }\n"
                   + "static abstract class Box<T> { abstract T get(); }\n"
                   + "static class SBox extends Box<String> { String get() { return \"sbox\"; } }\n"
                   + "public static void main(String[] args) {\nAcc.Inner in = new Acc().new Inner();\n"
                   + "System.out.println(in.new Deep().d());\nnew Nested().make();\n"
                   + "System.out.println(Color.values().length + \" \" + Color.valueOf(\"GREEN\"));\n"
                   + "Box<String> b = new SBox();\nSystem.out.println(b.get());\n}\n}\n";
        assertEquals("165<x>\nnested\n3 GREEN\nsbox\n", run("Acc", s));
    }

    /** Below target 1.5 class literals go through class$; an interface's cache fields sit in a helper class. */
    @Test
    public void classLiteralsBefore15() throws Exception {
        String s = "public class Old {\ninterface I { Class C = Old.class; }\n"
                   + "public static void main(String[] args) {\n"
                   + "System.out.println(String.class.getName() + \" \" + Old[].class.getName() + \" \" + I.C.getName());\n}\n}\n";
        // Old[].class prints in the JVM's descriptor form [LOld;, and I.C is read from the
        // interface field holding Old.class.
        assertEquals("java.lang.String [LOld; Old\n", run("Old", s, "-source", "1.4", "-target", "1.4"));
    }
}

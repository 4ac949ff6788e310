/*
 * Compiles method bodies into a temporary folder and runs them only when compilation succeeds.
 * Printed values are checked against constant, definite-assignment, boxing and finally rules, with
 * the same jumps also built as 1.4 subroutines. Other sources must fail with errors at given
 * lines.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Method bodies as javac compiles them: constants, definite (un)assignment, boxing, finally. */
public class FlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * once throws from its finally while the log holds only f, so the exception escapes its own
     * catch clause. nested(1) returns 1 - 1 = 0. nested(3) throws, raises k to 4 and returns 9
     * from the inner finally, which the outer k-- cannot change.
     */
    private static final String JUMPS = "static StringBuffer log = new StringBuffer();\n"
        + "static int once() { try { return 1; } catch (IllegalStateException e) { log.append(\"c\"); return 2; }\n"
        + "finally { log.append(\"f\"); if (log.length() < 5) throw new IllegalStateException(); } }\n"
        + "static int nested(int k) {\ntry { if (k > 2) throw new RuntimeException(); } catch (RuntimeException e) {\n"
        + "try { k++; } finally { try { if (k > 3) return 9; } catch (RuntimeException e2) { k++; } }\n"
        + "} finally { k--; }\nreturn k;\n}\n";

    private TestSupport.Result run(String name, String source, String... options) throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        TestSupport.Result r = TestSupport.compile(out, TestSupport.write(dir, name + ".java", source), options);
        // A failed compile is returned as it is so a test can read the compiler's messages; only a
        // successful compile is run.
        return r.code != 0 ? r : TestSupport.java(out, name);
    }

    @Test
    public void bodiesRun() throws Exception {
        String source = "public class B {\n" + JUMPS
            + "static String kind(int v) { final int L = 5; switch (v) { case L: String s = \"L\"; return s; default: return \"-\";\n}\n}\n"
            + "public static void main(String[] a) {\nfinal int fi = 10; byte fb = fi;\nboolean c = a.length == 0;\n"
            + "final int x; if (c) x = 1; else x = 2;\nfinal int y; boolean t = c ? (y = 3) > 0 : (y = 4) > 0;\n"
            + "final int z; while (c) { z = 5; break; }\n"
            + "Object o = (Object) 1.5f; Object[] arr = {1, 'c'}; Comparable<Integer> cmp = 7; Byte bb = 1;\n"
            + "Object cond = c ? bb : (byte) 2; int sum = 0; for (Integer i : new int[] {1, 2}) sum += i;\n"
            + "System.out.println(fb + kind(5) + x + y + o + arr[1] + cmp + cond.getClass().getSimpleName() + sum);\n"
            + "try { once(); } catch (IllegalStateException e) { System.out.println(log); }\n"
            + "System.out.println(nested(1) + \" \" + nested(3));\n}\n}\n";
        TestSupport.Result r = run("B", source, "-g");
        // With no arguments c is true, so x = 1 and y = 3. fb holds the constant 10 and case L
        // matches 5. cond unboxes bb and is boxed again as Byte, and the boxed loop sum is 3.
        assertEquals(r.toString(), "10L131.5c7Byte3\nf\n0 9\n", r.out);
        // the jumps as jsr subroutines pass the verifier
        r = run("Old", "public class Old {\n" + JUMPS + "public static void main(String[] a) {\n"
            + "try { once(); } catch (IllegalStateException e) { System.out.println(log); }\n"
            + "System.out.println(nested(1) + \" \" + nested(3));\n}\n}\n", "-source", "1.4", "-target", "1.4");
        assertEquals(r.toString(), "f\n0 9\n", r.out);
    }

    @Test
    public void errorsReported() throws Exception {
        TestSupport.Result r = run("E", "import java.util.*;\nclass E {\nstatic { if (E.class != null) return; }\n"
            + "void m(List<String> l) {\nfor (int i : l) { }\nL: { L: { } }\nNumber n = 'c';\n}\n}\n");
        for (int line = 3; line <= 7; line++) {
            assertTrue(r.toString(), r.out.contains("E.java:" + line + ":") ^ line == 4);
        }
        // A static initializer that always throws cannot complete normally, which must be reported
        // at its line with a nonzero exit code.
        r = run("I", "class I {\nstatic { throw new RuntimeException(); }\n}\n");
        assertTrue(r.toString(), r.out.contains("I.java:2:") && r.code != 0);
    }
}

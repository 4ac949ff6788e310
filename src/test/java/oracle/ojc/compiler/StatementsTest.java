/*
 * Compiles source strings with the in-process compiler, runs the resulting classes in a child JVM
 * with the verifier on, and compares what they print. `JUMPS` is shared by two programs, so the
 * same labelled-jump and `finally` behaviour is checked at the default level and at source and
 * target 1.4. The enum test compiles into one output folder twice and the second time recompiles
 * only the enum, so the old `U.class` runs against the new constants. The errors test compares the
 * full error text of one file.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** switch, break, continue, do, throw, synchronized, assert and labels in compiled programs. */
public class StatementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Traced: the outer loop gives "01 02 11 12" (`j == 3` continues outer, `i == 2` breaks it).
     * The do loop skips `k == 2`, since `continue` goes to the condition, giving "k1k3k4". The try
     * loop appends " t0 f0 f1 f2", because `finally` runs on `continue` and on `break`. Then
     * `break b` still runs `finally` for " F", and the lock is no longer held, giving "false".
     */
    private static final String JUMPS = "static String jumps() {\nString s = \"\";\n"
        + "outer: for (int i = 0; i < 4; i = i + 1) {\nint j = 0;\nwhile (true) {\nj = j + 1;\n"
        + "if (j == 3) continue outer;\nif (i == 2) break outer;\ns = s + i + j + \" \";\n}\n}\n"
        + "int k = 0;\ndo { k = k + 1; if (k == 2) continue; s = s + \"k\" + k; } while (k < 4);\n"
        + "for (int i = 0; i < 3; i = i + 1) {\ntry {\nif (i == 1) continue;\nif (i == 2) break;\ns = s + \" t\" + i;\n"
        + "} finally { s = s + \" f\" + i; }\n}\n"
        + "b: { synchronized (s) { try { if (k > 0) break b; } finally { s = s + \" F\"; } } }\n"
        + "return s + \" \" + Thread.holdsLock(s);\n}\n";

    /**
     * A new folder for each call keeps sources and outputs of different programs apart; options
     * come before `-d out source`.
     */
    private File compile(String name, String source, String... options) throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        TestSupport.Result r = TestSupport.compile(out, TestSupport.write(dir, name + ".java", source), options);
        assertEquals(r.toString(), 0, r.code);
        return out;
    }

    private static String run(File out, String name, boolean assertions) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        // `-ea` or `-da` picks whether `assert` runs. Standard error is merged, so an uncaught
        // error's stack trace appears in the failure message of the exit-code check.
        Process p = new ProcessBuilder(java, assertions ? "-ea" : "-da", "-Xverify:all", "-cp", out.getPath(), name)
            .redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(text, 0, p.waitFor());
        return text;
    }

    @Test
    public void statementsRun() throws Exception {
        String source = "public class St {\nenum Color { RED, GREEN, BLUE }\n"
            + "static String color(Color c) {\nswitch (c) { case GREEN: return \"g\"; case RED: return \"r\"; default: return \"?\"; }\n}\n"
            + "static String chars(char ch) {\nString s = \"\";\nswitch (ch) {\ncase 'a': s = s + \"A\";\n"
            + "case 'b': s = s + \"B\"; break;\ncase 'z': s = s + \"Z\";\ndefault: s = s + \"_\";\n}\nreturn s;\n}\n"
            + "static int sparse(Integer v) {\nswitch (v) { case 1: return 10; case 1000: return 20; case 100000: return 30; }\nreturn 0;\n}\n"
            + JUMPS
            + "static Object lock = new Object();\n"
            + "static String sync() {\ntry {\nsynchronized (lock) { if (lock != null) throw new IllegalStateException(\"thrown\"); }\n"
            + "} catch (IllegalStateException e) { return e.getMessage() + \" \" + Thread.holdsLock(lock); }\nreturn \"\";\n}\n"
            + "static String check(int x) {\ntry { assert x > 0 : \"bad \" + x; return \"ok\"; } catch (AssertionError e) { return e.getMessage(); }\n}\n"
            + "public static void main(String[] args) {\n"
            + "System.out.println(color(Color.RED) + color(Color.GREEN) + color(Color.BLUE));\n"
            + "System.out.println(chars('a') + chars('b') + chars('z') + chars('q'));\n"
            + "System.out.println(sparse(1) + sparse(1000) + sparse(100000) + sparse(7));\n"
            + "System.out.println(jumps());\nSystem.out.println(sync());\nSystem.out.println(check(0));\n}\n}\n";
        // Traced: `color` gives "r", "g" and the default "?". `chars('a')` falls through into
        // `'b'`, giving "AB"; with "B", "Z_" from `'z'` falling into default, and "_", this makes
        // "ABBZ__". `sparse` sums to 10+20+30+0 = 60. `sync` releases the monitor when the
        // exception leaves the block, hence "thrown false".
        File out = compile("St", source);
        String common = "rg?\nABBZ__\n60\n01 02 11 12 k1k3k4 t0 f0 f1 f2 F false\nthrown false\n";
        // With `-da` the assert in `check(0)` is skipped and "ok" is returned; with `-ea` it fails
        // with the message "bad 0".
        assertEquals(common + "ok\n", run(out, "St", false));
        assertEquals(common + "bad 0\n", run(out, "St", true));
        // finally bodies as subroutines (jsr) below target 1.5
        out = compile("Old", "public class Old {\n" + JUMPS
            + "public static void main(String[] a) { System.out.println(jumps()); }\n}\n", "-source", "1.4", "-target", "1.4");
        assertEquals("01 02 11 12 k1k3k4 t0 f0 f1 f2 F false\n", run(out, "Old", true));
    }

    /** An enum switch looks the constants up by name at run time: the enum may be reordered. */
    @Test
    public void enumSwitchSurvivesReordering() throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        String enumFile = TestSupport.write(dir, "E.java", "public enum E { A, B, C }\n").getPath();
        String user = TestSupport.write(dir, "U.java", "public class U {\npublic static void main(String[] args) {\n"
            + "for (E e : E.values()) {\nswitch (e) { case A: System.out.print(\"a\"); break; case C: System.out.print(\"c\"); break;\n"
            + "default: System.out.print(\"?\"); }\n}\n}\n}\n").getPath();
        // Both files are compiled together, so `U` is first built against the order A, B, C.
        assertEquals(0, TestSupport.compile("-d", out.getPath(), enumFile, user).code);
        // `values()` yields A, B, C: A prints "a", B takes the default "?", C prints "c".
        assertEquals("a?c", run(out, "U", false));
        // Overwrites the same `E.java` whose path `enumFile` still holds.
        TestSupport.write(dir, "E.java", "public enum E { D, C, A }\n");
        assertEquals(0, TestSupport.compile("-d", out.getPath(), enumFile).code);
        // With D, C, A the result is "?ca". Had `U` kept the old ordinals (A=0, C=2), D (now 0)
        // would print "a" and A (now 2) "c", giving "a?c" again.
        assertEquals("?ca", run(out, "U", false));
    }

    @Test
    public void errors() throws Exception {
        File dir = folder.newFolder();
        String source = "public class Bad {\n"
            + "void a(int x) { while (x > 0) { break; x = 1; } }\n"
            + "void b() { throw new RuntimeException(); int y = 1; }\n"
            + "void c() { break; }\n"
            + "void d(int x) { switch (x) { case 1: break; case 2: case 1: } }\n"
            + "void e() { throw new java.io.IOException(); }\n"
            + "int f(int x) { while (x > 0) { if (x == 3) break; x = x - 1; } }\n"
            + "int g(int x) { switch (x) { case 1: return 1; default: return 2; } }\n"
            + "int h(int x) { do { return x; } while (true); }\n"
            + "void i() { l: { continue l; } }\n"
            + "void j(int x) { int v; switch (x) { case 1: v = 1; break; default: } x = v; }\n"
            + "void k(Thread.State s) { switch (s) { case 1: } }\n"
            + "}\n";
        TestSupport.Result r = TestSupport.compile("-d", dir.getPath(), TestSupport.write(dir, "Bad.java", source).getPath());
        String p = new File(dir, "Bad.java").getPath();
        // The list is exact, so an error in one method must not hide or add errors in the others.
        assertEquals(r.toString(), p + ":2:40: Error: unreachable statement\n"
            + p + ":3:46: Error: unreachable statement\n"
            + p + ":4:12: Error: break outside switch or loop\n"
            + p + ":5:53: Error: duplicate case label\n"
            + p + ":6:12: Error: unreported exception class java.io.IOException; must be caught or declared to be thrown\n"
            + p + ":7:64: Error: missing return statement\n"
            + p + ":10:17: Error: not a loop label: l\n"
            + p + ":11:74: Error: variable v might not have been initialized\n"
            + p + ":12:44: Error: incompatible types: found int, required enum java.lang.Thread.State\n", r.out.replace("\r", ""));
    }
}

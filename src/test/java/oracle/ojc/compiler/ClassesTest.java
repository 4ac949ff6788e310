/*
 * Compiles small programs with the compiler under test through TestSupport and checks either what
 * the compiled program prints or the diagnostics the compiler prints. classesRun compiles one
 * source exercising many language features, with a helper class on the source path, runs C and
 * compares its whole output. classChecks compiles variants and matches warnings and errors at
 * exact line and column positions.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Inner, local and anonymous classes, enums, boxing and overloading, lint checks. */
public class ClassesTest {

    /**
     * Each test gets fresh directories, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes source as C.java in dir and compiles it to dir/out with the given options; the Result
     * holds the exit code and the printed text.
     */
    private TestSupport.Result compile(File dir, String source, String... options) throws Exception {
        return TestSupport.compile(new File(dir, "out"), TestSupport.write(dir, "C.java", source), options);
    }

    @Test
    public void classesRun() throws Exception {
        String source = "import java.io.*;\nimport static p.U.pick;\n"
            + "interface Op { int apply(int a); }\n"
            + "enum E implements Op { TWICE { public int apply(int a) { return 2 * a; } } }\n"
            + "interface K extends Comparable<K> { int Z = 8; }\nabstract class KA implements K { }\n"
            + "class KB extends KA { public int compareTo(K o) { return Z; } }\n"
            + "public class C {\n"
            + "  int base = 5, first = next();\n  int next() { return base + 1; }\n"
            + "  class B { String m() { return \"B\" + base; } }\n"
            + "  class D extends B { class In { String t() { return D.super.m(); } } }\n"
            + "  static class P { final String v; P(String v) { this.v = v; } }\n"
            + "  static void f() throws IOException { throw new IOException(\"io\"); }\n"
            + "  static class T { int v = g(); T() throws IOException { } static int g() throws IOException { return 7; } }\n"
            + "  static String t(Number n) { return \"N\"; }\n  static String t(Integer n) { return \"I\"; }\n"
            + "  static <T> T[] arr(T... ts) { return ts; }\n"
            + "  static class VB { String s; VB(String... a) { s = a.length + a[0]; } }\n"
            + "  abstract class Abs { abstract String m(); String n() { return base + m(); } }\n"
            + "  static String va(String... s) { return \"S\" + s.length; }\n  static String va(Object... o) { return \"O\"; }\n"
            + "  static String vo(Object o, String... s) { return \"OS\"; }\n  static String vo(Object... o) { return \"O\"; }\n"
            + "  static String cap(final String a, final int b) {\n"
            + "    class L1 { String s() { return a + b; } }\n"
            + "    class L2 { String h() { return new L1().s(); } }\n"
            + "    class L3 extends P { L3() { super(a); } }\n"
            + "    Object o = new Object() { @Override public String toString() { return new L2().h() + new L3().v; } };\n"
            + "    return o.toString();\n  }\n"
            + "  static class Hid { private String base = \"h\"; }\n  class Row extends Hid { int b() { return base; } }\n"
            + "  String shadow(final int base) { return new P(\"p\") { String w() { return v + base; } }.w(); }\n"
            + "  Runnable nested(final String s) {\n"
            + "    return new Runnable() { public void run() { final String t = s + \"!\";\n"
            + "      new Object() { { System.out.println(t + s); } }; } };\n  }\n"
            + "  public static void main(String[] args) throws IOException {\n"
            + "    try { new Object() {{ f(); }}; } catch (IOException e) { System.out.println(e.getMessage()); }\n"
            + "    for (int i = 0; i < 2; i++) new C();\n"
            + "    System.out.println(new Object() { }.getClass().getName() + new Object() { }.getClass().getName());\n"
            + "    C c = new C();\n"
            + "    System.out.println(c.first + c.new D().new In().t() + cap(\"a\", 1) + c.shadow(9) + c.new Row().b());\n"
            + "    c.nested(\"n\").run();\n"
            + "    Object o = 1; Comparable<Integer> k = 2; Object[] os = { 3, 'c' };\n"
            + "    String[] ss = arr(\"x\", \"y\");\n"
            + "    System.out.println(o + \"\" + k + os[1] + (Object) 4 + t(5) + ss.length + E.TWICE.apply(3) + new T().v + ((Comparable) new KB()).compareTo(null));\n"
            + "    System.out.println(new VB(new String[] { \"v\", \"w\" }) { }.s + c.new Abs() { String m() { return \"!\"; } }.n() + va() + pick(1, (Integer) 2) + vo(\"a\"));\n"
            + "  }\n}\n";
        File dir = folder.newFolder();
        // p/U.java is written first so that the static import of p.U.pick resolves through
        // -sourcepath.
        TestSupport.write(dir, "p/U.java", "package p;\npublic class U {\n"
            + "  public static String pick(int i, Object o) { return \"io\"; }\n  public static String pick(Integer i, Integer j) { return \"II\"; }\n}\n");
        TestSupport.Result r = compile(dir, source, "-sourcepath", dir.getPath());
        assertEquals(r.toString(), 0, r.code);
        r = TestSupport.java(new File(dir, "out"), "C");
        // Traced: "io" from the anonymous initializer; C$5C$6 since the anonymous classes of cap,
        // shadow, nested and the try block take 1 to 4; first = base + 1 = 6, "B5", "a1" + "a",
        // "p9", and Row sees C's base 5 as Hid's is private; t(5) picks Integer over Number; the
        // last line has "2v", "5!", va() as String... "S0", the no-boxing pick(int, Object) "io",
        // and vo(Object, String...) "OS".
        assertEquals(r.toString(), "io\nC$5C$6\n6B5a1ap95\nn!n\n12c4I2678\n2v5!S0ioOS\n", r.out.replace("\r", ""));
    }

    @Test
    public void classChecks() throws Exception {
        String source = "import java.io.*;\n"
            + "interface I { void run(); }\n"
            + "class X extends Exception { }\n"
            + "@Deprecated class Old { static int v; class In { Old o; } }\n"
            + "public class C implements I {\n"
            + "  @Override public void run() { }\n"
            + "  @SuppressWarnings(\"deprecation\") Old quiet;\n"
            + "  void m(%sint p) {\n"
            + "    int q = Old.v;\n"
            + "    Runnable r = new Runnable() { public void run() { System.out.println(p); } };\n"
            + "  }\n}\n";
        // Source level 1.6 makes capturing a non-final local an error; -Xlint:serial and
        // -deprecation turn on the two warnings that are off by default.
        String[] options = { "-source", "1.6", "-Xlint:serial", "-deprecation", "-nowarn:21", "-nowarn:22" };
        TestSupport.Result r = compile(folder.newFolder(), String.format(source, "final "), options);
        assertEquals(r.toString(), 0, r.code);
        String[] lines = r.out.replace("\r", "").split("\n");
        // Exactly two warnings are expected: X, being an Exception, is serializable without
        // serialVersionUID, and Old.v is used at 9:13; the suppressed field and the uses inside
        // Old itself report nothing.
        assertEquals(r.out, 2, lines.length);
        assertEquals(r.out, true, lines[0].endsWith("C.java:3:7: Warning: serializable class X has no serialVersionUID"));
        assertEquals(r.out, true, lines[1].endsWith("C.java:9:13: Warning: class Old is deprecated"));
        // Without final, p captured in the anonymous class is rejected at column 74, where p sits
        // in println.
        r = compile(folder.newFolder(), String.format(source, ""), options);
        assertEquals(r.toString(), true, r.out.contains("C.java:10:74: Error: local variable p is accessed from within inner class"));
        // m goes from public to package access and is rejected, while n going from package to
        // public is allowed, so exactly one weaker-access error is expected, at m in class C.
        r = compile(folder.newFolder(), "class B { public void m() { } void n() { } }\nclass C extends B { void m() { } public void n() { } }\n");
        assertEquals(r.out, 1, r.out.split("weaker access").length - 1);
        assertEquals(r.out, true, r.out.contains("C.java:2:26: Error: method m() in class C cannot override method m() in class B: weaker access, was public"));
        File dir = folder.newFolder();
        TestSupport.write(dir, "p/P.java", "package p;\npublic class P { static class Pkg { } }\n");
        // Q, in another package, names p.P.Pkg, which is package-private in p; Q.java is compiled
        // directly and the message is checked only up to "has".
        File q = TestSupport.write(dir, "q/Q.java", "package q;\npublic class Q extends p.P { protected static class R { void m(p.P.Pkg k) { } } }\n");
        r = TestSupport.compile(new File(dir, "out"), q, "-sourcepath", dir.getPath());
        assertEquals(r.toString(), true, r.out.contains("Q.java:2:72: Error: class p.P.Pkg has"));
    }
}

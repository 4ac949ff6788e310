/*
 * Checks that compiled code gives the results the Java language defines for operators, conditional
 * expressions, increments, compound assignments and annotation element values, and that misuse of
 * operators produces the exact expected errors. Each test writes one source into the temporary
 * folder and compiles it through TestSupport.compile into a fresh output folder. It then either
 * runs the class with TestSupport.java and compares what it prints, or searches the compiler
 * output for errors with their line and column.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Operators, conditional typing, increments, compound assignments and annotation element values. */
public class OperatorsTest {

    /**
     * A new folder is made before each test and deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The source is written at the folder root as name.java and compiled into out with any extra
     * options; the exit code is left to the caller.
     */
    private TestSupport.Result compile(File out, String name, String source, String... options) throws Exception {
        return TestSupport.compile(out, TestSupport.write(tmp.getRoot(), name + ".java", source), options);
    }

    /**
     * Each call uses its own output folder, and both the compile and the run must exit with 0.
     */
    private String run(String name, String source) throws Exception {
        File out = tmp.newFolder();
        TestSupport.Result r = compile(out, name, source);
        assertEquals(r.toString(), 0, r.code);
        r = TestSupport.java(out, name);
        assertEquals(r.toString(), 0, r.code);
        return r.out.replace("\r", "");
    }

    /**
     * Every value printed is what Java itself gives, so any wrong code generation changes the
     * expected text.
     */
    @Test
    public void operatorsRunAsJavaDoes() throws Exception {
        // For example: a << l with l = 40 shifts an int by 40 & 31 = 8, so 6 << 8 = 1536. byte cb
        // = 100; cb += 100 narrows 200 to -56. short cs <<= 17 gives 131072, which narrows to 0.
        // ia[idx++] += 10 prints "111" because the index runs once. KS folds 13 into "kbig-14".
        assertEquals("2 7 5 8 false true\n24 -3 15 320 15 1536\n6 -6 -7 -41 -2.5 false -122 -127\n"
            + "1false\n3true\n56false\n78true\n9\n1.0 c 100 127\nnull null true 1\n0 1 2 2 0\n-128 z 39 39\n"
            + "7 9 5 5 10 12 2 2\n21 -56 0 1099511627794 true a1cnullx21 17 -25535 -95 111\n"
            + "6 a1cnullx21! 549755813897 8 false 34\nkbig-14\n", run("Ops",
            "public class Ops {\n"
            + "    static int si = 5;\n"
            + "    long lf = 7;\n"
            + "    Integer boxed = 10;\n"
            + "    short[] sa = {1, 2};\n"
            + "    static final int K = 3 << 2 | 1;\n"
            + "    static final String KS = \"k\" + (K > 12 && !false ? \"big\" : \"small\") + ~K;\n"
            + "    static boolean t(String s, boolean v) { System.out.print(s); return v; }\n"
            + "    static void p(Object o) { System.out.println(o); }\n"
            + "    public static void main(String[] args) {\n"
            + "        int a = 6, b = 3, x, y;\n"
            + "        long l = 40;\n"
            + "        byte by = 127;\n"
            + "        char c = 'y';\n"
            + "        p((a & b) + \" \" + (a | b) + \" \" + (a ^ b) + \" \" + (l & 12) + \" \" + (true ^ true) + \" \" + (false | true));\n"
            + "        p((a << 2) + \" \" + (-a >> 1) + \" \" + (-a >>> 28) + \" \" + (l << 3L) + \" \" + (-l >>> 60) + \" \" + (a << l));\n"
            + "        p(+a + \" \" + -a + \" \" + ~a + \" \" + ~l + \" \" + -2.5 + \" \" + !(a > b) + \" \" + ~c + \" \" + -by);\n"
            + "        p(t(\"1\", false) && t(\"2\", true));\n"
            + "        p(t(\"3\", true) || t(\"4\", true));\n"
            + "        p(t(\"5\", false) & t(\"6\", true));\n"
            + "        p(!(t(\"7\", false) || t(\"8\", false)));\n"
            + "        if (a > 0 && (x = a) > 2 && !(a < 0 || (y = b) < 0)) p(x + y);\n"
            + "        p((a > b ? 1 : 2.5) + \" \" + (a > b ? 'c' : 0) + \" \" + (a < b ? by : 100) + \" \" + (a > b ? by : (short) 1));\n"
            + "        Integer n = null;\n"
            + "        p((a > b ? n : \"s\") + \" \" + (a < b ? 1 : null) + \" \" + (a > b ? Boolean.TRUE : false) + \" \" + (a > b ? 1L : 'c'));\n"
            + "        int i = 0;\n"
            + "        p(i++ + \" \" + i + \" \" + ++i + \" \" + i-- + \" \" + --i);\n"
            + "        by++; c++; l--;\n"
            + "        p(by + \" \" + c + \" \" + l-- + \" \" + ++l);\n"
            + "        Ops o = new Ops();\n"
            + "        p(o.lf++ + \" \" + ++o.lf + \" \" + si++ + \" \" + --si + \" \" + o.boxed++ + \" \" + ++o.boxed + \" \" + o.sa[1]++ + \" \" + --o.sa[1]);\n"
            + "        int ci = 10;\n"
            + "        ci += 5; ci -= 2; ci *= 3; ci /= 2; ci %= 7; ci <<= 3; ci >>= 1; ci += 1.7;\n"
            + "        byte cb = 100; cb += 100;\n"
            + "        short cs = 1; cs <<= 17L;\n"
            + "        long cl = 1; cl <<= 40; cl |= 3; cl &= ~1L; cl ^= 16;\n"
            + "        boolean bb = true; bb &= false; bb |= true;\n"
            + "        String s = \"a\"; s += 1; s += 'c'; s += null; s += \"x\" + ci;\n"
            + "        o.boxed += 5; o.sa[0] += 40000; si -= 100;\n"
            + "        int[] ia = {1, 2}; int idx = 0;\n"
            + "        ia[idx++] += 10;\n"
            + "        p(ci + \" \" + cb + \" \" + cs + \" \" + cl + \" \" + bb + \" \" + s + \" \" + o.boxed + \" \" + o.sa[0] + \" \" + si + \" \" + ia[0] + idx);\n"
            + "        p((ia[1] *= 3) + \" \" + (s += \"!\") + \" \" + (cl >>>= 1) + \" \" + (o.lf -= 1) + \" \" + (bb ^= true) + \" \" + (o.boxed <<= 1));\n"
            + "        p(KS);\n"
            + "    }\n"
            + "}\n"));
    }

    @Test
    public void operatorErrors() throws Exception {
        // u is assigned only inside a condition that must be true to reach the empty branch, so
        // the else branch reads it possibly unassigned.
        TestSupport.Result r = compile(tmp.newFolder(), "Bad",
            "public class Bad {\n"
            + "    final int ff = 1;\n"
            + "    void m(String s, boolean b, double d, int[] arr) {\n"
            + "        int i = 1, u;\n"
            + "        final int fi = 2;\n"
            + "        boolean x1 = s && b;\n"
            + "        int x2 = i | d, x3 = i << 2.0, x4 = ~d;\n"
            + "        boolean x5 = !i;\n"
            + "        5++;\n"
            + "        s++;\n"
            + "        fi++;\n"
            + "        fi += 1;\n"
            + "        ff |= 1;\n"
            + "        arr.length--;\n"
            + "        s -= 1;\n"
            + "        d |= 1;\n"
            + "        Object x6 = b ? 1 : \"s\";\n"
            + "        if (b && (u = 1) > 0) { } else { i = u; }\n"
            + "    }\n"
            + "}\n", "-source", "1.4");
        // The entries follow the source order; each is "line:column" of the operator, operand or
        // target the error points at.
        String[] expected = {
            "6:24: Error: operator && cannot be applied to class java.lang.String and boolean",
            "7:20: Error: operator | cannot be applied to int and double",
            "7:32: Error: operator << cannot be applied to int and double",
            "7:45: Error: operator ~ cannot be applied to double",
            "8:22: Error: operator ! cannot be applied to int",
            "9:9: Error: unexpected type: variable required, value found",
            "10:10: Error: operator ++ cannot be applied to class java.lang.String",
            "11:9: Error: cannot assign a value to final variable fi",
            "12:9: Error: cannot assign a value to final variable fi",
            "13:9: Error: cannot assign a value to final variable ff",
            "14:9: Error: cannot assign a value to final length",
            "15:11: Error: operator -= cannot be applied to class java.lang.String and int",
            "16:11: Error: operator |= cannot be applied to double and int",
            "17:29: Error: incompatible types: found class java.lang.String, required int",
            "18:46: Error: variable u might not have been initialized" };
        for (String e : expected) {
            // Prefixing the file name checks that each error is also tied to Bad.java.
            assertTrue(r.out, r.out.contains("Bad.java:" + e));
        }
        // split gives one more piece than there are "Error:" markers, so this also rejects extra
        // errors beyond those expected.
        assertEquals(r.out, expected.length, r.out.split("Error:").length - 1);
    }

    @Test
    public void annotationElementValuesReadByReflection() throws Exception {
        // The class-level i folds An.K > 5 ? ~10 : 4 to -11, and the other elements show their
        // defaults, e.g. l = 1L << 40 = 1099511627776. On the field, c = 'a' + 1 gives 'b', d = 3
        // widens to 3.0, a lone ia = 9 becomes the array [9], and ins has 2 entries, the second
        // being y.
        assertEquals("-11 1099511627776 -2.5 true q 7 d1 Object FIELD in [1, 2] 0\n"
            + "20 5 3.0 false b -1 s10 String[] METHOD x [9] 2y\np\n", run("An",
            "import java.lang.annotation.*;\n"
            + "import java.util.Arrays;\n"
            + "\n"
            + "@Retention(RetentionPolicy.RUNTIME) @interface In { String value() default \"in\"; }\n"
            + "@Retention(RetentionPolicy.RUNTIME) @interface All {\n"
            + "    int i(); long l() default 1L << 40; double d() default -2.5; boolean z() default true; char c() default 'q';\n"
            + "    byte b() default (byte) 7; String s() default \"d\" + 1; Class<?> cls() default Object.class;\n"
            + "    ElementType e() default ElementType.FIELD; In in() default @In; int[] ia() default {1, 2}; In[] ins() default {};\n"
            + "}\n"
            + "@All(i = An.K > 5 ? ~An.K : 1 << 2)\n"
            + "public class An {\n"
            + "    static final int K = 10;\n"
            + "    @All(i = K << 1, l = 5, d = 3, z = K > 5 && false, c = 'a' + 1, b = -1, s = \"s\" + K, cls = String[].class,\n"
            + "         e = ElementType.METHOD, in = @In(\"x\"), ia = 9, ins = {@In, @In(\"y\")})\n"
            + "    int f;\n"
            + "    static void p(@In(\"p\") int x) { }\n"
            + "    static String show(All a) {\n"
            + "        return a.i() + \" \" + a.l() + \" \" + a.d() + \" \" + a.z() + \" \" + a.c() + \" \" + a.b() + \" \" + a.s() + \" \"\n"
            + "            + a.cls().getSimpleName() + \" \" + a.e() + \" \" + a.in().value() + \" \" + Arrays.toString(a.ia()) + \" \"\n"
            + "            + a.ins().length + (a.ins().length > 1 ? a.ins()[1].value() : \"\");\n"
            + "    }\n"
            + "    public static void main(String[] args) throws Exception {\n"
            + "        System.out.println(show(An.class.getAnnotation(All.class)));\n"
            + "        System.out.println(show(An.class.getDeclaredField(\"f\").getAnnotation(All.class)));\n"            + "        System.out.println(((In) An.class.getDeclaredMethod(\"p\", int.class).getParameterAnnotations()[0][0]).value());\n"
            + "    }\n"
            + "}\n"));
        TestSupport.Result r = compile(tmp.newFolder(), "AnBad", "@interface B { int[] ia(); }\n"
            + "@B(ia = {{1}}) class AnBad { }\n");
        assertTrue(r.out, r.out.contains("AnBad.java:2:10: Error: array initializer given for non-array type int"));
    }
}

package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The lexical grammar, read through the compiler. */
public class ScannerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    private String compile(int code, String source, String... options) throws Exception {
        return compile(code, source.getBytes(StandardCharsets.UTF_8), options);
    }

    private String compile(int code, byte[] source, String... options) throws Exception {
        dir = tmp.newFolder();
        File file = new File(dir, "T.java");
        Files.write(file.toPath(), source);
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("-d", dir.getPath(), file.getPath()));
        TestSupport.Result r = TestSupport.compile(args.toArray(new String[0]));
        assertEquals(r.toString(), code, r.code);
        return r.out;
    }

    /** out holds a message at line of T.java that contains text. */
    private static void has(String out, int line, String text) {
        for (String l : out.split("\n"))
            if (l.contains("T.java:" + line + ":") && l.contains(text))
                return;
        fail("no \"" + text + "\" at line " + line + " in:\n" + out);
    }

    @Test
    public void assertAndEnumBySourceLevel() throws Exception {
        String names = "class T {\n int assert = 1, enum = 2;\n}";
        String out = compile(0, names, "-source", "1.3");
        has(out, 2, "assert is a keyword");
        has(out, 2, "enum is a keyword");
        has(compile(1, names, "-source", "1.4"), 2, "<identifier> expected");
        out = compile(0, "class T {\n int enum;\n}", "-source", "1.4");
        has(out, 2, "enum is a keyword");
        out = compile(0, "enum T { A, B }", "-source", "1.5");
        assertFalse(out, out.contains("keyword"));
    }

    @Test
    public void assertIsAStatementFrom14() throws Exception {
        String out = compile(0, "class T {\n void m(boolean b) { assert b; }\n}", "-source", "1.4");
        assertFalse(out, out.contains("keyword"));
    }

    @Test
    public void encodingEscapesAndLineEnds() throws Exception {
        String s = "class T {\r\n public static void main(String[] a) {\r"
            + "  String s = \"\u00e9\\u0041\\uu0042\\101\\7\\477\\\\u0041\" + '\\'' + '\\u005c\\u005c';\n"
            + "  int i = 0;\n  while (i < s.length()) { System.out.print((int) s.charAt(i) + \" \"); i = i + 1; }\n } }";
        compile(0, s.getBytes(StandardCharsets.ISO_8859_1), "-encoding", "ISO-8859-1");
        assertEquals("233 65 66 65 7 39 55 92 117 48 48 52 49 39 92",
                     TestSupport.java(dir, "T").out.trim());
    }

    @Test
    public void malformedInputAndLineCount() throws Exception {
        byte[] b = "class T {\n // ?\n}\n".getBytes(StandardCharsets.US_ASCII);
        b[14] = (byte) 0xff;
        String out = compile(0, b, "-encoding", "UTF-8", "-verbose");
        has(out, 2, "input malformed");
        assertTrue(out, out.contains("[3 lines"));
    }

    @Test
    public void numberLiterals() throws Exception {
        String out = compile(1, "class T {\n"
            + " int a = -2147483648, b = 0xffffffff, c = 017; long d = -9223372036854775808L; double e = 0x1p3, f = 0.0e-400 - .5e3;\n"
            + " int g = 2147483649;\n"
            + " int h = 2147483648;\n"
            + " long i = 0x1ffffffffffffffffL;\n"
            + " int j = 09;\n"
            + " double k = 1e309;\n"
            + " float l = 1e-50f;\n"
            + " double m = 0x1.8;\n"
            + " double n = 1e;\n}");
        assertFalse(out, out.contains("T.java:2:"));
        has(out, 3, "integer number too large");
        has(out, 4, "integer number too large");
        has(out, 5, "integer number too large");
        has(out, 6, "malformed number 09");
        has(out, 7, "floating-point number too large");
        has(out, 8, "floating-point number too small");
        has(out, 9, "malformed number");
        has(out, 10, "malformed number");
        has(compile(1, "class T {\n double d = 0x1p3; }", "-source", "1.4"), 2, "not supported in -source 1.4");
    }

    @Test
    public void characterStringAndCommentErrors() throws Exception {
        String out = compile(1, "class T {\n"
            + " char a = '';\n"
            + " char b = 'ab';\n"
            + " String c = \"\\q\";\n"
            + " String d = \"abc\n ;\n"
            + " int \\u00g1;\n"
            + " int # f;\n"
            + "} /* open");
        has(out, 2, "empty character literal");
        has(out, 3, "unclosed character literal");
        has(out, 4, "illegal escape character");
        has(out, 5, "line end in character or string literal");
        has(out, 7, "illegal Unicode escape");
        has(out, 8, "illegal character #");
        has(out, 9, "unterminated comment");
        assertEquals(out, 8, out.split("T.java:").length);
    }

    @Test
    public void deprecatedTagMarksTheNextDeclaration() throws Exception {
        String out = compile(0, "class T {\n /**\n  * Old.\n  * @deprecated use another\n  */\n static void old() {}\n"
            + " /** Mentions @deprecated in text. */ static void fine() {}\n}\n"
            + "class U {\n { T.old(); T.fine(); }\n}", "-deprecation");
        has(out, 10, "is deprecated");
        assertFalse(out, out.contains("fine"));
    }
}

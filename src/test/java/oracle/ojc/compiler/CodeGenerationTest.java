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

    private String run(String cls, String source, String... options) throws Exception {
        File dir = folder.newFolder(), out = new File(dir, "out");
        out.mkdir();
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "-d";
        args[options.length + 1] = out.getPath();
        args[options.length + 2] = TestSupport.write(dir, cls + ".java", source).getPath();
        TestSupport.Result compiled = TestSupport.compile(args);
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
        for (int k = 0; k < 300; k++)
            s.append("int v" + k + " = " + k + ";\n");
        s.append("long big = 10000000000L; double d = 2.5;\n"
                 + "try {\nif (Integer.parseInt(n) > 0) return v299 + 1;\nbig = 7L;\n"
                 + "} catch (NumberFormatException e) {\nd = 0.5;\n"
                 + "} finally {\nSystem.out.println(\"finally \" + big + \" \" + d);\n}\n"
                 + "return v255;\n}\n"
                 + "public static void main(String[] a) {\nSystem.out.println(f(\"1\"));\n"
                 + "System.out.println(f(\"0\"));\nSystem.out.println(f(\"x\"));\n}\n}\n");
        String expected = "finally 10000000000 2.5\n300\nfinally 7 2.5\n255\nfinally 10000000000 0.5\n255\n";
        assertEquals(expected, run("Slots", s.toString(), "-g"));
        assertEquals(expected, run("Slots", s.toString(), "-source", "1.4", "-target", "1.4"));
    }
}

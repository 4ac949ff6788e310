/*
 * Builds the compiler from every `.java` file under `src/main/java` and writes the classes into a
 * temporary folder. That self-compiled copy then runs in a child JVM and compiles a small library
 * into `lib`. The in-process compiler compiles a client against the library's class files, and the
 * client runs from `lib`. A last step checks the exact errors for an unknown class. Each step
 * reuses the folders and the `Result` variable made before it, so the steps must stay in this
 * order.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The compiler compiles its own sources, and what it writes compiles programs. */
public class SelfHostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Walks `dir` depth first and appends the path of each regular file whose name ends in `.java`
     * to `list`. `dir` must name an existing, readable directory, because `files.length` is read
     * at once.
     */
    private static void sources(File dir, ArrayList list) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
            if (files[i].isDirectory())
                sources(files[i], list);
            else if (files[i].getName().endsWith(".java"))
                list.add(files[i].getPath());
    }

    @Test
    public void compilesItselfAndProgramsWithIt() throws Exception {
        File self = folder.newFolder(), dir = folder.newFolder(), lib = new File(dir, "lib");
        // Options are added before the source paths, so the argument list reads `-g -d <self>
        // <sources...>`.
        ArrayList args = new ArrayList();
        args.add("-g");
        args.add("-d");
        args.add(self.getPath());
        // The path is relative, so the test must run with the project root as its working
        // directory.
        sources(new File("src/main/java"), args);
        TestSupport.Result r = TestSupport.compile((String[]) args.toArray(new String[0]));
        assertEquals(r.toString(), 0, r.code);

        // the self-compiled compiler writes a library whose member classes only its class files show
        String o = TestSupport.write(dir, "O.java", "package p;\npublic class O {\npublic static class Base { public int f = 1; }\n"
            + "public static class Sub extends Base { }\npublic static Base make() { return new Sub(); }\n}\n").getPath();
        r = TestSupport.java(self, "oracle.ojc.compiler.Main", "-bootclasspath", TestSupport.BOOT, "-d", lib.getPath(), o);
        assertEquals(r.toString(), 0, r.code);
        String u = TestSupport.write(dir, "U.java", "class U {\npublic static void main(String[] a) {\n"
            + "p.O.Base b = p.O.make();\nObject f = ((p.O.Sub) b).f;\nSystem.out.println(f + \" \" + (b instanceof p.O.Sub));\n}\n}\n").getPath();
        // `lib` is both the class path and the output folder, so `U.class` lands beside the
        // library classes and `java(lib, "U")` finds both.
        r = TestSupport.compile("-classpath", lib.getPath(), "-d", lib.getPath(), u);
        assertEquals(r.toString(), 0, r.code);
        // `Sub` declares no field, so printing `1` shows that `f` was inherited from `Base`, and
        // `true` shows the nested superclass link was read from class files.
        assertEquals("1 true\n", TestSupport.java(lib, "U").out);

        // an unknown class is reported once, without follow-on errors or a crash
        String bad = TestSupport.write(dir, "Bad.java", "class Bad {\nboolean m(Object o) {\n"
            + "for (int x : Missing.list()) { }\nreturn Missing.get().isEmpty() || o instanceof Missing;\n}\n}\n").getPath();
        r = TestSupport.compile("-d", dir.getPath(), bad);
        // The match is exact, so the count, order and columns of the three errors all matter;
        // removing `\r` lets Windows line ends compare equal.
        assertEquals(bad + ":3:22: Error: cannot find variable Missing\n" + bad + ":4:16: Error: cannot find variable Missing\n"
            + bad + ":4:37: Error: cannot find Missing in class Bad\n", r.out.replace("\r", ""));
    }
}

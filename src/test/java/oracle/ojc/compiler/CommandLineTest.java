/*
 * Runs the compiler's entry point as a user would and checks exit codes and printed text for
 * usage, help, version and option errors. The last test formats one error line directly through
 * SystemLog.
 */
package oracle.ojc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import oracle.ojc.storage.FileStorage;
import org.junit.Test;

/** The screens and command-line errors, run as a user starts the program. */
public class CommandLineTest {

    /**
     * Fails with the whole result as the message when the exit code differs. It returns the result
     * so callers can inspect what was printed.
     */
    private static TestSupport.Result run(int code, String... args) throws Exception {
        TestSupport.Result r = TestSupport.main(args);
        assertEquals(r.toString(), code, r.code);
        return r;
    }

    @Test
    public void noArgumentsPrintsUsage() throws Exception {
        String out = run(1).out;
        assertTrue(out, out.contains("Usage: ojc <options> <source files> <@argument files>"));
        assertTrue(out, out.contains("-Xhelp <option>"));
    }

    @Test
    public void helpListsStandardOptions() throws Exception {
        String out = run(0, "-help").out;
        assertTrue(out, out.contains("-classpath, -cp <path>") && out.contains("-d <directory>"));
    }

    @Test
    public void xListsNonStandardOptions() throws Exception {
        String out = run(0, "-X").out;
        assertTrue(out, out.contains("-Xlint:[-]path") && out.contains("-Xbootclasspath/a:<path>"));
    }

    @Test
    public void xhelpShowsOneOption() throws Exception {
        String out = run(0, "-Xhelp", "-classpath").out;
        assertTrue(out, out.contains("-classpath <path>") && out.contains("separated by \"" + java.io.File.pathSeparator + "\""));
        assertTrue(run(0, "-Xhelp", "cp").out.contains("-classpath <path>"));
        // An option name is found with or without its leading dash. An unknown name is reported as
        // text, yet the exit code stays 0.
        assertTrue(run(0, "-Xhelp", "-nosuch").out.contains("option not found"));
    }

    @Test
    public void version() throws Exception {
        assertEquals("ojc 10.1.3 build 4306", run(0, "-version").out.trim());
    }

    @Test
    public void unknownOption() throws Exception {
        assertEquals("Error: unknown option -bogus", run(1, "-bogus").out.trim());
    }

    @Test
    public void targetOlderThanSource() throws Exception {
        assertEquals("Error: target 1.4 is older than source 1.5", run(1, "-source", "1.5", "-target", "1.4").out.trim());
    }

    @Test
    public void xhelpWithoutOption() throws Exception {
        assertEquals("Error: -Xhelp needs an option name", run(1, "-Xhelp").out.trim());
    }

    @Test
    public void errorLineHasPlaceAndDropsMissingArgument() {
        // The error line is read back from System.out, so the stream is swapped for a buffer and
        // restored in finally even if printError throws.
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SystemLog log = new SystemLog();
        try {
            System.setOut(new PrintStream(bytes, true));
            log.printError(new FileStorage(new File("A.java")), 3 << 12 | 4,
                           new Error(null, Message.errorNotFound, 0, "class X").message);
        } finally {
            System.setOut(saved);
        }
        assertEquals("A.java:3:5: Error: cannot find class X", bytes.toString().trim());
        // Printing the error also counts it in the log.
        assertEquals(1, log.nerrors());
    }
}

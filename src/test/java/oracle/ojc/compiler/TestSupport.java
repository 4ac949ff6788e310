/*
 * Runs the compiler in two ways, each returning a `Result`. The in-process `compile` swaps
 * `System.out` for a buffer while `Compiler.main` runs and restores it afterwards. `main` and
 * `java` start a child JVM, either with the compiler's `Main` from `target/classes` or with a
 * compiled class under `-Xverify:all`. In a child run, standard output and error are merged and
 * read in full. `write` creates the parent folders a source file needs.
 */
package oracle.ojc.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the compiler as the program does and the programs it compiles. */
final class TestSupport {

    /**
     * Uses the `sun.boot.class.path` property when it is set, otherwise a directory relative to
     * the working directory.
     */
    static final String BOOT = System.getProperty("sun.boot.class.path", "target/jdk/java.base");

    /** Exit code and standard output of one run. */
    static final class Result {
        int code;
        String out;

        public String toString() {
            return "exit " + code + ":\n" + out;
        }
    }

    /** Compiler.main(args, log) with the program's own SystemLog, standard output captured. */
    static Result compile(String... args) {
        // `System.out` is shared by the whole process, so two compiles must not run at once. The
        // `finally` puts the old stream back even if the compiler throws, so later output is not
        // swallowed.
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Result result = new Result();
        try {
            // Auto-flush is on, and the same UTF-8 charset is used to decode the buffer below.
            // Only standard output is captured.
            System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
            result.code = Compiler.main(args, new SystemLog());
        } finally {
            System.setOut(saved);
        }
        result.out = bytes.toString(StandardCharsets.UTF_8);
        return result;
    }

    /** compile(options..., "-d", out, source): one source into out. */
    static Result compile(File out, File source, String... options) {
        // `copyOf` pads with three nulls that are then filled. For example, options `{"-source",
        // "1.4"}` become `{"-source", "1.4", "-d", out, source}`.
        String[] args = Arrays.copyOf(options, options.length + 3);
        args[options.length] = "-d";
        args[options.length + 1] = out.getPath();
        args[options.length + 2] = source.getPath();
        return compile(args);
    }

    /** Main in a child JVM, as a user starts it. */
    static Result main(String... args) throws IOException, InterruptedException {
        // The child gets `BOOT` as its `sun.boot.class.path` property, so it sees the same value
        // as this JVM.
        List<String> command = new ArrayList<>(Arrays.asList(java(), "-Dsun.boot.class.path=" + BOOT,
                "-cp", new File("target/classes").getAbsolutePath(), "oracle.ojc.compiler.Main"));
        command.addAll(Arrays.asList(args));
        return exec(command);
    }

    /** Runs a compiled class in a child JVM (the verifier is on). */
    static Result java(File classPath, String className, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(java(), "-Xverify:all", "-cp", classPath.getPath(), className));
        command.addAll(Arrays.asList(args));
        return exec(command);
    }

    static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String java() {
        // Launcher of the JVM that runs the tests.
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    private static Result exec(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Result result = new Result();
        try (InputStream in = process.getInputStream()) {
            // All output is read before `waitFor`, so the child cannot block on a full pipe while
            // the test waits for it to exit.
            result.out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        result.code = process.waitFor();
        return result;
    }
}

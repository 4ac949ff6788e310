/*
 * Sends messages to standard output, or to a file once redirect succeeds, and counts each error
 * and warning it prints. Errors and warnings are prefixed with their storage path and position.
 */
package oracle.ojc.compiler;

import java.io.FileOutputStream;
import java.io.PrintStream;
import oracle.ojc.interfaces.*;

/** Writes to standard output, or to the file given to redirect, and counts errors and warnings. */
class SystemLog implements Log {
    private PrintStream file;
    private int errors, warnings;

    private PrintStream out() {
        return file != null ? file : System.out;
    }

    public void print(String s) {
        out().print(s);
        // print writes no line end, so it flushes for the text to appear at once.
        out().flush();
    }

    public void println(String s) {
        out().println(s);
    }

    public void printError(Storage s, int pos, Message m) {
        errors++;
        println(where(s, pos) + Message.errorColonString + m.getMessage());
    }

    public void printWarning(Storage s, int pos, Message m) {
        warnings++;
        println(where(s, pos) + Message.warningColonString + m.getMessage());
    }

    /** "path:line:column: ", each part only when known. */
    private static String where(Storage s, int pos) {
        String w = s == null ? "" : s.getPath();
        // Position 0 means no position. The column is printed plus one; e.g. "A.java:3:5: ".
        if (pos != 0)
            w += ":" + Scanner.positionToLine(pos) + ":" + (Scanner.positionToColumn(pos) + 1);
        // With neither path nor position, no prefix is printed at all.
        return w.length() == 0 ? "" : w + ": ";
    }

    public void redirect(String fileName) {
        try {
            // The file stream flushes automatically on each println.
            file = new PrintStream(new FileOutputStream(fileName), true);
        } catch (java.io.IOException e) {
            // When the file cannot be opened, file stays unchanged and output goes on to the
            // previous stream.
            println(Message.errorColonString + e.getMessage());
        }
    }

    int nerrors() {
        return errors;
    }

    int nwarnings() {
        return warnings;
    }
}

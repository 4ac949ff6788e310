package oracle.ojc.compiler;

/**
 * Runs the Compiler and prints the number of errors and warnings at the
 * end of the compile to the log.
 */
public class Main {

    public static void main(String[] args) {
        SystemLog log = new SystemLog();
        // A nonzero code from the compiler ends the run at once, without printing counts.
        int returnCode = Compiler.main(args, log);
        if (returnCode != 0) {
            System.exit(returnCode);
        }
        if (log.nerrors() > 0) {
            int count = log.nerrors();
            // A count above 1 picks the plural message, and exactly 1 the singular.
            log.print("" + count + " " + (count > 1 ? Message.errorsString : Message.errorString));
        }
        if (log.nwarnings() > 0) {
            if (log.nerrors() > 0) {
                log.print(", ");
            }
            int count = log.nwarnings();
            log.print("" + count + " " + (count > 1 ? Message.warningsString : Message.warningString));
        }
        if (log.nerrors() > 0 || log.nwarnings() > 0) {
            log.println("");
        }
        // Any error gives exit code 1. Warnings alone still give 0.
        returnCode = (log.nerrors() > 0 ? 1 : 0);
        System.exit(returnCode);
    }
}

package oracle.ojc.compiler;

/** A warning message; also the table of enabled warnings, indexed by warning number. */
class Warning extends Message {
    private static boolean[] enabled = new boolean[warningCount() + 1];

    static {
        defaultAllWarnings();
    }

    Warning(Object subject, Message template, int pos, String... args) {
        this.pos = pos;
        format(template, args);
    }

    static boolean isEnabled(int n) {
        return n > 0 && n < enabled.length && enabled[n];
    }

    /**
     * Every warning on except deprecation, fall-through, finally, serial and unchecked, and the
     * unused parameter and catch parameter, which interfaces and handlers often leave unused.
     */
    static void defaultAllWarnings() {
        enableAllWarnings();
        disableWarning(warningParameterNeverUsed.getNumber());
        disableWarning(warningCatchVarNeverUsed.getNumber());
        disableWarning(warningIsDeprecated.getNumber());
        disableWarning(warningFallThrough.getNumber());
        disableWarning(warningUnterminatedFinally.getNumber());
        disableWarning(warningNoSerialVersionUID.getNumber());
        disableWarning(warningUncheckedConversion.getNumber());
    }

    static void disableAllWarnings() {
        java.util.Arrays.fill(enabled, false);
    }

    static void enableAllWarnings() {
        java.util.Arrays.fill(enabled, true);
    }

    static void enableWarning(int n) {
        if (n > 0 && n < enabled.length)
            enabled[n] = true;
    }

    static void disableWarning(int n) {
        if (n > 0 && n < enabled.length)
            enabled[n] = false;
    }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Warning extends Message {
    Warning(Object subject, Message template, int pos, String... args) { throw new UnsupportedOperationException("gap"); }
    static void defaultAllWarnings() { throw new UnsupportedOperationException("gap"); }
    static void disableAllWarnings() { throw new UnsupportedOperationException("gap"); }
    static void enableAllWarnings() { throw new UnsupportedOperationException("gap"); }
    static void enableWarning(int n) { throw new UnsupportedOperationException("gap"); }
    static void disableWarning(int n) { throw new UnsupportedOperationException("gap"); }
}

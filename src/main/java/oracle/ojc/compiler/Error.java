package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Error extends Message {
    Error(Object subject, Message template, int pos, String... args) { throw new UnsupportedOperationException("gap"); }
}

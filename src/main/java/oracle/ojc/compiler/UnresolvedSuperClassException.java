package oracle.ojc.compiler;

/**
 * Thrown where a supertype is still unresolved; resolution is retried in a later round. It is
 * thrown often, so it takes no stack trace.
 */
class UnresolvedSuperClassException extends RuntimeException {
    UnresolvedSuperClassException(ClassSymbol c) {
        super(String.valueOf(c.identifier), null, false, false);
    }
}

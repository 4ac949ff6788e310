package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class UnresolvedSuperClassException extends RuntimeException {
    UnresolvedSuperClassException(ClassSymbol c) { throw new UnsupportedOperationException("gap"); }
}

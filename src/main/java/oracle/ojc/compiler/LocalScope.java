package oracle.ojc.compiler;

/**
 * A block, or the part of a block after a local variable declaration.
 */
class LocalScope extends Scope {
    Scope outerScope;

    LocalScope() {
        this((byte) 4);
    }

    LocalScope(byte kind) {
        super(kind, 4, null);
    }

    String errorName() {
        return outerScope.errorName();
    }

    Scope getOuterScope() {
        return outerScope;
    }
}

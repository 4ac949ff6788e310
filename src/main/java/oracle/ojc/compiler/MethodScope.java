package oracle.ojc.compiler;

/**
 * The arguments and type parameters of a method.
 */
class MethodScope extends LocalScope {
    MethodSymbol methodSymbol;

    MethodScope() {
        super((byte) 3);
    }

    String errorName() {
        return methodSymbol.errorName();
    }
}

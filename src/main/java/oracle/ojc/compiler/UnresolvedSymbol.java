package oracle.ojc.compiler;

/**
 * A name in an expression before it is looked up from scope, the scope at the place of use.
 * qualifierList: null for a simple name, else the qualifying names outermost first (Identifier[]).
 */
class UnresolvedSymbol extends Symbol {
    Object qualifierList;

    UnresolvedSymbol(int pos, Scope scope, Identifier id) {
        super((byte) 0, pos, id);
        this.scope = scope;
    }
}

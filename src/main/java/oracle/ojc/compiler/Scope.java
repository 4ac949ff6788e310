/*
 * Keeps symbols in a fixed-size hash table of chains, and sends lookups outward. A lookup searches
 * this table and, on a miss, the scope getOuterScope returns, until a symbol is found or no outer
 * scope remains. enterSymbol puts new symbols at the head of their bucket. A method whose name
 * matches a method already hashed is instead appended to that method's overload chain.
 */
package oracle.ojc.compiler;

/**
 * A hashed symbol table; lookups that miss here go on in the outer scope.
 */
abstract class Scope {
    byte kind;
    Parser parser;
    /**
     * Always a Symbol[] of the size given to the constructor; each use casts it.
     */
    Object symbolTable;

    Scope(byte kind, int size, Parser parser) {
        this.kind = kind;
        this.symbolTable = new Symbol[size];
        this.parser = parser;
    }

    final int hash(Identifier identifier) {
        // Masking the sign bit keeps the index from going negative.
        return (identifier.hashCode() & 0x7fffffff) % ((Symbol[]) symbolTable).length;
    }

    Symbol lookupSymbol(Identifier identifier, boolean showAllErrors) {
        Symbol symbol = lookupSymbolInScope(identifier, showAllErrors);
        Scope outer;
        // The base getOuterScope returns null, so a plain scope stops at itself.
        if (symbol != null || (outer = getOuterScope()) == null)
            return symbol;
        return outer.lookupSymbol(identifier, showAllErrors);
    }

    Symbol lookupSymbolInScope(Identifier identifier, boolean showAllErrors) {
        // A kind of -1 has every bit set, so any kind matches.
        return lookupSpecificSymbolInScope(identifier, -1, showAllErrors);
    }

    Symbol lookupSpecificSymbol(Identifier identifier, int kind, boolean showAllErrors) {
        Symbol symbol = lookupSpecificSymbolInScope(identifier, kind, showAllErrors);
        Scope outer;
        if (symbol != null || (outer = getOuterScope()) == null)
            return symbol;
        return outer.lookupSpecificSymbol(identifier, kind, showAllErrors);
    }

    /**
     * The newest symbol of the name whose kind has a bit of 'kind' set.
     */
    Symbol lookupSpecificSymbolInScope(Identifier identifier, int kind, boolean showAllErrors) {
        // Names are compared with ==, so equal names must share one Identifier object.
        for (Symbol symbol = ((Symbol[]) symbolTable)[hash(identifier)]; symbol != null; symbol = symbol.nextHashed)
            if (symbol.identifier == identifier && (symbol.kind & kind) != 0)
                return symbol;
        return null;
    }

    /**
     * A method whose name is already held by a method here is appended to that method's chain of
     * overloads instead of being hashed.
     */
    void enterSymbol(Symbol symbol) {
        symbol.scope = this;
        Symbol[] table = (Symbol[]) symbolTable;
        int index = hash(symbol.identifier);
        if (symbol instanceof MethodSymbol)
            for (Symbol s = table[index]; s != null; s = s.nextHashed)
                if (s.identifier == symbol.identifier && s instanceof MethodSymbol) {
                    MethodSymbol method = (MethodSymbol) s;
                    // Walking to the end keeps overloads in the order they were entered.
                    while (method.nextWithSameName != null)
                        method = method.nextWithSameName;
                    method.nextWithSameName = (MethodSymbol) symbol;
                    return;
                }
        // Prepending makes a later symbol of the same name shadow an earlier one in lookups.
        symbol.nextHashed = table[index];
        table[index] = symbol;
    }

    String errorName() {
        return "";
    }

    boolean isSubScopeOf(Scope scope) {
        Scope outer;
        // True for the scope itself or any scope enclosing it.
        return this == scope || (outer = getOuterScope()) != null && outer.isSubScopeOf(scope);
    }

    Scope getOuterScope() {
        return null;
    }
}

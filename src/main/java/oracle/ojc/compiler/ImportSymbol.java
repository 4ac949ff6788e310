package oracle.ojc.compiler;

/**
 * An imported name in a package scope: kind is the imported symbol's kind | 4. flags: 1 written in
 * the file (not the implicit java.lang.*), 4 from an import on demand, 8 a member class.
 */
class ImportSymbol extends Symbol {
    Symbol importedSymbol;
    short flags;
    boolean used;

    ImportSymbol(int pos, Symbol s, ImportDescriptor d) {
        super((byte) (s.kind | 4), pos, s.identifier);
        importedSymbol = s;
    }

    /** The class a member is imported from, or the imported class itself. */
    static RawClassSymbol ownerOf(Symbol s) {
        if (s instanceof MethodSymbol)
            return ((MethodSymbol) s).definingClass;
        if (s instanceof FieldSymbol)
            return ((FieldSymbol) s).definingClass;
        return s instanceof ClassSymbol ? ((ClassSymbol) s).getClassSymbol() : null;
    }

    RawClassSymbol getImportSymbolClass() {
        return ownerOf(importedSymbol);
    }

    /**
     * Another import on demand of the same name and kind, from another class, that this one hides
     * (a single import would take precedence instead).
     */
    Symbol importSymbolHidesOtherImport() {
        for (Symbol s = nextHashed; s != null; s = s.nextHashed)
            if (s.identifier == identifier && s.kind == kind && s instanceof ImportSymbol && (((ImportSymbol) s).flags & 4) != 0
                && ((ImportSymbol) s).getImportSymbolClass() != getImportSymbolClass())
                return s;
        return null;
    }

    /** The next import of this name and kind from another class, single or on demand as this one is. */
    ImportSymbol nextImportFromOtherClass() {
        for (Symbol s = nextHashed; s != null; s = s.nextHashed)
            if (s.identifier == identifier && s.kind == kind && s instanceof ImportSymbol && ((((ImportSymbol) s).flags ^ flags) & 4) == 0
                && ((ImportSymbol) s).getImportSymbolClass() != getImportSymbolClass())
                return (ImportSymbol) s;
        return null;
    }

    String errorName() {
        return importedSymbol.errorName();
    }
}

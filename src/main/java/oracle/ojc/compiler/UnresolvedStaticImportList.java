package oracle.ojc.compiler;

/**
 * The static imports of a source file, resolved by SourceFile.resolveStaticImports. identifier is
 * null for an import on demand.
 */
class UnresolvedStaticImportList {
    Identifier identifier;
    ImportDescriptor importDesc;
    UnresolvedStaticImportList next;
    UnresolvedClassSymbol unresolvedClass;

    UnresolvedStaticImportList(UnresolvedClassSymbol unresolvedClass, Identifier identifier, ImportDescriptor importDesc) {
        this.unresolvedClass = unresolvedClass;
        this.identifier = identifier;
        this.importDesc = importDesc;
    }
}

package oracle.ojc.compiler;

import java.util.ArrayList;

import oracle.ojc.interfaces.Storage;

/**
 * The global scope (kind 0) and, as PackageScope, the scope of a package (kind 1), which is read
 * from its storages on the first lookup. A file's import declarations are entered into its package
 * scope while the file is worked on.
 */
class StorageScope extends Scope {
    private boolean read;
    private ArrayList recordList;

    StorageScope(byte kind, int size, Parser parser) {
        super(kind, size, parser);
    }

    Symbol lookupSpecificSymbolInScope(Identifier identifier, int k, boolean showAllErrors) {
        if (kind == 1 && !read) {
            read = true;
            if (((PackageScope) this).packageSymbol != null)
                ((PackageScope) this).readPackage();
            else {
                enterClassNames(parser.options.classpath, ".class");
                enterClassNames(parser.options.sourcepath, ".java");
            }
        }
        Symbol symbol = single(super.lookupSpecificSymbolInScope(identifier, k, showAllErrors));
        if (symbol == null && kind == 0 && (k & 16) != 0) {
            PackageSymbol packageSymbol = PackageSymbol.getPackageSymbol(parser, identifier.toString());
            if (packageSymbol.exists())
                return packageSymbol;
        }
        return symbol;
    }

    /**
     * The unnamed package: a placeholder for each class or source file (not nested) at the roots
     * of the path, as PackageScope.readPackage does for a named package.
     */
    private void enterClassNames(Storage[] path, String ext) {
        for (int i = 0; path != null && i < path.length; i++) {
            ArrayList list = path[i].listStorage();
            for (int j = 0; list != null && j < list.size(); j++) {
                String name = ((Storage) list.get(j)).getName();
                if (name.endsWith(ext) && name.lastIndexOf('$') <= 0) {
                    Identifier identifier = Identifier.getIdentifier(name.substring(0, name.indexOf('.')));
                    if (super.lookupSpecificSymbolInScope(identifier, -1, false) == null)
                        enterSymbol(new RawClassSymbol(0, identifier, (short) 1, null, null, false, false));
                }
            }
        }
    }

    void enterSymbol(Symbol symbol) {
        super.enterSymbol(symbol);
        if (recordList != null && symbol instanceof ImportSymbol)
            recordList.add(symbol);
    }

    /**
     * The class of that name in this package, passing over import symbols.
     */
    RawClassSymbol lookupClassInScope(Identifier identifier) {
        lookupSpecificSymbolInScope(identifier, 32, false);
        for (Symbol symbol = ((Symbol[]) symbolTable)[hash(identifier)]; symbol != null; symbol = symbol.nextHashed)
            if (symbol.identifier == identifier && symbol instanceof RawClassSymbol)
                return (RawClassSymbol) symbol;
        return null;
    }

    ImportSymbol lookupImportSymbol(Identifier identifier, byte k) {
        for (Symbol symbol = ((Symbol[]) symbolTable)[hash(identifier)]; symbol != null; symbol = symbol.nextHashed)
            if (symbol.identifier == identifier && (symbol.kind & 4) != 0 && (symbol.kind & k) != 0)
                return (ImportSymbol) single(symbol);
        return null;
    }

    /**
     * A single import of the name of an import on demand found, which shadows it (JLS 6.3.1), else
     * the symbol found.
     */
    private static Symbol single(Symbol found) {
        if (found instanceof ImportSymbol && (((ImportSymbol) found).flags & 4) != 0)
            for (Symbol s = found.nextHashed; s != null; s = s.nextHashed)
                if (s.identifier == found.identifier && s.kind == found.kind && s instanceof ImportSymbol && (((ImportSymbol) s).flags & 4) == 0)
                    return s;
        return found;
    }

    void enterDeclarations(Symbol[] symbols) {
        for (int i = 0; symbols != null && i < symbols.length; i++)
            if (!contains(symbols[i]))
                enterSymbol(symbols[i]);
    }

    /**
     * From now on every import symbol entered is also added to 'list'; null stops it.
     */
    void recordDeclarations(ArrayList list) {
        recordList = list;
    }

    void removeDeclarations(Symbol[] symbols) {
        Symbol[] table = (Symbol[]) symbolTable;
        for (int i = 0; symbols != null && i < symbols.length; i++) {
            Symbol symbol = symbols[i];
            int index = hash(symbol.identifier);
            if (table[index] == symbol)
                table[index] = symbol.nextHashed;
            else
                for (Symbol s = table[index]; s != null; s = s.nextHashed)
                    if (s.nextHashed == symbol) {
                        s.nextHashed = symbol.nextHashed;
                        break;
                    }
            symbol.nextHashed = null;
        }
    }

    private boolean contains(Symbol symbol) {
        for (Symbol s = ((Symbol[]) symbolTable)[hash(symbol.identifier)]; s != null; s = s.nextHashed)
            if (s == symbol)
                return true;
        return false;
    }
}

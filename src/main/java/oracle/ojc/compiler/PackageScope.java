/*
 * Scope of a single package whose class symbols are read lazily from the class path and source
 * path as placeholder symbols. importPackage calls readPackage and then copies each class symbol
 * in this scope into the current package scope as ImportSymbols, with explicit and non-explicit
 * imports flagged differently. Lookups that miss in this scope fall back to the parser's global
 * scope. packageSymbol must be set before readPackage or importPackage runs, since both use it.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;

final class PackageScope extends StorageScope {
    private static final int PACKAGE_SYMBOLTABLE_SIZE = 64;
    StorageScope outerScope;
    PackageSymbol packageSymbol;
    private boolean readFromDisk;
    /**
     * classForName rethrows ClassNotFoundException as NoClassDefFoundError with the original
     * exception as its cause.
     */
    static Class packageScopeClass;
    
    PackageScope(final Parser parser, final StorageScope outerScope) {
        super((byte)1, PACKAGE_SYMBOLTABLE_SIZE, parser);
        assert outerScope != null;
        this.outerScope = outerScope;
    }
    
    /**
     * A failed package read is reported only for explicit imports; non-explicit imports go on with
     * whatever symbols the scope already holds.
     */
    void importPackage(final ImportDescriptor importDescriptor, final int pos, final boolean explicit) {
        if (!this.readPackage() && explicit) {
            this.parser.error(Message.errorDirectoryAccessError, pos, false, this.packageSymbol.errorName());
        }
        final Symbol[] symbolTable = (Symbol[]) this.symbolTable;
        int index = 0;
        while (index < symbolTable.length) {
            for (Symbol symbol = symbolTable[index]; symbol != null; symbol = symbol.nextHashed) {
                // Selects symbols whose kind has bit 0x20 set and bit 0x4 clear, matching kind 32
                // used in the lookups below.
                if ((symbol.kind & 0x24) == 0x20) {
                    final RawClassSymbol classSymbol = (RawClassSymbol)symbol;
                    if (explicit) {
                        final ImportSymbol imported = this.parser.currentPackageScope.lookupImportSymbol(classSymbol.identifier, (byte)32);
                        if (imported != null) {
                            // Importing a class already imported for the same name only warns; an
                            // existing import carrying flag 0x4 gets a flag-5 import entered
                            // alongside it; an import without that flag blocks the new one.
                            if (imported.importedSymbol == classSymbol) {
                                this.parser.warning(null, Message.warningDuplicateImport, pos, imported.errorName());
                            }
                            else if ((imported.flags & 0x4) != 0x0) {
                                final ImportSymbol importSymbol = new ImportSymbol(0, classSymbol, importDescriptor);
                                importSymbol.flags |= 5;
                                importDescriptor.importSymbolList.add(importSymbol);
                                this.parser.currentPackageScope.enterSymbol(importSymbol);
                            }
                        }
                        else if (this.parser.currentPackageScope.lookupSpecificSymbolInScope(classSymbol.identifier, 32, false) == null) {
                            final ImportSymbol importSymbol = new ImportSymbol(0, classSymbol, importDescriptor);
                            importSymbol.flags |= 5;
                            importDescriptor.importSymbolList.add(importSymbol);
                            this.parser.currentPackageScope.enterSymbol(importSymbol);
                        }
                    }
                    else {
                        // Non-explicit imports are entered with flag 0x4 only, without duplicate
                        // checks and without being added to the descriptor's list.
                        final ImportSymbol importSymbol = new ImportSymbol(0, classSymbol, importDescriptor);
                        importSymbol.flags |= 0x4;
                        this.parser.currentPackageScope.enterSymbol(importSymbol);
                    }
                }
            }
            ++index;
        }
    }
    
    boolean readPackage() {
        // The flag is set before searching, so the search runs at most once per scope and every
        // later call returns true, even when the first found nothing.
        if (this.readFromDisk) {
            return true;
        }
        this.readFromDisk = true;
        boolean found = false;
        // Each list is walked from its end; names already in scope are skipped, so a class-file
        // entry comes before a source entry of the same name.
        final ArrayList<Identifier> classesInPackage = this.parser.options.findClassesInPackage(this.packageSymbol);
        if (classesInPackage != null) {
            found = true;
            int index = classesInPackage.size();
            while (--index >= 0) {
                final Identifier identifier = classesInPackage.get(index);
                // names containing '$' past the first character are nested class files
                if (this.lookupSymbolInScope(identifier, false) == null && identifier.toString().lastIndexOf(36) <= 0) {
                    this.enterSymbol(new RawClassSymbol(0, identifier, (short)1, null, null, false, false));
                }
            }
        }
        final ArrayList<Identifier> sourcesInPackage = this.parser.options.findSourcesInPackage(this.packageSymbol);
        if (sourcesInPackage != null) {
            found = true;
            int index = sourcesInPackage.size();
            while (--index >= 0) {
                final Identifier identifier = sourcesInPackage.get(index);
                if (this.lookupSymbolInScope(identifier, false) == null) {
                    this.enterSymbol(new RawClassSymbol(0, identifier, (short)1, null, null, false, false));
                }
            }
        }
        return found;
    }
    
    /**
     * Searches this package first, then the global scope, so a class in the package shadows a
     * global symbol of the same name.
     */
    Symbol lookupSymbol(final Identifier identifier, final boolean showAllErrors) {
        final Symbol symbol = this.lookupSymbolInScope(identifier, showAllErrors);
        if (symbol != null) {
            return symbol;
        }
        return this.parser.globalScope.lookupSymbol(identifier, showAllErrors);
    }
    
    Symbol lookupSpecificSymbol(final Identifier identifier, final int kind, final boolean showAllErrors) {
        final Symbol symbol = this.lookupSpecificSymbolInScope(identifier, kind, showAllErrors);
        if (symbol != null) {
            return symbol;
        }
        return this.parser.globalScope.lookupSpecificSymbol(identifier, kind, showAllErrors);
    }
    
    String errorName() {
        return this.packageSymbol.errorName();
    }
    
    /**
     * Walks up through outerScope, which the constructor requires to be non-null.
     */
    boolean isSubScopeOf(final Scope scope) {
        return this == scope || this.outerScope.isSubScopeOf(scope);
    }
    
    Scope getOuterScope() {
        return this.outerScope;
    }

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			throw (NoClassDefFoundError) error.initCause(ex);
		}
	}
}

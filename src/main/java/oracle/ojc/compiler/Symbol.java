package oracle.ojc.compiler;

/**
 * Base of all named things. kind: 1 label, 2 variable, 8 method, 16 package, 32 type; an import
 * adds 4 to the kind of the symbol it imports.
 */
abstract class Symbol {
    Symbol(byte kind, int pos, Identifier identifier) {
        this.kind = kind;
        this.pos = pos;
        this.identifier = identifier;
    }
    byte kind;
    int pos;
    Identifier identifier;
    Scope scope;
    Symbol nextHashed;
    int symbolFlags;

    String errorName() {
        return isErroneous() ? "" : toString();
    }

    String kindName() {
        return Message.memberString;
    }

    boolean isErroneous() {
        return false;
    }

    /** Only classes, methods and fields record deprecation. */
    void deprecate() {
    }

    Annotation getAnnotations() {
        return null;
    }

    byte getAnnotationTarget() {
        return RawClassSymbol.AnnotationClassData.TARGET_NONE;
    }

    static void initializeSymbols() {
        TypeSymbol.initializeTypes();
        ParameterizedClassSymbol.table = new java.util.Hashtable();
        ParameterizedClassSymbol.errorClass = RawClassSymbol.getErrorClassSymbol();
    }

    static void releaseSymbols() {
        ParameterizedClassSymbol.table = null;
        ParameterizedClassSymbol.errorClass = null;
    }

    protected void toString(StringBuffer sb) {
        if (identifier != null)
            sb.append(identifier.name);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb);
        return sb.toString();
    }

    /**
     * Reports an unqualified use of this static member when it comes through an on-demand import
     * that another on-demand import of the same name from another class also provides.
     */
    void checkForAmbigousImport(Parser parser, int pos, PackageScope scope, short kind) {
        ImportSymbol imported = scope.lookupImportSymbol(identifier, (byte) kind);
        if (imported == null || (imported.flags & 4) == 0 || imported.getImportSymbolClass() != ImportSymbol.ownerOf(this))
            return;
        ImportSymbol other = (ImportSymbol) imported.importSymbolHidesOtherImport();
        // a method clashes only with one of the same parameter types: overloading chose this one
        while (other != null && (other.getImportSymbolClass() == imported.getImportSymbolClass() || kind == 8 && !sameParameters(this, other.importedSymbol)))
            other = (ImportSymbol) other.importSymbolHidesOtherImport();
        if (other != null)
            parser.error(Message.errorAmbiguousReference, pos, isErroneous(), identifier.toString(),
                         errorName() + " " + Message.inString + " " + imported.getImportSymbolClass().errorName(),
                         other.importedSymbol.errorName() + " " + Message.inString + " " + other.getImportSymbolClass().errorName());
    }

    private static boolean sameParameters(Symbol a, Symbol b) {
        String s = new String(((MethodSymbol) a).getSignature()), t = new String(((MethodSymbol) b).getSignature());
        return s.substring(0, s.indexOf(')')).equals(t.substring(0, t.indexOf(')')));
    }
}

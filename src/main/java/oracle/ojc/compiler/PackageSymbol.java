package oracle.ojc.compiler;

import oracle.ojc.interfaces.Storage;

/**
 * A package, one per name, with the storages of its classes and sources and the scope of its
 * classes.
 */
class PackageSymbol extends Symbol {
    Storage[] classStorage, sourceStorage;
    /** A source being compiled is in it or in a package inside it. */
    boolean declared;
    PackageScope packageScope;
    private PackageSymbol outerPackage;
    private String name;
    private char[] signature;

    private PackageSymbol(Parser parser, PackageSymbol outerPackage, String name) {
        super((byte) 16, 0, Identifier.getIdentifier(name.substring(name.lastIndexOf('.') + 1)));
        this.outerPackage = outerPackage;
        this.name = name;
        scope = parser.globalScope;
        packageScope = new PackageScope(parser, parser.globalScope);
        packageScope.packageSymbol = this;
        parser.options.findClassStorageForPackage(this);
        parser.options.findSourceStorageForPackage(this);
    }

    /**
     * Made on first request, outer packages first.
     */
    static PackageSymbol getPackageSymbol(Parser parser, String name) {
        PackageSymbol packageSymbol = (PackageSymbol) parser.packageTable.get(name);
        if (packageSymbol == null) {
            int dot = name.lastIndexOf('.');
            packageSymbol = new PackageSymbol(parser, dot < 0 ? null : getPackageSymbol(parser, name.substring(0, dot)), name);
            parser.packageTable.put(name, packageSymbol);
        }
        return packageSymbol;
    }

    boolean exists() {
        return declared || classStorage != null || sourceStorage != null;
    }

    PackageSymbol getOuterPackage() {
        return outerPackage;
    }

    char[] getSignature() {
        if (signature == null)
            signature = name.replace('.', '/').toCharArray();
        return signature;
    }

    String errorName() {
        return name;
    }

    protected void toString(StringBuffer sb) {
        sb.append(name);
    }

    public String toString() {
        return name;
    }
}

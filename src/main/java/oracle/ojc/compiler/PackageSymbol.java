package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class PackageSymbol extends Symbol {
    PackageSymbol(int pos, Identifier id) { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
    oracle.ojc.interfaces.Storage[] classStorage, sourceStorage;
    PackageScope packageScope;
    PackageSymbol getOuterPackage() { throw new UnsupportedOperationException("gap"); }
    char[] getSignature() { throw new UnsupportedOperationException("gap"); }
    static PackageSymbol getPackageSymbol(Parser p, String s) { throw new UnsupportedOperationException("gap"); }
    PackageSymbol() { super((byte) 0, (int) 0, null); throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

/**
 * Interface bounds of a type parameter, each with the position where it is written.
 */
class ClassSymbolList {
    ClassSymbol classSymbol;
    ClassSymbolList next;
    private int pos;

    ClassSymbolList(ClassSymbol c, int pos) {
        classSymbol = c;
        this.pos = pos;
    }

    int getPos() {
        return pos;
    }
}

package oracle.ojc.compiler;

/**
 * One import declaration and the import symbols it entered.
 */
class ImportDescriptor {
    java.util.ArrayList importSymbolList = new java.util.ArrayList();
    int pos;

    ImportDescriptor(int pos) {
        this.pos = pos;
    }
}

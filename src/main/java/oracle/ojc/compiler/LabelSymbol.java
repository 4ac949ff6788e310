package oracle.ojc.compiler;

/**
 * A statement label, or the break/continue target of a switch or loop (no identifier).
 */
class LabelSymbol extends Symbol {
    Label label;

    LabelSymbol(int pos, Identifier id) {
        super((byte) 1, pos, id);
    }
}

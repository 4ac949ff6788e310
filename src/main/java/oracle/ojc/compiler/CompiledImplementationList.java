package oracle.ojc.compiler;

/**
 * An interface entry of a class being compiled; index is its constant pool entry.
 */
class CompiledImplementationList extends ImplementationList {
    short index;

    CompiledImplementationList(ClassSymbol c) {
        super(c);
    }
}

/*
 * A singly linked list node holding one interface symbol.
 */
package oracle.ojc.compiler;

class ImplementationList {
    ClassSymbol interfaceSymbol;
    ImplementationList next;

    ImplementationList(ClassSymbol c) {
        interfaceSymbol = c;
    }
}

/*
 * A singly linked node of types; callers set next.
 */
package oracle.ojc.compiler;

class TypeSymbolList {
    TypeSymbol typeSymbol;
    TypeSymbolList next;

    TypeSymbolList(TypeSymbol t) {
        typeSymbol = t;
    }
}

/*
 * Holds a method's parameters as a singly linked chain and compares two chains element by element
 * on the erasure of each parameter's type. equals hands off to identical, and isErroneous scans
 * the whole chain for a parameter whose type is in error.
 */
package oracle.ojc.compiler;

class ArgumentVariableList {
    ArgumentVariableSymbol argSymbol;
    ArgumentVariableList next;

    ArgumentVariableList(ArgumentVariableSymbol s) {
        argSymbol = s;
    }

    /** Same length and argument types with equal erasures (JLS 8.4.2). */
    boolean identical(ArgumentVariableList l) {
        ArgumentVariableList k = this;
        for (; k != null && l != null; k = k.next, l = l.next)
            if (!k.argSymbol.type.eraseType().equalTo(l.argSymbol.type.eraseType()))
                return false;
        // Both cursors are null together only when the chains have the same length; if one chain
        // ends first, k and l differ and the lists are not identical.
        return k == l;
    }

    /** MethodSymbol.compareMethod compares argument lists with equals. */
    public boolean equals(Object o) {
        return o instanceof ArgumentVariableList && identical((ArgumentVariableList) o);
    }

    boolean isErroneous() {
        for (ArgumentVariableList l = this; l != null; l = l.next)
            if (l.argSymbol.type.isErroneous())
                return true;
        return false;
    }
}

package oracle.ojc.compiler;

/**
 * Type arguments, in order.
 */
class TypeVariableList {
    TypeVariableSymbol typeVariable;
    TypeVariableList next;

    TypeVariableList(TypeVariableSymbol t) {
        typeVariable = t;
    }

    /** The parameters used as their own arguments: <T, U> gives <T, U>. */
    static TypeVariableList newTypeVariableList(TypeParameterList l) {
        TypeVariableList first = null, last = null;
        for (; l != null; l = l.next) {
            TypeVariableList n = new TypeVariableList(new TypeVariableSymbol(0, TypeVariableSymbol.TVK_VARIABLE, l.typeParameter));
            if (last == null)
                first = n;
            else
                last.next = n;
            last = n;
        }
        return first;
    }

    /** Same length, and each of these arguments is contained in the other's. */
    public boolean equals(Object o) {
        if (!(o instanceof TypeVariableList))
            return false;
        TypeVariableList l = this, m = (TypeVariableList) o;
        for (; l != null && m != null; l = l.next, m = m.next)
            if (!l.typeVariable.equalTo(m.typeVariable))
                return false;
        return l == m;
    }
}

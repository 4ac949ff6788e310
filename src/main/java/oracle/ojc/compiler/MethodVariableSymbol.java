package oracle.ojc.compiler;

/**
 * An argument or local variable of a method, kept in slot varStackIndex. flags: 1 declared without
 * initializer, 2 assigned, 4 catch parameter (set by the statements that declare them).
 */
abstract class MethodVariableSymbol extends Symbol {
    MethodVariableSymbol(int pos, Identifier id, TypeSymbol type, int tpos, short access, Annotation annotation, short slot) {
        super((byte) 2, pos, id);
        this.type = type;
        this.tpos = tpos;
        this.access = access;
        this.annotation = annotation;
        this.varStackIndex = slot;
    }
    TypeSymbol type;
    short varStackIndex;
    short startPC;
    short endPC;
    short flags;
    Annotation annotation;
    int tpos;
    short access;

    char[] getSignature() { return type.getSignature(); }
    boolean isErroneous() { return type.isErroneous(); }
    String kindName() { return Message.variableString; }
    String errorName() { return isErroneous() ? "" : kindName() + " " + identifier; }
    Annotation getAnnotations() { return annotation; }
}

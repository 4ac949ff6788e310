/*
 * Holds one field's declaration data (owning class, declared type, access and flag bits,
 * annotation, initializer) and answers signature, generics, deprecation and synthetic queries,
 * mostly by asking the type or testing those bits.
 */
package oracle.ojc.compiler;

/**
 * A field. flags: 1 synthetic, 2 constant, 4 initializer resolved, 0x10 deprecated, 0x2000 used,
 * 0x4000 maybe unassigned by a constructor, 0x8000 definitely assigned.
 */
class FieldSymbol extends Symbol {
    short access;
    short flags;
    TypeSymbol type;
    Expression initializer;
    int index;
    FieldSymbol nextInClass;
    RawClassSymbol definingClass;
    int tpos;
    Annotation annotation;

    FieldSymbol(int pos, RawClassSymbol definingClass, Identifier id, TypeSymbol type, int tpos, short access, Annotation annotation) {
        super((byte) 2, pos, id);
        this.definingClass = definingClass;
        this.type = type;
        this.tpos = tpos;
        this.access = access;
        this.annotation = annotation;
    }

    char[] getSignature() { return type.getSignature(); }
    char[] getFieldSignature() { return type.getGenericSignature(); }
    boolean involvesGenerics() { return type.involvesGenerics(); }
    /**
     * Either bit is enough: the field's own flag 1, or access bit 0x1000, which is ACC_SYNTHETIC
     * in the class-file format.
     */
    boolean isSynthetic() { return (flags & 1) != 0 || (access & 0x1000) != 0; }
    boolean isDeprecated() { return (flags & 0x10) != 0; }
    void deprecate() { flags |= 0x10; }
    boolean isErroneous() { return type.isErroneous(); }
    String kindName() { return Message.variableString; }
    /**
     * An erroneous type gives an empty name; otherwise the kind name, a space and the identifier.
     */
    String errorName() { return isErroneous() ? "" : kindName() + " " + identifier; }
    Annotation getAnnotations() { return annotation; }
    byte getAnnotationTarget() { return RawClassSymbol.AnnotationClassData.TARGET_FIELD; }
}

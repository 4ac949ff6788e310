package oracle.ojc.compiler;

class LocalVariableSymbol extends MethodVariableSymbol {
    Expression initializer;

    LocalVariableSymbol(int pos, MethodSymbol method, Identifier id, TypeSymbol type, int tpos, short access, Annotation annotation, short slot) {
        super((byte) 2, pos, id);
        set(type, tpos, access, annotation, slot);
    }

    byte getAnnotationTarget() { return RawClassSymbol.AnnotationClassData.TARGET_LOCAL_VARIABLE; }
}

package oracle.ojc.compiler;

/**
 * A local variable; startPC -1 (0xffff) until code first stores it.
 */
class LocalVariableSymbol extends MethodVariableSymbol {
    Expression initializer;

    LocalVariableSymbol(int pos, MethodSymbol method, Identifier id, TypeSymbol type, int tpos, short access, Annotation annotation, short slot) {
        super(pos, id, type, tpos, access, annotation, slot);
        startPC = -1;
    }

    byte getAnnotationTarget() { return RawClassSymbol.AnnotationClassData.TARGET_LOCAL_VARIABLE; }
}

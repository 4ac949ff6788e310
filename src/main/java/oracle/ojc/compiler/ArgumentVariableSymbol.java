/*
 * A method parameter, built as a method local variable in the given slot, whose annotations are
 * checked against the parameter target.
 */
package oracle.ojc.compiler;

class ArgumentVariableSymbol extends MethodVariableSymbol {
    ArgumentVariableSymbol(int pos, MethodSymbol method, Identifier id, TypeSymbol type, int tpos, short access, Annotation annotation, short slot) {
        super(pos, id, type, tpos, access, annotation, slot);
    }

    byte getAnnotationTarget() { return RawClassSymbol.AnnotationClassData.TARGET_PARAMETER; }
}

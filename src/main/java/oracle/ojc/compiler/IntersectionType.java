/*
 * Models an intersection of one class and a linked list of interfaces as a ClassSymbol. Equality
 * and interface queries succeed as soon as any single component matches, checking the class first
 * and then each interface in list order.
 */
package oracle.ojc.compiler;

final class IntersectionType extends ClassSymbol {

    ClassSymbol superClass;
    ImplementationList interfaces;

    IntersectionType(ClassSymbol superClass, ImplementationList interfaces) {
        super(0, null, (byte) 10, (short) 0, null);
        this.superClass = superClass;
        this.interfaces = interfaces;
    }

    boolean isErroneous() {
        return false;
    }

    /**
     * {@inheritDoc}
     * Must succeed for at least for one of its components
     */
    boolean equalTo(TypeSymbol t, TypeSymbol typeVariableContext) {

        if (superClass.equalTo(t, typeVariableContext)) {
            return true;
        }

        for (ImplementationList il = interfaces; il != null; il = il.next) {
            if (il.interfaceSymbol.equalTo(t, typeVariableContext)) {
                return true;
            }
        }
        return false;
    }

    boolean isIntersectionType() {
        return true;
    }

    /**
     * Not meant to be reached. With assertions off it returns null.
     */
    RawClassSymbol getClassSymbol() {
        assert false;
        return null;
    }

    ClassSymbol getSuperClassSymbol() {
        return superClass;
    }

    ImplementationList getImplementationList() {
        return interfaces;
    }

    void checkForOutOfPackageInnerClasses(ConstantPool cp, RawClassSymbol currentType) {
        assert false;
    }

    /**
     * Uses a null type variable context.
     */
    boolean implementsInterface(ClassSymbol iFace) {
        return implementsInterface(iFace, null);
    }

    /**
     * Searches superClass, then the interfaces list.
     */
    boolean implementsInterface(ClassSymbol iFace, TypeSymbol typeVariableContext) {
        // The superclass is asked first, so an interface it already implements never requires
        // walking the interface list.
        if (superClass.implementsInterface(iFace, typeVariableContext)) {
            return true;
        }
        for (ImplementationList il = interfaces; il != null; il = il.next) {
            if (il.interfaceSymbol.implementsInterface(iFace, typeVariableContext)) {
                return true;
            }
        }
        return false;
    }
}

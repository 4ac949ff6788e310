package oracle.ojc.compiler;

/**
 * Intersection of one class and a list of interfaces, e.g. the bound of T extends A & I & J.
 */
final class IntersectionType extends ClassSymbol {

    ClassSymbol superClass;
    ImplementationList interfaces;

    IntersectionType(ClassSymbol superClass, ImplementationList interfaces) {
        super(0, null, (byte) 10, (short) 0, null);
        this.superClass = superClass;
        this.interfaces = interfaces;
    }

    /**
     * Never erroneous, even when a component is.
     */
    boolean isErroneous() {
        return false;
    }

    /**
     * {@inheritDoc}
     * Must succeed for at least for one of its components
     */
    boolean equalTo(TypeSymbol t1, TypeSymbol t2) {

        if (superClass.equalTo(t1, t2)) {
            return true;
        }

        for (ImplementationList il = interfaces; il != null; il = il.next) {
            if (il.interfaceSymbol.equalTo(t1, t2)) {
                return true;
            }
        }
        return false;
    }

    boolean isIntersectionType() {
        return true;
    }

    /**
     * Must not be called on an intersection. With assertions off it returns null.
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

    void checkForOutOfPackageInnerClasses(ConstantPool cp, RawClassSymbol aSuperClass) {
        assert false;
    }

    boolean implementsInterface(ClassSymbol iFace) {
        return implementsInterface(iFace, null);
    }

    /**
     * Searches superClass, then the interfaces list.
     */
    boolean implementsInterface(ClassSymbol iFace, TypeSymbol iFaceType) {
        if (superClass.implementsInterface(iFace, iFaceType)) {
            return true;
        }
        for (ImplementationList il = interfaces; il != null; il = il.next) {
            if (il.interfaceSymbol.implementsInterface(iFace, iFaceType)) {
                return true;
            }
        }
        return false;
    }
}

package oracle.ojc.compiler;

/**
 * A value of an annotation element. flags: 1 the value of an element default, 2 an element of an
 * array value (neither is written with the element name), 4 an element of an array value to resolve.
 */
class ElementValue {
    Identifier elementName;
    int pos;
    byte flags;
    TypeSymbol typeSymbol;
    byte tag;
    private short nameIndex;

    ElementValue(Identifier n, int pos, boolean isDefaultValue, boolean unused) { elementName = n; this.pos = pos; flags = (byte) (isDefaultValue ? 1 : 0); }

    /** Takes the type of the annotation type's element of this name; an element of an array value its component type. */
    ElementValue resolveAndCheck(Parser p, Annotation a) {
        RawClassSymbol c = ((ClassSymbol) a.annotationType).getClassSymbol();
        Symbol m = c.classScope.lookupSpecificSymbolInScope(elementName, 8, true);
        typeSymbol = TypeSymbol.errorSymbol;
        if (!(m instanceof MethodSymbol)) {
            p.error(Message.errorNotFound, pos, c.isErroneous(), Message.methodString + " " + elementName,
                Message.inString + " " + c.errorName());
            c.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
        } else if ((flags & 4) != 0) {
            typeSymbol = ((ArraySymbol) ((MethodSymbol) m).resultType).baseType;
            flags |= 2;
        } else {
            typeSymbol = ((MethodSymbol) m).resultType;
        }
        if (this instanceof ArrayElementValue && typeSymbol.isArrayType()) {
            for (int i = ((ArrayElementValue) this).arrayElements.size(); --i >= 0; ) {
                ((ElementValue) ((ArrayElementValue) this).arrayElements.get(i)).flags |= 4;
            }
        }
        return this;
    }

    /** The element name index (u2) unless flags 1 or 2, and the tag (u1). */
    int getAttributeLength() {
        return (flags & 3) == 0 ? 3 : 1;
    }

    void generateConstantPoolEntries(ClassFileWriter w, ConstantPool c) {
        if ((flags & 3) == 0) {
            nameIndex = c.enterConstantPoolUtf8(elementName.name);
        }
    }

    void write(ClassFileWriter w) throws java.io.IOException {
        int i = w.ensureWriteBufferCapacity(3);
        byte[] buf = w.writeBuffer;
        if ((flags & 3) == 0) {
            buf[i++] = (byte) (nameIndex >> 8);
            buf[i++] = (byte) nameIndex;
        }
        buf[i++] = tag;
        w.writeBufferIndex = i;
    }
}

/*
 * Wraps a nested annotation used as the value of an annotation element. Resolution checks the
 * nested annotation's type against the element's declared type and, when the element is
 * array-typed, wraps this value in a one-element array value. Constant pool generation sets the
 * '@' tag, so it must run before write, which emits the base element data followed by the nested
 * annotation.
 */
package oracle.ojc.compiler;

import java.io.IOException;
import java.util.ArrayList;

final class AnnotationElementValue extends ElementValue {
    private Annotation annotation;

    AnnotationElementValue(Identifier elementName, Annotation annotation, int pos, boolean isDefaultValue, boolean unused){
        super(elementName, pos, isDefaultValue, unused);
        this.annotation = annotation;
    }
    
    ElementValue resolveAndCheck(Parser parser, Annotation annotationForWhichResolvedAndCheck){
        super.resolveAndCheck(parser, annotationForWhichResolvedAndCheck);
        this.annotation.resolveAndCheck(parser, null);
        RawClassSymbol classSymbol = ((ClassSymbol)this.annotation.annotationType).getClassSymbol();
        ElementValue result = this;

        if(typeSymbol.isArrayType()){
            ArrayList arrayValues = new ArrayList(1);
            arrayValues.add(this);
            // Insert an array for this single element value
            result = new ArrayElementValue(elementName, arrayValues, pos, (flags & 1) != 0, false);
            result.typeSymbol = typeSymbol;
            // The default-value bit moves to the wrapper, and narrowing typeSymbol to the element
            // type makes the check below compare against B rather than B[].
            flags &= ~1;
            flags |= 2;
            typeSymbol = ((ArraySymbol)typeSymbol).baseType;
        }

        if(!this.annotation.annotationType.equalTo(typeSymbol)){
            // The third argument is true when either type is already erroneous.
            parser.error(Message.errorIncompatibleTypes, pos,
                         this.annotation.annotationType.isErroneous() | typeSymbol.isErroneous(),
                         this.annotation.annotationType.errorName(), typeSymbol.errorName());
            classSymbol.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
        }
        return result;
    }
    
    int getAttributeLength(){
        // The base element bytes plus the full size of the nested annotation.
        return super.getAttributeLength() + this.annotation.getAttributeLength();
    }
    
    void generateConstantPoolEntries(ClassFileWriter classFileWriter, ConstantPool constantPool){
        super.generateConstantPoolEntries(classFileWriter, constantPool);
        this.annotation.generateConstantPoolEntries(classFileWriter, constantPool);
        // '@' tag for a nested annotation value
        this.tag = 64;
    }

    void write(ClassFileWriter classFileWriter) throws IOException{
        super.write(classFileWriter);
        this.annotation.writeAnnotation(classFileWriter);
    }
}

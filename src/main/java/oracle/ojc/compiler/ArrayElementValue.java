package oracle.ojc.compiler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds an array-valued annotation element, such as {1, 2, 3}. Resolution requires the element's
 * declared type to be an array and then resolves every entry. Length, constant-pool generation and
 * writing each walk the list of entries. write emits a two-byte count followed by each entry in
 * order, after the '[' tag has been set by generateConstantPoolEntries.
 */
final class ArrayElementValue extends ElementValue {
    ArrayList arrayElements;

    ArrayElementValue(Identifier elementName, ArrayList arrayElements, int pos, boolean isDefaultValue, boolean unused){
        super(elementName, pos, isDefaultValue, unused);
        this.arrayElements = arrayElements;
    }

    ElementValue resolveAndCheck(Parser parser, Annotation annotationForWhichResolvedAndCheck){
        super.resolveAndCheck(parser, annotationForWhichResolvedAndCheck);
        // Errors are flagged on the class of the annotation being checked, not on this value.
        RawClassSymbol classSymbol = ((ClassSymbol)annotationForWhichResolvedAndCheck.annotationType).getClassSymbol();

        if(!typeSymbol.isArrayType()){
            parser.error(Message.errorArrayRequired, pos, typeSymbol.isErroneous(), typeSymbol.errorName());
            classSymbol.flags |= RawClassSymbol.CSF_ERRORFLAGGED;
        }else{
            int last = this.arrayElements.size();
            ElementValue elementValue;
            // Entries are resolved from last to first, and what each returns is not stored back
            // into the list.
            while(--last >= 0){
                elementValue = (ElementValue)this.arrayElements.get(last);
                elementValue.resolveAndCheck(parser, annotationForWhichResolvedAndCheck);
            }
        }

        return this;
    }

    int getAttributeLength(){
        // The base bytes plus 2 for the entry count, then each entry's own length.
        int length = super.getAttributeLength()+2;
        int last = this.arrayElements.size();
        while(--last >= 0){
            length += ((ElementValue)this.arrayElements.get(last)).getAttributeLength();
        }
        return length;
    }

    void generateConstantPoolEntries(ClassFileWriter classFileWriter, ConstantPool constantPool){
        super.generateConstantPoolEntries(classFileWriter, constantPool);
        int last = this.arrayElements.size();
        while(--last >= 0){
            ((ElementValue)this.arrayElements.get(last)).generateConstantPoolEntries(classFileWriter, constantPool);
        }
        // '[' tag for an array value
        this.tag = 91;
    }

    void write(ClassFileWriter classFileWriter) throws IOException{
        super.write(classFileWriter);
        int numArrayElements = this.arrayElements.size();
        // Element count as a big-endian u2
        int writeOffset = classFileWriter.ensureWriteBufferCapacity(2);
        // Only the low 16 bits of the count are written, e.g. 3 entries give bytes 0x00 0x03.
        classFileWriter.writeBuffer[writeOffset+1] = (byte)numArrayElements;
        classFileWriter.writeBuffer[writeOffset] = (byte)(numArrayElements >> 8);
        classFileWriter.writeBufferIndex = writeOffset + 2;
        for(int i = 0; i < numArrayElements; i++){
            ((ElementValue)this.arrayElements.get(i)).write(classFileWriter);
        }
    }
}

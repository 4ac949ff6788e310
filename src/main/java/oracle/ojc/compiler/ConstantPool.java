package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ConstantPool {
    TypeSymbolList outOfPackageInnerClassList;
    /** Internal names (String) of the Class entries, in entry order; DepInfo reads them. */
    java.util.ArrayList classNames = new java.util.ArrayList();
    ConstantPool(Parser p) { throw new UnsupportedOperationException("gap"); }
    void checkForOutOfPackageInnerClass(RawClassSymbol a, RawClassSymbol b) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolClass(char[] s) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolClass(String s) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolDouble(double d) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolFloat(float f) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolLong(long l) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolInteger(int i) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolFieldRef(char[] a, char[] b, char[] c) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolMethodRef(char[] a, char[] b, char[] c) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolInterfaceMethodRef(char[] a, char[] b, char[] c) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolNameAndType(char[] a, char[] b) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolString(String s) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolString(char[] s) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolUtf8(String s) { throw new UnsupportedOperationException("gap"); }
    short enterConstantPoolUtf8(char[] s) { throw new UnsupportedOperationException("gap"); }
    void writeConstantPool(ClassFileWriter w) throws java.io.IOException { throw new UnsupportedOperationException("gap"); }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ByteCodeGenerator {
    Parser parser;
    ConstantPool constantPool;
    MethodSymbol methodSymbol;
    boolean doingStringConcatonation;
    ByteCodeGenerator(Parser p, MethodSymbol m) { throw new UnsupportedOperationException("gap"); }
    void decOpStackHeight(int n) { throw new UnsupportedOperationException("gap"); }
    void incOpStackHeight(int n) { throw new UnsupportedOperationException("gap"); }
    void setOpStackHeight(int n) { throw new UnsupportedOperationException("gap"); }
    int getOpStackHeight() { throw new UnsupportedOperationException("gap"); }
    boolean finish() { throw new UnsupportedOperationException("gap"); }
    void generateBranch_goto(Label l) { throw new UnsupportedOperationException("gap"); }
    void generateBranch_if_icmplt(Label l) { throw new UnsupportedOperationException("gap"); }
    void generateBranch_ifeq(Label l) { throw new UnsupportedOperationException("gap"); }
    void generateBranch_ifne(Label l) { throw new UnsupportedOperationException("gap"); }
    void generateBranch_ifnonnull(Label l) { throw new UnsupportedOperationException("gap"); }
    void generateBranch_jsr(Label l) { throw new UnsupportedOperationException("gap"); }
    void generateBridgeMethod(MethodSymbol m) { throw new UnsupportedOperationException("gap"); }
    void generateClassDollarMethod() { throw new UnsupportedOperationException("gap"); }
    void generateClassInitalizerPrologue() { throw new UnsupportedOperationException("gap"); }
    MethodSymbol generateConstructorAccessor(MethodSymbol m, RawClassSymbol c) { throw new UnsupportedOperationException("gap"); }
    void generateEnumValueOfMethod() { throw new UnsupportedOperationException("gap"); }
    void generateEnumValuesMethod() { throw new UnsupportedOperationException("gap"); }
    void generateExceptionHandler(short a, short b, short c, short d) { throw new UnsupportedOperationException("gap"); }
    short generateGetPC() { throw new UnsupportedOperationException("gap"); }
    void generateIntConst(int v) { throw new UnsupportedOperationException("gap"); }
    void generateLineNumber(int l) { throw new UnsupportedOperationException("gap"); }
    MethodSymbol generateMethodAccessor(MethodSymbol m, byte mode) { throw new UnsupportedOperationException("gap"); }
    void generateNarrowingPrimitiveConversion(byte a, byte b) { throw new UnsupportedOperationException("gap"); }
    RawClassSymbol generateOuterClassFieldAccessor(RawClassSymbol a, RawClassSymbol b, boolean read) { throw new UnsupportedOperationException("gap"); }
    void generateWideningPrimitiveConversion(byte a, byte b) { throw new UnsupportedOperationException("gap"); }
    void generate_16_16(short a, short b) { throw new UnsupportedOperationException("gap"); }
    void generate_8(byte a) { throw new UnsupportedOperationException("gap"); }
    void generate_8_16(byte a, short b) { throw new UnsupportedOperationException("gap"); }
    void generate_8_16_8(byte a, short b, byte c) { throw new UnsupportedOperationException("gap"); }
    void generate_8_8(byte a, byte b) { throw new UnsupportedOperationException("gap"); }
    void generate_8_8_16(byte a, byte b, short c) { throw new UnsupportedOperationException("gap"); }
    void generate_8_8_8(byte a, byte b, byte c) { throw new UnsupportedOperationException("gap"); }
    void loadLocalVariable(TypeSymbol t, short i) { throw new UnsupportedOperationException("gap"); }
    void storeLocalVariable(TypeSymbol t, short i) { throw new UnsupportedOperationException("gap"); }
    void setLabel(Label l) { throw new UnsupportedOperationException("gap"); }
}

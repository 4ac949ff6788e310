package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Identifier {
    char[] name;
    static Identifier getIdentifier(String s) { throw new UnsupportedOperationException("gap"); }
    static boolean compare(char[] a, char[] b) { throw new UnsupportedOperationException("gap"); }
    static boolean compare(char[] a, String b) { throw new UnsupportedOperationException("gap"); }
    static boolean compare(char[] a,int i,char[] b,int j,int n) { throw new UnsupportedOperationException("gap"); }
    static int lastIndexOf(char[] a, char c) { throw new UnsupportedOperationException("gap"); }
    static void initializeIdentifiers(int v) { throw new UnsupportedOperationException("gap"); }
    static void releaseIdentifiers() { throw new UnsupportedOperationException("gap"); }
    static char dollarCharacter;
    static Identifier annotationDefaultAttribute;
    static Identifier appendIdentifier;
    static Identifier booleanMethodSignature;
    static Identifier classInitializerIdentifier;
    static Identifier cloneIdentifier;
    static Identifier cloneNotSupportedExceptionIdentifier;
    static Identifier codeAttribute;
    static Identifier codecoachAttribute;
    static Identifier constantValueAttribute;
    static Identifier deprecatedAttribute;
    static Identifier dynamicInitializerIdentifier;
    static Identifier enclosingMethodAttribute;
    static Identifier exceptionsAttribute;
    static Identifier finalizeIdentifier;
    static Identifier getClassIdentifier;
    static Identifier hasNextIdentifier;
    static Identifier initializerIdentifier;
    static Identifier innerClassesAttribute;
    static Identifier iteratorIdentifier;
    static Identifier javaLangClassMethodSignature;
    static Identifier javaLangClassSignature;
    static Identifier javaLangObjectInternal;
    static Identifier javaLangObjectMethodSignature;
    static Identifier javaLangStringBufferInternal;
    static Identifier javaLangStringBufferMethodBooleanSignature;
    static Identifier javaLangStringBufferMethodCharSignature;
    static Identifier javaLangStringBufferMethodDoubleSignature;
    static Identifier javaLangStringBufferMethodFloatSignature;
    static Identifier javaLangStringBufferMethodIntSignature;
    static Identifier javaLangStringBufferMethodLongSignature;
    static Identifier javaLangStringBufferMethodObjectSignature;
    static Identifier javaLangStringBufferMethodStringSignature;
    static Identifier javaLangStringBuilderInternal;
    static Identifier javaLangStringBuilderMethodBooleanSignature;
    static Identifier javaLangStringBuilderMethodCharSignature;
    static Identifier javaLangStringBuilderMethodDoubleSignature;
    static Identifier javaLangStringBuilderMethodFloatSignature;
    static Identifier javaLangStringBuilderMethodIntSignature;
    static Identifier javaLangStringBuilderMethodLongSignature;
    static Identifier javaLangStringBuilderMethodObjectSignature;
    static Identifier javaLangStringBuilderMethodStringSignature;
    static Identifier javaUtilIteratorInternal;
    static Identifier javaUtilIteratorMethodSignature;
    static Identifier lineNumberTableAttribute;
    static Identifier localVarsTableAttribute;
    static Identifier localVarsTypeTableAttribute;
    static Identifier nextIdentifier;
    static Identifier ojcAttribute;
    static Identifier packageInfoIdentifier;
    static Identifier runtimeInvisibleAnnotationAttribute;
    static Identifier runtimeInvisibleParameterAnnotationAttribute;
    static Identifier runtimeVisibleAnnotationAttribute;
    static Identifier runtimeVisibleParameterAnnotationAttribute;
    static Identifier serialVersionUIDIdentifier;
    static Identifier signatureAttribute;
    static Identifier sourceFileAttribute;
    static Identifier syntheticAttribute;
    static Identifier typeIdentifier;
    static Identifier valueOfIdentifier;
    static Identifier valuesIdentifier;
}

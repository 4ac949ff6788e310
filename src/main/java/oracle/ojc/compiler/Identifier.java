/*
 * Interns names in a chained hash table so that each distinct character sequence maps to one
 * Identifier object, letting the compiler compare names by reference. getIdentifier hashes the
 * characters and walks the bucket's chain, copying the characters into a new entry only when no
 * match exists, so callers may pass a slice of a larger buffer. initializeIdentifiers replaces the
 * table and pre-enters well-known names, method descriptors and class-file attribute names into
 * static fields. After releaseIdentifiers, a later getIdentifier call starts a fresh table, so
 * text equal to one of those statics then yields a different object.
 */
package oracle.ojc.compiler;

/**
 * An interned name: equal names are one Identifier, so they are compared with ==.
 */
class Identifier {
    /**
     * getIdentifier copies the characters into this array, so later changes to the caller's buffer
     * do not reach it.
     */
    char[] name;
    /**
     * The next entry in the same hash bucket.
     */
    private Identifier next;
    /**
     * The bucket array; its length must stay a power of two, because the bucket is chosen by
     * masking the hash with length - 1.
     */
    private static Identifier[] table;

    private Identifier(char[] name) {
        this.name = name;
    }

    public String toString() {
        return new String(name);
    }

    /**
     * Interns the whole string through the slice form below.
     */
    static Identifier getIdentifier(String s) {
        return getIdentifier(s.toCharArray(), 0, s.length());
    }

    /**
     * The table is created lazily, so a call made before initializeIdentifiers or after
     * releaseIdentifiers still works.
     */
    static Identifier getIdentifier(char[] buf, int off, int len) {
        if (table == null)
            table = new Identifier[4096];
        // This is the same polynomial that String.hashCode uses; for example, "ab" gives 31*97+98
        // = 3105.
        int h = 0;
        for (int i = 0; i < len; i++)
            h = 31 * h + buf[off + i];
        // Masking with 4095 keeps the low twelve bits, which is never negative even after h
        // overflows; 3105 stays in bucket 3105.
        int index = h & (table.length - 1);
        // The length is tested first, so compare never reads past the end of either array.
        for (Identifier id = table[index]; id != null; id = id.next)
            if (id.name.length == len && compare(id.name, 0, buf, off, len))
                return id;
        char[] name = new char[len];
        System.arraycopy(buf, off, name, 0, len);
        Identifier id = new Identifier(name);
        // New entries go at the head of their bucket's chain.
        id.next = table[index];
        table[index] = id;
        return id;
    }

    /**
     * True only for equal lengths and equal characters.
     */
    static boolean compare(char[] a, char[] b) {
        return a.length == b.length && compare(a, 0, b, 0, a.length);
    }

    static boolean compare(char[] a, String b) {
        if (a.length != b.length())
            return false;
        // Scans from the last character down to the first.
        for (int i = a.length; --i >= 0; )
            if (a[i] != b.charAt(i))
                return false;
        return true;
    }

    /**
     * Compares n characters starting at a[i] and b[j], back to front; when n is zero or negative
     * it returns true without reading anything.
     */
    static boolean compare(char[] a, int i, char[] b, int j, int n) {
        while (--n >= 0)
            if (a[i + n] != b[j + n])
                return false;
        return true;
    }

    /**
     * Returns the index of the last c in a, or -1 when c is absent, because the loop stops once i
     * reaches -1.
     */
    static int lastIndexOf(char[] a, char c) {
        int i = a.length;
        while (--i >= 0 && a[i] != c)
            ;
        return i;
    }

    /**
     * Assigning a new table here means any Identifier entered earlier is no longer found, so names
     * interned before this call will not be == to names interned after it.
     */
    static void initializeIdentifiers(int targetJDKVersion) {
        table = new Identifier[4096];
        dollarCharacter = '$';
        // The order of these argument lists (String, Object, boolean, char, double, float, int,
        // long) fixes which array slot feeds which field below.
        String[] s = { "(Ljava/lang/String;)", "(Ljava/lang/Object;)", "(Z)", "(C)", "(D)", "(F)", "(I)", "(J)" };
        Identifier[] b = new Identifier[8], bl = new Identifier[8];
        for (int i = 0; i < 8; i++) {
            // Adding the return type gives the append descriptors for both builders; for example,
            // "(I)" becomes "(I)Ljava/lang/StringBuffer;".
            b[i] = getIdentifier(s[i] + "Ljava/lang/StringBuffer;");
            bl[i] = getIdentifier(s[i] + "Ljava/lang/StringBuilder;");
        }
        javaLangStringBufferMethodStringSignature = b[0];
        javaLangStringBufferMethodObjectSignature = b[1];
        javaLangStringBufferMethodBooleanSignature = b[2];
        javaLangStringBufferMethodCharSignature = b[3];
        javaLangStringBufferMethodDoubleSignature = b[4];
        javaLangStringBufferMethodFloatSignature = b[5];
        javaLangStringBufferMethodIntSignature = b[6];
        javaLangStringBufferMethodLongSignature = b[7];
        javaLangStringBuilderMethodStringSignature = bl[0];
        javaLangStringBuilderMethodObjectSignature = bl[1];
        javaLangStringBuilderMethodBooleanSignature = bl[2];
        javaLangStringBuilderMethodCharSignature = bl[3];
        javaLangStringBuilderMethodDoubleSignature = bl[4];
        javaLangStringBuilderMethodFloatSignature = bl[5];
        javaLangStringBuilderMethodIntSignature = bl[6];
        javaLangStringBuilderMethodLongSignature = bl[7];
        // Internal class names use slashes, as class files do.
        javaLangStringBufferInternal = getIdentifier("java/lang/StringBuffer");
        javaLangStringBuilderInternal = getIdentifier("java/lang/StringBuilder");
        javaLangObjectInternal = getIdentifier("java/lang/Object");
        javaUtilIteratorInternal = getIdentifier("java/util/Iterator");
        javaLangClassSignature = getIdentifier("Ljava/lang/Class;");
        javaLangClassMethodSignature = getIdentifier("()Ljava/lang/Class;");
        javaLangObjectMethodSignature = getIdentifier("()Ljava/lang/Object;");
        javaUtilIteratorMethodSignature = getIdentifier("()Ljava/util/Iterator;");
        booleanMethodSignature = getIdentifier("()Z");
        appendIdentifier = getIdentifier("append");
        // <init> and <clinit> are the JVM method names for constructors and static initializers.
        initializerIdentifier = getIdentifier("<init>");
        classInitializerIdentifier = getIdentifier("<clinit>");
        dynamicInitializerIdentifier = getIdentifier("$init$");
        cloneIdentifier = getIdentifier("clone");
        cloneNotSupportedExceptionIdentifier = getIdentifier("CloneNotSupportedException");
        finalizeIdentifier = getIdentifier("finalize");
        getClassIdentifier = getIdentifier("getClass");
        iteratorIdentifier = getIdentifier("iterator");
        hasNextIdentifier = getIdentifier("hasNext");
        nextIdentifier = getIdentifier("next");
        typeIdentifier = getIdentifier("TYPE");
        valuesIdentifier = getIdentifier("values");
        valueOfIdentifier = getIdentifier("valueOf");
        serialVersionUIDIdentifier = getIdentifier("serialVersionUID");
        packageInfoIdentifier = getIdentifier("package-info");
        annotationDefaultAttribute = getIdentifier("AnnotationDefault");
        codeAttribute = getIdentifier("Code");
        codecoachAttribute = getIdentifier("CodeCoach");
        constantValueAttribute = getIdentifier("ConstantValue");
        deprecatedAttribute = getIdentifier("Deprecated");
        enclosingMethodAttribute = getIdentifier("EnclosingMethod");
        exceptionsAttribute = getIdentifier("Exceptions");
        innerClassesAttribute = getIdentifier("InnerClasses");
        lineNumberTableAttribute = getIdentifier("LineNumberTable");
        localVarsTableAttribute = getIdentifier("LocalVariableTable");
        localVarsTypeTableAttribute = getIdentifier("LocalVariableTypeTable");
        ojcAttribute = getIdentifier("ojc");
        runtimeInvisibleAnnotationAttribute = getIdentifier("RuntimeInvisibleAnnotations");
        runtimeInvisibleParameterAnnotationAttribute = getIdentifier("RuntimeInvisibleParameterAnnotations");
        runtimeVisibleAnnotationAttribute = getIdentifier("RuntimeVisibleAnnotations");
        runtimeVisibleParameterAnnotationAttribute = getIdentifier("RuntimeVisibleParameterAnnotations");
        signatureAttribute = getIdentifier("Signature");
        sourceFileAttribute = getIdentifier("SourceFile");
        syntheticAttribute = getIdentifier("Synthetic");
    }

    /**
     * Drops only the bucket array; the static Identifiers below stay reachable.
     */
    static void releaseIdentifiers() {
        table = null;
    }

    static char dollarCharacter;
    /**
     * These statics are null until initializeIdentifiers fills them. Comparing a name with them by
     * == only works while the table that created them is still in use.
     */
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

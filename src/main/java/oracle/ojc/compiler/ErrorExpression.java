package oracle.ojc.compiler;

/**
 * An expression whose error is already reported. Its code throws java.lang.Error with the message,
 * so a class generated despite errors fails where the error is.
 */
final class ErrorExpression extends Expression {
    /** Shared instance for follow-on errors that need no message of their own. */
    static ErrorExpression errorExpression;

    Error error;

    ErrorExpression(Error error) {
        super(EK_ERROR, error == null ? 0 : error.pos);
        this.error = error;
        setType(TypeSymbol.errorSymbol);
    }

    static void initializeStatics() {
        errorExpression = new ErrorExpression(null);
    }

    static void releaseStatics() {
        errorExpression = null;
    }

    Expression resolveAndCheck(Parser parser) {
        return this;
    }

    void generateByteCode(ByteCodeGenerator g) {
        char[] cls = "java/lang/Error".toCharArray();
        g.generate_8_16((byte) 0xbb, g.constantPool.enterConstantPoolClass(cls)); // new
        g.generate_8(ByteCodeConstants.dup);
        g.incOpStackHeight(2);
        String signature = "()V";
        if (error != null) {
            ConstantExpression.generateLdc(g, g.constantPool.enterConstantPoolString(error.getMessage()));
            g.incOpStackHeight(1);
            signature = "(Ljava/lang/String;)V";
        }
        g.generate_8_16((byte) 0xb7, g.constantPool.enterConstantPoolMethodRef(cls, // invokespecial
            Identifier.initializerIdentifier.name, signature.toCharArray()));
        g.generate_8((byte) 0xbf); // athrow
        g.decOpStackHeight(error != null ? 3 : 2);
    }
}

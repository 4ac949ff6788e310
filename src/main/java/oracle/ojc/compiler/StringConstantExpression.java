/*
 * A string literal that is typed as java.lang.String when resolved and pushed as a constant-pool
 * string through ldc.
 */
package oracle.ojc.compiler;

final class StringConstantExpression extends ConstantExpression {
    String sval;

    StringConstantExpression(int pos, String value) {
        super(pos);
        sval = value;
    }

    Object value() {
        return sval;
    }

    Expression resolveAndCheck(Parser parser) {
        // The type is set only once, so resolving again keeps a type that is already set.
        if (getType() == null) {
            setType(parser.javaLangStringPcs);
        }
        return this;
    }

    void generateByteCode(ByteCodeGenerator g) {
        generateLdc(g, g.constantPool.enterConstantPoolString(sval));
        g.incOpStackHeight(1);
    }
}

/*
 * The null literal: it has the null type and no value, and it compiles to aconst_null, which
 * pushes one stack word.
 */
package oracle.ojc.compiler;

final class NullConstantExpression extends ConstantExpression {
    NullConstantExpression(int pos) {
        super(pos);
        setType(ReferenceTypeSymbol.nullTypeSymbol);
    }

    Object value() {
        return null;
    }

    void generateByteCode(ByteCodeGenerator g) {
        g.generate_8((byte) 1); // aconst_null
        g.incOpStackHeight(1);
    }
}

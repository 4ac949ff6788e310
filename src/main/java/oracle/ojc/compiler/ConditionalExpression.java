package oracle.ojc.compiler;

final class ConditionalExpression extends Expression {
    Expression condition, trueExpr, falseExpr;

    ConditionalExpression(int pos, Expression condition, Expression trueExpr, Expression falseExpr) {
        super((byte) 29, pos);
        this.condition = condition;
        this.trueExpr = trueExpr;
        this.falseExpr = falseExpr;
    }

    Expression resolveAndCheck(Parser parser) {
        throw new UnsupportedOperationException("gap");
    }

    void generateByteCode(ByteCodeGenerator g) {
        throw new UnsupportedOperationException("gap");
    }
}

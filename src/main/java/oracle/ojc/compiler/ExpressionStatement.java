package oracle.ojc.compiler;

final class ExpressionStatement extends Statement {
    Expression expr;

    ExpressionStatement(StatementList parent, int pos, Expression expr) {
        super(parent, pos, (byte) 1);
        this.expr = expr;
    }

    void resolveAndCheck(Parser parser) {
        Expression e = expr.resolveAndCheck(parser);
        // the value is discarded; the node reads the void type when generating
        if (e.kind != Expression.EK_ERROR) {
            e.setType(TypeSymbol.voidSymbol);
        }
        expr = e;
    }

    void generateByteCode(ByteCodeGenerator g) {
        expr.generateByteCode(g);
        // a constructor returns void: the object of a discarded new X(..) is still on the stack
        if (expr instanceof InvokeExpression && ((InvokeExpression) expr).thisArgument instanceof NewExpression) {
            g.generate_8(ByteCodeConstants.pop);
            g.decOpStackHeight(1);
        }
    }
}

package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ArrayExpression extends Expression {
    Expression resolveAndCheck(Parser p) { throw new UnsupportedOperationException("gap"); }
    void generateByteCode(ByteCodeGenerator g) { throw new UnsupportedOperationException("gap"); }
    ArrayExpression(int pos, Expression arrayExpr, Expression indexExpr) { super((byte) 3, pos); this.arrayExpr = arrayExpr; this.indexExpr = indexExpr; }
    Expression arrayExpr, indexExpr;
    static byte[] aload_opcode, astore_opcode;
}

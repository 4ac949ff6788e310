/*
 * Resolves and emits an array element access. resolveAndCheck requires the array side to be an
 * array type other than the null type and the index, after unboxing, to have a typeKind from 3 to
 * 6. It then promotes the index to int and types the node as the element type with one dimension
 * less. Code generation pushes the array and then the index before a typed load. For a
 * read-before-write it first duplicates both, so that generateByteCodeWrite can store into the
 * same element.
 */
package oracle.ojc.compiler;

/** An array element a[i]. */
final class ArrayExpression extends Expression {
    /** xaload / xastore by element typeKind (boolean and byte share baload/bastore). */
    static byte[] aload_opcode = { 0, 0, 0x33, 0x33, 0x34, 0x35, 0x2e, 0x2f, 0x30, 0x31, 0x32, 0x32 },
                  astore_opcode = { 0, 0, 0x54, 0x54, 0x55, 0x56, 0x4f, 0x50, 0x51, 0x52, 0x53, 0x53 };

    Expression arrayExpr, indexExpr;

    ArrayExpression(int pos, Expression arrayExpr, Expression indexExpr) {
        super(EK_ARRAY, pos);
        this.arrayExpr = arrayExpr;
        this.indexExpr = indexExpr;
    }

    Expression resolveAndCheck(Parser parser) {
        // A node that already has a type has been resolved before and is returned unchanged, so
        // its operands are not resolved twice.
        if (getType() != null) {
            return this;
        }
        Expression a = arrayExpr.resolveAndCheck(parser);
        Expression i = indexExpr.resolveAndCheck(parser);
        TypeSymbol at = a.getType(), it = i.getType();
        if (at.isErroneous() || it.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        // The null type is rejected on its own, since it would otherwise pass the typeKind test.
        if (at.typeKind != 11 || at == ReferenceTypeSymbol.nullTypeSymbol) {
            return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, a.pos, false, at.errorName(), Message.arrayString));
        }
        TypeSymbol index = BinaryExpression.unboxed(parser, it);
        if (index.typeKind < 3 || index.typeKind > 6) {
            return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, i.pos, false, it.errorName(), TypeSymbol.intSymbol.errorName()));
        }
        arrayExpr = a;
        // Operands are stored only after every check has passed; the index is promoted to int so
        // that a single load instruction form fits.
        indexExpr = i.promoteType(parser, TypeSymbol.intSymbol);
        ArraySymbol array = (ArraySymbol) at;
        // An int[][] operand gives int[]: the same base type with the dimension minus one.
        setType(ArraySymbol.getArrayType(array.baseType, array.dimension - 1));
        return this;
    }

    private void generateAddress(ByteCodeGenerator g) {
        arrayExpr.generateByteCode(g);
        indexExpr.generateByteCode(g);
    }

    private void generateLoad(ByteCodeGenerator g) {
        TypeSymbol type = getType();
        g.generate_8(aload_opcode[type.typeKind]);
        // The load pops index and array and pushes the element, so the height drops by one, or
        // stays the same when the type class matches the 0x28 mask.
        g.decOpStackHeight((type.typeClass & 0x28) != 0 ? 0 : 1);
    }

    void generateByteCode(ByteCodeGenerator g) {
        generateAddress(g);
        generateLoad(g);
    }

    void generateByteCodeReadBeforeWrite(ByteCodeGenerator g, boolean isStatementExpression) {
        generateAddress(g);
        // dup2 keeps a copy of the array and the index under the loaded value, so the later store
        // reaches the same element without evaluating them again.
        g.generate_8((byte) Instruction.dup2);
        g.incOpStackHeight(2);
        generateLoad(g);
    }

    void generateByteCodeWrite(ByteCodeGenerator g) {
        TypeSymbol type = getType();
        g.generate_8(astore_opcode[type.typeKind]);
        // The store pops the array, the index and the value: four slots when the type class
        // matches the 0x28 mask, otherwise three.
        g.decOpStackHeight((type.typeClass & 0x28) != 0 ? 4 : 3);
    }
}

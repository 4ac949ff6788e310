/*
 * Checks and emits the bitwise compound assignments. The superclass resolves the operands, and
 * only when it returns this node are the promoted types checked here; the variable is then marked
 * definitely assigned. Generation hands the int and long opcodes to the shared superclass code.
 */
package oracle.ojc.compiler;

/** &= |= ^= on a boolean or integral variable (or its wrapper). */
final class AssignmentBitExpression extends AssignmentBitOperationExpression {
    AssignmentBitExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos, leftOperand, rightOperand);
    }

    Expression resolveAndCheck(Parser parser) {
        Expression e = super.resolveAndCheck(parser);
        if (e == this) {
            TypeSymbol lt = leftOperand.getType(), rt = rightOperand.getType();
            TypeSymbol result = TypeSymbol.binaryNumericPromotion(parser, lt, rt);
            if ((result.typeClass & 0x30) != 0) {
                return notApplicable(parser, lt, rt); // float or double
            }
            // For example Integer i; i &= 1L promotes to long, which is not Integer's int, so it
            // is reported as incompatible.
            if (lt.isReferenceType() && result.isNumericType() && result != unboxed(parser, lt)) {
                // a wrapper takes back only its own primitive type
                return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, pos, false, result.errorName(), lt.errorName()));
            }
            leftOperand.markDefined(parser);
        }
        return e;
    }

    void generateByteCode(ByteCodeGenerator g) {
        // |= and ^= are adjacent kinds whose opcodes are two apart, so 2 * the kind offset selects
        // 0x80 or 0x82, and i + 1 is the long form of each.
        int i = kind == EK_ASSIGNMENT_BIT_AND ? 0x7e : 0x80 + 2 * (kind - EK_ASSIGNMENT_BIT_OR); // iand, ior, ixor
        generateByteCode(g, (byte) i, (byte) (i + 1));
    }
}

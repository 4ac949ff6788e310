package oracle.ojc.compiler;

abstract class BinaryExpression extends Expression {
    /** Operator texts for messages, by kind - EK_ASSIGNMENT (EK_ASSIGNMENT to EK_MODULO). */
    private static final String[] operators = { "=", "+=", "-=", "*=", "/=", "%=", "|=", "^=", "&=", "<<=", ">>=", ">>>=",
        "||", "&&", "|", "^", "&", "==", "!=", "<", ">", "<=", ">=", "instanceof", "?:", "<<", ">>", ">>>",
        "+", "-", "*", "/", "%" };

    Expression leftOperand, rightOperand;

    BinaryExpression(byte kind, int pos, Expression leftOperand, Expression rightOperand) {
        super(kind, pos);
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    public String toString() {
        return operators[kind - EK_ASSIGNMENT];
    }

    /** Folds the operands, then this operator (assignments are not folded). */
    Expression constantFolding() {
        if (kind < EK_LOGICAL_OR) {
            return this;
        }
        leftOperand = leftOperand.constantFolding();
        rightOperand = rightOperand.constantFolding();
        return foldExpression();
    }

    Expression notApplicable(Parser parser, TypeSymbol left, TypeSymbol right) {
        return new ErrorExpression(parser.error(Message.errorOperatorNotApplicable, pos, false, toString(),
            left.errorName() + " " + Message.andString + " " + right.errorName()));
    }

    /** A primitive constant or a String constant (not null). */
    static boolean isConstant(Expression e) {
        return e.kind == EK_CONSTANT && e.getType().typeKind != 11;
    }

    /** The primitive type of a wrapper from source 1.5 on, else the type itself. */
    static TypeSymbol unboxed(Parser parser, TypeSymbol type) {
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0 && type.isReferenceType()) {
            TypeSymbol primitive = BoxingExpression.getPrimitiveType(parser, type);
            if (primitive != null) {
                return primitive;
            }
        }
        return type;
    }

    /** Index of a numeric type class in the int/long/float/double opcode groups. */
    static int opcodeIndex(TypeSymbol type) {
        switch (type.typeClass) {
        case 8: return 1;
        case 16: return 2;
        case 32: return 3;
        default: return 0;
        }
    }
}

/*
 * Resolves and emits an instanceof test. The operand is resolved first, then the target type. Both
 * must be reference types, and the operand's static type must be cast compatible with the target,
 * which must also be reifiable. When the compatibility check fails, the expression returns an
 * ErrorExpression holding the reported error. Otherwise it is typed boolean and returns itself.
 * Byte code pushes the operand and then emits the instanceof opcode naming the target's
 * constant-pool class entry.
 */
package oracle.ojc.compiler;

final class InstanceOfExpression extends Expression {

    Expression instance;
    TypeSymbol ofType;

    InstanceOfExpression(int pos, Expression instance, TypeSymbol ofType) {
        super(EK_INSTANCEOF, pos);
        this.instance = instance;
        this.ofType = ofType;
    }

    Expression resolveAndCheck(Parser parser) {

        instance = instance.resolveAndCheck(parser);

        TypeSymbol exprType = instance.getType();

        TypeSymbol type = ofType.resolveType(parser, pos, true, true, true);

        // Stores the resolved type so that generateByteCode emits the resolved class name, not the
        // unresolved one.
        ofType = type;


        // An int operand or an int target is rejected here, before any cast cast to
        // ReferenceTypeSymbol below could be reached.
        if (exprType.isPrimitiveType()) {
            Error error = parser.error(Message.errorObjectOrArrayRequired, pos, exprType.isErroneous(), exprType.errorName());
            return new ErrorExpression(error);
        }
        if (type.isPrimitiveType()) {
            Error error = parser.error(Message.errorObjectOrArrayRequired, pos, type.isErroneous(), type.errorName());
            return new ErrorExpression(error);
        }

        type.resolveType(parser, pos, false, true, true);

        type.checkDeprecated(parser, pos);

        /*
         * The static type of the left hand side must be "cast compatible" to the type on the right-hand-side
         */
        ReferenceTypeSymbol lhsType = (ReferenceTypeSymbol) exprType;
        ReferenceTypeSymbol targetType = (ReferenceTypeSymbol) type;

        // A parameterized operand with type variables is rebuilt from its generic class with a
        // null argument list, so the compatibility test ignores its type arguments.
        if (lhsType.isParameterizedClass()) {
            ParameterizedClassSymbol pcs = (ParameterizedClassSymbol) lhsType;
            if (pcs.typeVariableList != null) {
                // true parameterized types reified to raw types
                lhsType = ParameterizedClassSymbol.getParameterizedClassSymbol(pcs.genericClassSymbol, null, pcs.outerClassSymbol);
            }
        }

        // The target is resolved a second time with the last flag false. Only if this retry also
        // fails is errorCannotCompare reported; targetType keeps the first resolution.
        if (!lhsType.isCastCompatible(parser, targetType)) {
            type = type.resolveType(parser, pos, true, true, false);
            if (!lhsType.isCastCompatible(parser, (ReferenceTypeSymbol) type)) {
                Error error = parser.error(Message.errorCannotCompare, pos, exprType.isErroneous() | type.isErroneous(), exprType.errorName(), type.errorName());
                return new ErrorExpression(error);
            }
        }

        // These two errors are reported without returning an ErrorExpression, so the expression
        // still becomes boolean.
        if (!targetType.isReifiable()) {
            /* The type mentioned after instanceof must be reifiable */
            parser.error(Error.errorNoTypeParametersAllowed, pos, targetType.isErroneous(), targetType.errorName());
        } else if (targetType.isTypeParameter()) {
            parser.error(Error.errorIllegalTypeParameterOperator, pos, false, this.toString());
        }

        setType(TypeSymbol.booleanSymbol);

        return this;
    }

    void generateByteCode(ByteCodeGenerator asm) {

        // generate expr
        instance.generateByteCode(asm);

        asm.generate_8_16((byte) -63 /* instanceof */, asm.constantPool.enterConstantPoolClass(ofType.getInternalName()));

        // Class targets also let the constant pool check access to inner classes from outside the
        // package.
        if (ofType.isClass()) {
            RawClassSymbol cl = ((ClassSymbol) ofType).getClassSymbol();

            // if it's an inner class then it must be enabled for access
            asm.constantPool.checkForOutOfPackageInnerClass(asm.parser.currentClassSymbol, cl);
        }
    }

    public String toString() {
        return "instanceof";
    }
}

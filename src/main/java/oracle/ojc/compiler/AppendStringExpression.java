/*
 * Emits bytecode that appends one operand of a string concatenation to a StringBuffer or
 * StringBuilder already on the operand stack. It does no resolution of its own, and its result
 * type is String. Before a 1.5 target StringBuffer is used, otherwise StringBuilder. The append
 * overload is chosen from the operand's type class.
 */
package oracle.ojc.compiler;

final class AppendStringExpression extends Expression {
    Expression expr;

    Expression resolveAndCheck(Parser p) {
        return this;
    }
    void generateByteCode(ByteCodeGenerator bg) {
        // The operand's value is pushed above the buffer that the append call takes as receiver.
        this.expr.generateByteCode(bg);
        // No append call is emitted for a String-typed expression of kind EK_PLUS.
        if (!(this.expr.kind == EK_PLUS &&
                this.expr.getType().equalTo(bg.parser.javaLangStringSymbol))) {
            char[] methodIdentifier;
            char[] methodSignature;
            char[] classIdentifier;
            TypeSymbol type = this.expr.getType();
            if (bg.parser.options.targetJDKVersion < Options.JDK_1_5_0) {
                classIdentifier = Identifier.javaLangStringBufferInternal.name;
                methodIdentifier = Identifier.appendIdentifier.name;
                // Type classes -128 and 64 take the String or Object overload, and 2 takes
                // boolean. 4 takes char when typeKind is 4 and int otherwise, then 8 is long, 16
                // float and 32 double.
                switch(type.typeClass) {
                    default:
                        assert false;
                    case -128:
                    case 64:
                        if (type.equalTo(bg.parser.javaLangStringSymbol)) {
                            methodSignature = Identifier.javaLangStringBufferMethodStringSignature.name;
                        } else {
                            methodSignature = Identifier.javaLangStringBufferMethodObjectSignature.name;
                        }
                        break;
                    case 2:
                        methodSignature = Identifier.javaLangStringBufferMethodBooleanSignature.name;
                        break;
                    case 4:
                        if (type.typeKind == 4) {
                            methodSignature = Identifier.javaLangStringBufferMethodCharSignature.name;
                        } else {
                            methodSignature = Identifier.javaLangStringBufferMethodIntSignature.name;
                        }
                        break;
                    case 8:
                        methodSignature = Identifier.javaLangStringBufferMethodLongSignature.name;
                        break;
                    case 16:
                        methodSignature = Identifier.javaLangStringBufferMethodFloatSignature.name;
                        break;
                    case 32:
                        methodSignature = Identifier.javaLangStringBufferMethodDoubleSignature.name;
                        break;
                }
            } else {
                classIdentifier = Identifier.javaLangStringBuilderInternal.name;
                methodIdentifier = Identifier.appendIdentifier.name;
                switch(type.typeClass) {
                    default:
                        assert false;
                    case -128:
                    case 64:
                        if (bg.parser.javaLangStringSymbol.equalTo(type)) {
                            methodSignature = Identifier.javaLangStringBuilderMethodStringSignature.name;
                        } else {
                            methodSignature = Identifier.javaLangStringBuilderMethodObjectSignature.name;
                        }
                        break;
                    case 2:
                        methodSignature = Identifier.javaLangStringBuilderMethodBooleanSignature.name;
                        break;
                    case 4:
                        if (type.typeKind == 4) {
                            methodSignature = Identifier.javaLangStringBuilderMethodCharSignature.name;
                        } else {
                            methodSignature = Identifier.javaLangStringBuilderMethodIntSignature.name;
                        }
                        break;
                    case 8:
                        methodSignature = Identifier.javaLangStringBuilderMethodLongSignature.name;
                        break;
                    case 16:
                        methodSignature = Identifier.javaLangStringBuilderMethodFloatSignature.name;
                        break;
                    case 32:
                        methodSignature = Identifier.javaLangStringBuilderMethodDoubleSignature.name;
                        break;
                }
            }
            // invokevirtual append(...)
            bg.generate_8_16((byte) -74, bg.constantPool.enterConstantPoolMethodRef(classIdentifier, methodIdentifier, methodSignature));
            // invokevirtual pops the buffer and the operand and pushes the returned buffer. The
            // net drop is the operand's size, e.g. 2 for append(long) with type class 8, or 1 for
            // append(int).
            bg.decOpStackHeight((type.typeClass & 0x28) != 0 ? 2 : 1);
        }
    }
    AppendStringExpression(Parser p, Expression e) {
        super(EK_APPENDSTRING, 0);
        this.expr = e;
        setType(p.javaLangStringPcs);
    }
}

package oracle.ojc.compiler;

/** Boxing inserted by resolution; the type is the target (a wrapper, Number, Object ...). */
final class AutoBoxingExpression extends BoxingExpression {
    AutoBoxingExpression(Expression operand, TypeSymbol type) {
        super(EK_AUTOBOXING, operand);
        setType(type);
    }

    void generateByteCode(ByteCodeGenerator g) {
        operand.generateByteCode(g);
        generateByteCode(g, operand.getType(), getType());
    }

    /**
     * Boxes the primitive on the stack with Wrapper.valueOf. A wrapper target decides the primitive
     * type (the value is widened to it first); any other target boxes the value as its own type.
     */
    static void generateByteCode(ByteCodeGenerator g, TypeSymbol from, TypeSymbol to) {
        TypeSymbol primitive = getPrimitiveType(g.parser, to);
        if (primitive == null) {
            primitive = from;
        }
        g.generateWideningPrimitiveConversion(from.typeClass, primitive.typeClass);
        byte k = primitive.typeKind;
        char[] wrapper = TypeSymbol.classInternalName[k];
        String signature = "(" + new String(TypeSymbol.typeKindToSignature[k]) + ")L" + new String(wrapper) + ";";
        g.generate_8_16(ByteCodeConstants.invokestatic, g.constantPool.enterConstantPoolMethodRef(wrapper,
            Identifier.valueOfIdentifier.name, signature.toCharArray()));
        g.decOpStackHeight((primitive.typeClass & 0x28) != 0 ? 1 : 0);
    }
}

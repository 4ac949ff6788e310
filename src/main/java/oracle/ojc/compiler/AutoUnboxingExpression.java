package oracle.ojc.compiler;

/** Unboxing inserted by resolution; the type is the primitive target, maybe wider than the wrapper's. */
final class AutoUnboxingExpression extends BoxingExpression {
    private static final String[] valueMethods = { "booleanValue", "byteValue", "charValue", "shortValue",
        "intValue", "longValue", "floatValue", "doubleValue" };

    AutoUnboxingExpression(Expression operand, TypeSymbol type) {
        super(EK_AUTOUNBOXING, operand);
        setType(type);
    }

    void generateByteCode(ByteCodeGenerator g) {
        operand.generateByteCode(g);
        generateByteCode(g, operand.getType(), getType());
    }

    /** Calls xxxValue() of the wrapper on the stack, then widens to the target. */
    static void generateByteCode(ByteCodeGenerator g, TypeSymbol from, TypeSymbol to) {
        TypeSymbol primitive = getPrimitiveType(g.parser, from);
        byte k = primitive.typeKind;
        g.generate_8_16((byte) 0xb6, g.constantPool.enterConstantPoolMethodRef(TypeSymbol.classInternalName[k], // invokevirtual
            valueMethods[k - 2].toCharArray(), ("()" + new String(TypeSymbol.typeKindToSignature[k])).toCharArray()));
        g.incOpStackHeight((primitive.typeClass & 0x28) != 0 ? 1 : 0);
        g.generateWideningPrimitiveConversion(primitive.typeClass, to.typeClass);
    }
}

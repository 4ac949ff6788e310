package oracle.ojc.compiler;

/**
 * Calls the class's instance initializer method (field initializers and initializer blocks) from
 * a constructor, after its super(...) call.
 */
final class DynamicInitializationStatement extends Statement {
    DynamicInitializationStatement(StatementList list) {
        super(list, 0, (byte) 21);
    }

    void resolveAndCheck(Parser parser) {
        // the initializer method is resolved with the other methods of the class
    }

    void generateByteCode(ByteCodeGenerator g) {
        MethodSymbol initializer = g.methodSymbol.definingClass.getDynamicInitializer();
        g.loadLocalVariable(initializer.definingClass, (short) 0);
        g.generate_8_16((byte) 0xb7, g.constantPool.enterConstantPoolMethodRef( // invokespecial
            initializer.definingClass.getInternalName(), initializer.identifier.name, initializer.getSignature()));
        g.decOpStackHeight(1);
    }
}

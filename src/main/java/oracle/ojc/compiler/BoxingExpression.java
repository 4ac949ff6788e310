package oracle.ojc.compiler;

/**
 * Base of the conversions between a primitive type and its wrapper class in java.lang
 * (TypeSymbol.classInternalName).
 */
abstract class BoxingExpression extends UnaryExpression {
    BoxingExpression(byte kind, Expression operand) {
        super(kind, operand.pos, operand);
    }

    Expression resolveAndCheck(Parser parser) {
        return this;
    }

    static TypeSymbol primitive(int typeKind) {
        switch (typeKind) {
        case 2: return TypeSymbol.booleanSymbol;
        case 3: return TypeSymbol.byteSymbol;
        case 4: return TypeSymbol.charSymbol;
        case 5: return TypeSymbol.shortSymbol;
        case 6: return TypeSymbol.intSymbol;
        case 7: return TypeSymbol.longSymbol;
        case 8: return TypeSymbol.floatSymbol;
        default: return TypeSymbol.doubleSymbol;
        }
    }

    /** The primitive type of a wrapper class, or null for any other type. */
    static TypeSymbol getPrimitiveType(Parser parser, TypeSymbol type) {
        if (type.isClass()) {
            char[] name = type.getInternalName();
            for (int k = 2; k <= 9; k++) {
                if (Identifier.compare(name, TypeSymbol.classInternalName[k])) {
                    return primitive(k);
                }
            }
        }
        return null;
    }

    /** The wrapper class of a boxable primitive type. */
    static TypeSymbol getBoxedType(Parser parser, TypeSymbol type) {
        char[] name = TypeSymbol.classInternalName[type.typeKind];
        int slash = Identifier.lastIndexOf(name, '/') + 1;
        Identifier id = Identifier.getIdentifier(new String(name, slash, name.length - slash));
        // java.lang.Object's scope is the java.lang package scope
        RawClassSymbol wrapper = (RawClassSymbol) parser.javaLangObjectSymbol.scope.lookupSpecificSymbolInScope(id, 32, true);
        wrapper.resolveType(parser, 0, false, false, false);
        return ParameterizedClassSymbol.getParameterizedClassSymbol(wrapper, null, null);
    }

    static boolean isBoxableType(TypeSymbol type) {
        return type.typeKind >= 2 && type.typeKind <= 9;
    }
}

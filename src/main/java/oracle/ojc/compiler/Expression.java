/*
 * Expression is the abstract base for expression tree nodes: each node holds a kind code, a source
 * position and a type that stays null until setType assigns it. Subclasses implement
 * resolveAndCheck against a Parser and generateByteCode through a ByteCodeGenerator, and the base
 * supplies defaults for the constant, logical, write-context and folding queries. The core shared
 * logic is promoteType, which converts an expression to a target type in one of four ways: it
 * folds a narrowed constant, wraps the node in a boxing, unboxing or cast node, or reports an
 * error and returns an ErrorExpression. findCommonSuperclass returns the nearest shared superclass
 * of two class types, and a static table, filled once at class load, says which kinds may stand
 * alone as a statement.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

abstract class Expression {
    /**
     * Kind codes stored in the kind field; EK_MAX sizes isStatementExpressionMap, so every kind
     * code must stay below it or isStatementExpression indexes past the end of the array.
     */
    static final byte
        EK_ERROR = 0,

        EK_IDENTIFIER = 1,
        EK_CONSTANT = 2,
        EK_ARRAY = 3,
        EK_INVOKE = 4,

        EK_ASSIGNMENT = 5,
        EK_ASSIGNMENT_PLUS = 6, EK_ASSIGNMENT_MINUS = 7,
        EK_ASSIGNMENT_MULTIPLY = 8, EK_ASSIGNMENT_DIVIDE = 9, EK_ASSIGNMENT_MODULO = 10,
        EK_ASSIGNMENT_BIT_OR = 11, EK_ASSIGNMENT_BIT_XOR = 12, EK_ASSIGNMENT_BIT_AND = 13,
        EK_ASSIGNMENT_SHIFT_LEFT = 14, EK_ASSIGNMENT_SHIFT_RIGHT = 15, EK_ASSIGNMENT_UNSIGNED_SHIFT_RIGHT = 16,

        EK_LOGICAL_OR = 17, EK_LOGICAL_AND = 18,

        EK_BIT_OR = 19, EK_BIT_XOR = 20, EK_BIT_AND = 21,

        EK_EQUAL = 22,  EK_NOT_EQUAL = 23,

        EK_LESS = 24, EK_GREATER = 25, EK_LESS_OR_EQUAL = 26,
        EK_GREATER_OR_EQUAL = 27, EK_INSTANCEOF = 28,

        EK_CONDITIONAL = 29,

        EK_SHIFT_LEFT = 30,  EK_SHIFT_RIGHT = 31, EK_UNSIGNED_SHIFT_RIGHT = 32,

        EK_PLUS = 33, EK_MINUS = 34,

        EK_MULTIPLY = 35, EK_DIVIDE = 36, EK_MODULO = 37,

        EK_UNARYPLUS = 38, EK_NEGATE = 39, EK_BIN_COMPLEMENT = 40, EK_POST_INCREMENT = 41, EK_POST_DECREMENT = 42,
        EK_PRE_INCREMENT = 43, EK_PRE_DECREMENT = 44, EK_LOGICAL_NOT = 45,

        EK_CAST = 46,

        EK_NEW = 47,
        EK_CLASS = 48,
        EK_ARRAY_LENGTH = 49,
        EK_ARRAY_INITIALIZER = 50,
        EK_APPENDSTRING = 51,
        EK_AUTOBOXING = 53,
        EK_AUTOUNBOXING = 54,

        EK_MAX = 55;


    /**
     * Indexed by kind code and filled by the static initializer at the end of the class; only the
     * kinds set there are true.
     */
    private static boolean[] isStatementExpressionMap;

    /**
     * Fixed at construction; promoteType and getConstInitExpressionIfFinal test it against
     * EK_CONSTANT and EK_IDENTIFIER to decide how to read a constant value.
     */
    final byte kind;
    /**
     * Passed to parser.error and copied into the constant nodes that promoteType creates, so their
     * diagnostics point at this expression.
     */
    final int pos;
    /**
     * Read without a null check by promoteType and generateByteCodeBranch, so it must be set
     * before either runs; promoteType writes it directly on the CastExpression it creates.
     */
    private TypeSymbol type;

    // methods for static fields initialization/release
    static void initializeExpressions() {
        // Both static hooks only forward to ErrorExpression's own static setup and release.
        ErrorExpression.initializeStatics();
    }

    static void releaseExpressions() {
        ErrorExpression.releaseStatics();
    }

    Expression(byte kind, int pos) {
        this.kind = kind;
        this.pos = pos;
    }

    /**
     * These base versions fail the assertion, so any subclass that is asked for its access or
     * error name must override them; with assertions disabled they return 0 and null.
     */
    short getAccess() {
        assert false;
        return 0;
    }

    String errorName() {
        assert false;
        return null;
    }

    final TypeSymbol getType() {
        return this.type;
    }

    void setType(TypeSymbol typeSymbol) {
        this.type = typeSymbol;
    }

    boolean isConstantBooleanExpression() {
        return false;
    }

    /**
     * Precondition: callers check isConstantBooleanExpression first; the base value is never
     * meaningful.
     */
    boolean getConstantBooleanExpressionValue() {
        assert isConstantBooleanExpression();
        return false;
    }

    boolean isLogicalExpression() {
        return false;
    }

    /**
     * Both def-set getters require isLogicalExpression to be true; the base returns null for each.
     */
    BitSet getLogicalExpressionTrueDefSet() {
        assert isLogicalExpression();
        return null;
    }

    BitSet getLogicalExpressionFalseDefSet() {
        assert isLogicalExpression();
        return null;
    }

    /**
     * kind must be non-negative and below EK_MAX, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    static boolean isStatementExpression(byte kind) {
        return isStatementExpressionMap[kind];
    }

    /**
     * The default folders return the node unchanged; because a subclass may return a replacement,
     * callers must keep the returned expression.
     */
    Expression foldExpression() {
        return this;
    }

    Expression constantFolding() {
        return this;
    }

    /**
     * Returns an Expression so an implementation can substitute another node for this one.
     */
    abstract Expression resolveAndCheck(Parser parser);

    /**
     * By default, read-before-write and write contexts resolve exactly like a plain read;
     * subclasses that can be assigned override these.
     */
    Expression resolveAndCheckReadBeforeWrite(Parser parser) {
        return resolveAndCheck(parser);
    }

    Expression resolveAndCheckWrite(Parser parser) {
        return resolveAndCheck(parser);
    }

    /**
     * No-op for nodes that define nothing.
     */
    void markDefined(Parser parser) {
    }

    boolean takeAssignmentContext() {
        return false;
    }

    /**
     * Counts the class itself plus each superclass until getSuperClassSymbol returns null, so the
     * root counts 1 and a direct subclass of the root counts 2.
     */
    private static int getHierarchyDepth(ClassSymbol typeClassSymbol) {
        int d = 0;
        while (typeClassSymbol != null) {
            d++;
            typeClassSymbol = typeClassSymbol.getSuperClassSymbol();
        }
        return d;
    }

    // finds the common (direct or indirect) superclass for the two types.
    // falls back to Object when either type is not a class.
    static TypeSymbol findCommonSuperclass(Parser parser, TypeSymbol type1, TypeSymbol type2) {
            // Example: root R, A extends R, B and C extend A, D extends B give depths R 1, A 2, B
            // 3, C 3, D 4; for C and D the deeper D is lifted once to B, then B and C both step up
            // to A, which is returned.
            TypeSymbol result = null;
            // When either operand is not a class the result is parser.javaLangObjectPcs.
            if (type1.isClass() && type2.isClass()) {
                ClassSymbol typeClassSymbol1 = (ClassSymbol) type1;
                int d1 = getHierarchyDepth(typeClassSymbol1);
                ClassSymbol typeClassSymbol2 = (ClassSymbol) type2;
                int d2 = getHierarchyDepth(typeClassSymbol2);

                // Swap so that typeClassSymbol1 is the deeper class and d1 >= d2 afterwards.
                if (d2 > d1) {
                    int d = d1;
                    d1 = d2;
                    d2 = d;
                    typeClassSymbol1 = (ClassSymbol) type2;
                    typeClassSymbol2 = (ClassSymbol) type1;
                }

                // Lift the deeper class until both sit at the same depth.
                while (d1 > d2) {
                    d1--;
                    typeClassSymbol1 = typeClassSymbol1.getSuperClassSymbol();
                }

                // At equal depth both chains climb in step, so they first meet at the nearest
                // shared superclass; the test uses equalTo rather than reference identity.
                while (!typeClassSymbol1.equalTo(typeClassSymbol2)) {
                    typeClassSymbol1 = typeClassSymbol1.getSuperClassSymbol();
                    typeClassSymbol2 = typeClassSymbol2.getSuperClassSymbol();
                }

                result = typeClassSymbol1;
            } else {
                result = parser.javaLangObjectPcs;
            }

        return result;
    }

    // Converts this expression to promotedType, folding constants, applying
    // auto(un)boxing or reporting an error where the conversion is not allowed.
    Expression promoteType(Parser parser, TypeSymbol promotedType) {
        // This local shadows the field; typeKind may later be overwritten with 1 to force the
        // error case, while type keeps the real source type for the message text.
        TypeSymbol type = this.type;    // src
        byte promotedTypeKind = promotedType.typeKind;
        byte typeKind = type.typeKind;

        if (type.equalTo(promotedType)) {
            // do nothing
            return this;
        }

        // If either side is already erroneous, no further diagnostic is reported for it.
        if( promotedType.isErroneous() || type.isErroneous()) {
            return this;
        }

        // boxingType stays null below JDK 1.5 source level, or when neither side needs boxing or
        // unboxing; those conversions then fall into the ordinary checks below.
        TypeSymbol boxingType = null;
        if (parser.options.sourceJDKVersion >= Options.JDK_1_5_0) {
            if (type.isPrimitiveType() && promotedType.isClass()) {
                // For a supertype of the wrapper, boxingType is the source's own primitive type, so
                // the value is boxed as its own wrapper. For example, int boxes to Integer and is
                // then accepted as Number.
                if (((ReferenceTypeSymbol) BoxingExpression.getBoxedType(parser, type)).isAssignmentCompatible(parser, (ReferenceTypeSymbol) promotedType)) {
                    boxingType = type;
                } else {
                    // Otherwise take the primitive that the target class maps to, e.g. int to Long
                    // gives long.
                    boxingType = BoxingExpression.getPrimitiveType(parser, promotedType);
                }
            } else if (promotedType.isPrimitiveType() && type.isReferenceType()) {
                // Reference to primitive: take the primitive that the source class maps to, e.g.
                // Integer to long gives int.
                boxingType = BoxingExpression.getPrimitiveType(parser, type);
            }
        }

        // no widening before boxing: int to Long is an error
        if (boxingType != null && type.isPrimitiveType() && TypeSymbol.isWider(boxingType.typeKind, typeKind)) {
            // Example: int to Long gives boxingType long, and isWider(long, int) holds, so case 1
            // reports incompatible types; an int constant 10 to Byte gives boxingType byte, which
            // is not wider, so it reaches the int case and folds.
            typeKind = 1;
        }

        // Cases follow typeKind as labelled in the comments; 1 is only reached through the forced
        // error above.
        switch (typeKind) {
            case 1: {
                Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                return new ErrorExpression(e);
            }


            case 2: { // boolean
                // boolean boxes only when boxingType is boolean itself, e.g. to Boolean, or to
                // Object when Boolean is assignment compatible with it.
                if (boxingType != null && typeKind == boxingType.typeKind) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                return new ErrorExpression(e);
            }


            case 3: { // byte
                // In every numeric case, boxing compares against boxingType's kind rather than the
                // target class's kind; without boxing, a non-numeric target is an error.
                if (boxingType != null && boxingType.isNumericType()) {
                    promotedTypeKind = boxingType.typeKind;
                } else {
                    if (!promotedType.isNumericType()) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                }

                // byte -> char is only allowed for small int constants
                if (TypeSymbol.isWider(typeKind, promotedTypeKind) || promotedTypeKind == 4) {
                    // b becomes true only for a char target whose value is known, either from a
                    // literal or from a final field with an int constant initializer; e.g. value
                    // 100 becomes a char constant, while -1 falls to the loss-of-precision error.
                    boolean b = false;
                    int v = 0;

                    if (promotedTypeKind == 4) {
                        if (kind == Expression.EK_CONSTANT) {
                            b = true;
                            v = ((IntConstantExpression) this).ival;
                        } else {
                            ConstantExpression e = getConstInitExpressionIfFinal();
                            if (e instanceof IntConstantExpression) {
                                b = true;
                                v = ((IntConstantExpression) e).ival;
                            }
                        }
                    }

                    if (b) {
                        if ((0 <= v) && (v <= 127)) {
                            Expression result = new CharConstantExpression(pos, (char) v);
                            if (boxingType != null) {
                                result = new AutoBoxingExpression(result, promotedType);
                            }

                            return result;
                        }
                    }

                    Error e = parser.error(Message.errorLossOfPrecision, pos, false, type.errorName(), promotedType.errorName());
                    return new ErrorExpression(e);
                }

                // Widening from byte with boxing is boxed directly; plain widening breaks to the
                // cast or fold at the end.
                if (boxingType != null) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                break;
            }


            case 4: { // char
                if (boxingType != null && boxingType.isNumericType()) {
                    promotedTypeKind = boxingType.typeKind;
                } else {
                    if (!promotedType.isNumericType()) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                }

                // Passes for targets that the kind table ranks at or below char, other than char
                // itself, i.e. the narrowing conversions.
                if (typeKind != promotedTypeKind && TypeSymbol.isWiderOrSame(typeKind, promotedTypeKind)) {
                    IntConstantExpression intConstant = null;
                    CharConstantExpression charConstant = null;
                    int v = 0;
                    char c = '\0';

                    if (kind == Expression.EK_CONSTANT) {
                        charConstant = (CharConstantExpression) this;
                        c = charConstant.cval;
                    } else {
                        ConstantExpression e = getConstInitExpressionIfFinal();
                        if (e instanceof CharConstantExpression) {
                            charConstant = (CharConstantExpression) e;
                            c = charConstant.cval;
                        } else if (e instanceof IntConstantExpression) {
                            intConstant = (IntConstantExpression) e;
                            v = intConstant.ival;
                        }
                    }

                    if (charConstant != null) {
                        boolean canFold = false;
                        switch (promotedTypeKind) {
                            case 3:
                                // Example: char 100 to short folds into an IntConstantExpression
                                // typed short with value 100; char 200 to byte fails the limit and
                                // reports loss of precision.
                                canFold = c <= '\u007f';
                                break;

                            case 5:
                                canFold = c <= '\u7fff';
                                break;

                            default:
                                break;
                        }

                        if (canFold) {
                            if (boxingType != null) {
                                // With boxing, the folded value is built with boxingType's kind
                                // and then boxed to the target class.
                                IntConstantExpression boxed = new IntConstantExpression(pos, boxingType, c);
                                return new AutoBoxingExpression(boxed, promotedType);
                            }
                            return new IntConstantExpression(pos, promotedType, c);
                        }
                    } else if (intConstant != null) {
                        boolean canFold = false;
                        switch (promotedTypeKind) {
                            case 3:
                                canFold = v <= 127;
                                break;

                            case 5:
                                canFold = v <= 32767;
                                break;

                            default:
                                break;
                        }

                        if (canFold) {
                            if (boxingType != null) {
                                return new AutoBoxingExpression(intConstant, promotedType);
                            }
                            return intConstant;
                        }
                    }

                    Error e = parser.error(Message.errorLossOfPrecision, pos, false, type.errorName(), promotedType.errorName());
                    return new ErrorExpression(e);
                }

                if (boxingType != null) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                break;
            }


            case 5: { // short
                if (boxingType != null && boxingType.isNumericType()) {
                    promotedTypeKind = boxingType.typeKind;
                } else {
                    if (!promotedType.isNumericType()) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                }

                if (typeKind != promotedTypeKind && TypeSymbol.isWiderOrSame(typeKind, promotedTypeKind)) {
                    IntConstantExpression constant = null;
                    int v = 0;

                    if (kind == Expression.EK_CONSTANT) {
                        constant = (IntConstantExpression) this;
                        v = constant.ival;
                    } else {
                        ConstantExpression e = getConstInitExpressionIfFinal();
                        if (e instanceof IntConstantExpression) {
                            constant = (IntConstantExpression) e;
                            v = constant.ival;
                        }
                    }

                    if (constant != null) {
                        boolean canFold = false;
                        switch (promotedTypeKind) {
                            case 3:
                                // The same constant node is retyped through setTypeExempt and
                                // returned; when it came from a final field, that field's
                                // initializer object is the one retyped.
                                if ( (-128 <= v) && (v <= 127) ) {
                                    canFold = true;
                                    constant.setTypeExempt(TypeSymbol.byteSymbol);
                                }
                                break;

                            case 4:
                                // short to char folds only non-negative values; the upper bound
                                // 32767 is the largest short.
                                if ((0 <= v) && (v <= 32767)) {
                                    Expression result = new CharConstantExpression(constant.pos, (char) v);
                                    if (boxingType != null) {
                                        result = new AutoBoxingExpression(result, promotedType);
                                    }

                                    return result;
                                }
                                break;

                            default:
                                break;
                        }

                        if (canFold) {
                            if (boxingType != null) {
                                return new AutoBoxingExpression(constant, promotedType);
                            }
                            return constant;
                        }
                    }

                    Error e = parser.error(Message.errorLossOfPrecision, pos, false, type.errorName(), promotedType.errorName());
                    return new ErrorExpression(e);
                }

                if (boxingType != null) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                break;
            }


            case 6: { // int
                if (boxingType != null && boxingType.isNumericType()) {
                    promotedTypeKind = boxingType.typeKind;
                } else {
                    if (!promotedType.isNumericType()) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                }

                // Examples: byte b = 200 reports loss of precision, short s = -5 folds to a
                // short-typed constant, and char c = 65535 becomes a char constant.
                if (TypeSymbol.isWider(typeKind, promotedTypeKind)) {
                    IntConstantExpression constant = null;
                    int v = 0;

                    if (kind == Expression.EK_CONSTANT) {
                        constant = (IntConstantExpression) this;
                        v = constant.ival;
                    } else {
                        ConstantExpression e = getConstInitExpressionIfFinal();
                        if (e instanceof IntConstantExpression) {
                            constant = (IntConstantExpression) e;
                            v = constant.ival;
                        }
                    }

                    if (constant != null) {
                        boolean canFold = false;
                        switch (promotedTypeKind) {
                            case 3:
                                if ( (-128 <= v) && (v <= 127) ) {
                                    canFold = true;
                                    constant.setTypeExempt(TypeSymbol.byteSymbol);
                                }
                                break;

                            case 4:
                                if ((0 <= v) && (v <= 65535)) {
                                    Expression result = new CharConstantExpression(constant.pos, (char) v);
                                    if (boxingType != null) {
                                        result = new AutoBoxingExpression(result, promotedType);
                                    }

                                    return result;
                                }
                                break;

                            case 5:
                                if  ( (-32768 <= v) && (v <= 32767) ) {
                                    canFold = true;
                                    constant.setTypeExempt(TypeSymbol.shortSymbol);
                                }
                                break;

                            default:
                                break;
                        }

                        if (canFold) {
                            if (boxingType != null) {
                                return new AutoBoxingExpression(constant, promotedType);
                            }
                            return constant;
                        }
                    }

                    Error e = parser.error(Message.errorLossOfPrecision, pos, false, type.errorName(), promotedType.errorName());
                    return new ErrorExpression(e);
                }

                // Widening with boxing is boxed directly; e.g. a non-constant int to long breaks
                // to the final CastExpression.
                if (boxingType != null) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                break;
            }

            case 7:   // long
            case 8: { // float
                if (boxingType != null && boxingType.isNumericType()) {
                    promotedTypeKind = boxingType.typeKind;
                } else {
                    if (!promotedType.isNumericType()) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                }

                // long and float have no constant narrowing, so any narrower target, such as long
                // to int, reports loss of precision even for a constant.
                if(TypeSymbol.isWider(typeKind, promotedTypeKind)) {
                    Error e = parser.error(Message.errorLossOfPrecision, pos, false, type.errorName(), promotedType.errorName());
                    return new ErrorExpression(e);
                }

                if (boxingType != null) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                break;
            }

            case 9: { // double
                // double boxes only as its own wrapper and has no wider primitive, so every other
                // target errors: incompatible types when non-numeric, loss of precision when
                // numeric.
                if (boxingType != null && typeKind == boxingType.typeKind) {
                    return new AutoBoxingExpression(this, promotedType);
                }

                Error e;
                if (!promotedType.isNumericType()) {
                    e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                } else {
                    e = parser.error(Message.errorLossOfPrecision, pos, false, type.errorName(), promotedType.errorName());
                }
                return new ErrorExpression(e);
            }

            case 10: // class types: unboxed when the target is primitive
                if (boxingType != null) {
                    // A wrapper whose primitive differs from the target passes only for widening:
                    // Boolean to any other primitive and Byte to char are rejected, Long to int is
                    // rejected as wider, and Integer to long becomes an AutoUnboxingExpression
                    // typed long.
                    if (boxingType.typeKind != promotedTypeKind) {
                        switch (boxingType.typeKind) {
                            case 2: {
                                Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                                return new ErrorExpression(e);
                            }

                            case 3:
                                if (promotedTypeKind == 4) {
                                    Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                                    return new ErrorExpression(e);
                                }
                                break;

                            default:
                                if (TypeSymbol.isWider(boxingType.typeKind, promotedTypeKind)) {
                                    Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                                    return new ErrorExpression(e);
                                }
                                break;
                        }
                    }
                    return new AutoUnboxingExpression(this, promotedType);
                }
                // otherwise handled like any other reference type

            case 11: // other reference types, including null
                // Null on either side, Object as target, or a cast-compatible reference target all
                // return this unchanged, with no cast node added.
                if (type != ReferenceTypeSymbol.nullTypeSymbol && promotedType != ReferenceTypeSymbol.nullTypeSymbol) {
                    if (promotedType.equalTo(parser.javaLangObjectSymbol)) {
                        return this;
                    }
                    // A primitive target reaches here only when no unboxing applied, e.g. below
                    // JDK 1.5 source level, and is reported as incompatible.
                    if (!(promotedType instanceof ReferenceTypeSymbol)) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                    if (!((ReferenceTypeSymbol) type).isCastCompatible(parser, (ReferenceTypeSymbol) promotedType)) {
                        Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                        return new ErrorExpression(e);
                    }
                    return this;
                }
                return this;

            default: {
                // Any other kind trips the assertion; with assertions disabled it reports
                // incompatible types.
                assert false;
                Error e = parser.error(Message.errorIncompatibleTypes, pos, false, type.errorName(), promotedType.errorName());
                return new ErrorExpression(e);
            }
        }

        // Only primitive conversions that passed the checks arrive through break: a numeric
        // constant is folded by castNumericConstant, and anything else is wrapped in a
        // CastExpression typed as the target.
        Expression result = null;
        if (kind == Expression.EK_CONSTANT && type.isNumericType()) {
            result = CastExpression.castNumericConstant(this, promotedType, false);
        } else {
            result = new CastExpression(pos, this, promotedType);
            result.type = promotedType;
        }

        return result;
    }

    /**
     * Returns the ConstantExpression initializer of a final field referenced by this identifier
     * node, or null otherwise; promoteType uses it to fold such identifiers like literals.
     */
    private ConstantExpression getConstInitExpressionIfFinal() {
        if (kind == EK_IDENTIFIER) {
            Expression e = this;
            if (e instanceof FieldExpression) {
                FieldExpression fe = (FieldExpression) e;
                if (fe.field.kind == 2) {
                    FieldSymbol fieldSymbol = (FieldSymbol) fe.field;
                    if ((fieldSymbol.access & 0x10) != 0) { // final
                        if (fieldSymbol.initializer instanceof ConstantExpression) {
                            return (ConstantExpression) fieldSymbol.initializer;
                        }
                    }
                }
            }
        }

        return null;
    }

    abstract void generateByteCode(ByteCodeGenerator g);

    void generateByteCodeReadBeforeWrite(ByteCodeGenerator g, boolean isStatementExpression) {
        assert false;
    }
    
    void generateByteCodeWrite(ByteCodeGenerator g) {
        assert false;
    }
    
    /**
     * Default branching for a boolean value: it pushes the value, then jumps to labelTarget with
     * ifeq when branching on false and with ifne when branching on true; decOpStackHeight(1)
     * records that the branch pops that value.
     */
    void generateByteCodeBranch(ByteCodeGenerator g, Label labelTarget, boolean branchOnFalse) {
        assert type.typeKind == 2; // boolean
        generateByteCode(g);
        if (branchOnFalse) {
            g.generateBranch_ifeq(labelTarget);
        } else {
            g.generateBranch_ifne(labelTarget);
        }
        g.decOpStackHeight(1);
    }

    static {
        // Only the invocation, assignment, compound-assignment and increment or decrement kinds
        // are marked; every other entry, EK_NEW included, stays false.
        isStatementExpressionMap = new boolean[EK_MAX];
        isStatementExpressionMap[EK_INVOKE] = true;
        isStatementExpressionMap[EK_ASSIGNMENT] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_PLUS] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_MINUS] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_MULTIPLY] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_DIVIDE] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_MODULO] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_BIT_OR] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_BIT_XOR] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_BIT_AND] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_SHIFT_LEFT] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_SHIFT_RIGHT] = true;
        isStatementExpressionMap[EK_ASSIGNMENT_UNSIGNED_SHIFT_RIGHT] = true;
        isStatementExpressionMap[EK_POST_INCREMENT] = true;
        isStatementExpressionMap[EK_POST_DECREMENT] = true;
        isStatementExpressionMap[EK_PRE_INCREMENT] = true;
        isStatementExpressionMap[EK_PRE_DECREMENT] = true;
    }
}

/*
 * Resolves, types, folds and compiles the conditional operator c ? a : b. resolveAndCheck resolves
 * the condition first and then each operand in turn. While doing so it steers the parser's
 * def-sets: the true operand starts from what the condition assigns when true, and the false
 * operand from what it assigns when false. It then picks the result type by the JLS 15.25 rules,
 * promoting or boxing the operands. For a boolean result it keeps the after-true and after-false
 * sets for enclosing conditions, and code generation either leaves the value on the stack or lets
 * each operand branch to a target.
 */
package oracle.ojc.compiler;

import java.util.ArrayList;
import java.util.BitSet;

/** c ? a : b, typed as Java 5 does (JLS 3 15.25). */
final class ConditionalExpression extends Expression {
    Expression condition, trueExpr, falseExpr;
    /** The def-sets after a boolean conditional when it is true / false. */
    private BitSet trueDefSet, falseDefSet;

    ConditionalExpression(int pos, Expression condition, Expression trueExpr, Expression falseExpr) {
        super(EK_CONDITIONAL, pos);
        this.condition = condition;
        this.trueExpr = trueExpr;
        this.falseExpr = falseExpr;
    }

    Expression resolveAndCheck(Parser parser) {
        Expression c = condition = Statement.resolveCondition(parser, condition);
        BitSet whenFalse = null, tt = null, tf = null, ps = null;
        // defSet is null when definite assignment is not being tracked; whenFalse then stays null
        // and every def-set step below is skipped.
        if (parser.defSet != null) {
            whenFalse = LogicalExpression.defSetWhen(parser, c, false);
            parser.defSet = LogicalExpression.defSetWhen(parser, c, true);
            // posSet is copied before the true operand runs, so the false operand can start from
            // the state before it.
            ps = (BitSet) parser.posSet.clone();
        }
        Expression t = trueExpr.resolveAndCheck(parser);
        if (whenFalse != null) {
            tt = LogicalExpression.defSetWhen(parser, t, true);
            tf = LogicalExpression.defSetWhen(parser, t, false);
            parser.defSet = whenFalse;
            // what the true operand assigns is not assigned in the false operand
            BitSet p = parser.posSet;
            // After the swap, ps holds the true operand's possibly-assigned set and posSet
            // restarts from the copy.
            parser.posSet = ps;
            ps = p;
        }
        Expression f = falseExpr.resolveAndCheck(parser);
        if (whenFalse != null) {
            // Anything either operand may have assigned counts as possibly assigned afterwards.
            parser.posSet.or(ps);
            // A variable is assigned after a true result only if each operand assigns it when
            // true, and likewise for false. The plain def-set is the intersection of the two sets,
            // since it must hold whichever way the expression goes.
            tt.and(LogicalExpression.defSetWhen(parser, f, true));
            tf.and(LogicalExpression.defSetWhen(parser, f, false));
            parser.defSet = (BitSet) tt.clone();
            parser.defSet.and(tf);
        }
        TypeSymbol a = t.getType(), b = f.getType(), type;
        // Any erroneous part yields the shared error expression, with no further message here.
        if (c.getType().isErroneous() || a.isErroneous() || b.isErroneous()) {
            return ErrorExpression.errorExpression;
        }
        TypeSymbol ap = BinaryExpression.unboxed(parser, a), bp = BinaryExpression.unboxed(parser, b);
        // Equal types give that type, except void (typeKind 1), which falls through to the void
        // error below.
        if (a == b && a.typeKind != 1) {
            type = a;
        } else if (ap.typeKind == 2 && bp.typeKind == 2) {
            type = TypeSymbol.booleanSymbol;
        } else if (ap.isNumericType() && bp.isNumericType()) {
            // byte beside short gives short. Byte beside the int constant 100 gives byte because
            // 100 fits. Byte beside 200 gives int, because 200 does not fit a byte and the byte
            // operand is no constant, so promotion decides.
            type = ap == bp ? ap : ap.typeKind + bp.typeKind == 8 ? TypeSymbol.shortSymbol // byte and short
                : fits(f, ap) ? ap : fits(t, bp) ? bp : TypeSymbol.binaryNumericPromotion(parser, ap, bp);
        } else {
            // references: a primitive operand is boxed (source 1.5)
            boolean boxing = parser.options.sourceJDKVersion >= Options.JDK_1_5_0;
            // Below source 1.5 a primitive beside a reference is not boxed and ends in the
            // incompatible-types error.
            if (boxing && BoxingExpression.isBoxableType(a)) {
                t = new AutoBoxingExpression(t, BoxingExpression.getBoxedType(parser, a));
                a = t.getType();
            }
            if (boxing && BoxingExpression.isBoxableType(b)) {
                f = new AutoBoxingExpression(f, BoxingExpression.getBoxedType(parser, b));
                b = f.getType();
            }
            if (a.typeKind == 1 || b.typeKind == 1) {
                return new ErrorExpression(parser.error(Message.errorTypeNotAllowed, (a.typeKind == 1 ? t : f).pos, false, "void"));
            }
            if (!a.isReferenceType() || !b.isReferenceType()) {
                return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, f.pos, false, b.errorName(), a.errorName()));
            }
            // If b converts to a the result is a, so String and Object give Object.
            if (((ReferenceTypeSymbol) b).isAssignmentCompatible(parser, (ReferenceTypeSymbol) a)) {
                type = a;
            } else if (((ReferenceTypeSymbol) a).isAssignmentCompatible(parser, (ReferenceTypeSymbol) b)) {
                type = b;
            } else if (!boxing) {
                return new ErrorExpression(parser.error(Message.errorIncompatibleTypes, f.pos, false, b.errorName(), a.errorName()));
            } else {
                // Both types are resolved before the least upper bound or the common superclass is
                // computed.
                a.resolveType(parser, pos, false, true, false);
                b.resolveType(parser, pos, false, true, false);
                type = a instanceof ClassSymbol && b instanceof ClassSymbol
                    ? InvokeExpression.computeLeastUpperBound(parser, (ClassSymbol) a, (ClassSymbol) b) : null;
                if (type == null) {
                    type = findCommonSuperclass(parser, a, b);
                }
                if (type == parser.javaLangObjectPcs && a.isClass()) {
                    // the lub follows only superclasses: an interface both implement, if one is least
                    TypeSymbol i = leastCommonSupertype(parser, (ClassSymbol) a, (ReferenceTypeSymbol) b);
                    type = i != null ? i : type;
                }
            }
        }
        // A primitive result converts both operands to it, so a char operand of an int result is
        // widened.
        if (type.isPrimitiveType()) {
            t = t.promoteType(parser, type);
            f = f.promoteType(parser, type);
        }
        trueExpr = t;
        falseExpr = f;
        setType(type);
        // The sets are kept only for a boolean result with tracking on; isLogicalExpression
        // reports exactly this.
        if (tt != null && type.typeKind == 2) {
            trueDefSet = tt;
            falseDefSet = tf;
        }
        return foldExpression();
    }

    /** The supertype of a that b converts to and lies below all others that b converts to, or null. */
    private static ClassSymbol leastCommonSupertype(Parser parser, ClassSymbol a, ReferenceTypeSymbol b) {
        ArrayList all = new ArrayList(), common = new ArrayList();
        supertypes(a, all);
        // Keeps those supertypes of a, a itself included, that b converts to.
        for (int i = 0; i < all.size(); i++)
            if (b.isAssignmentCompatible(parser, (ClassSymbol) all.get(i)))
                common.add(all.get(i));
        ClassSymbol least = null;
        for (int i = 0; i < common.size(); i++) {
            ClassSymbol c = (ClassSymbol) common.get(i);
            int j = 0;
            // c is least when it converts to every common supertype, itself included. With no such
            // c the result stays null.
            while (j < common.size() && c.isAssignmentCompatible(parser, (ClassSymbol) common.get(j)))
                j++;
            if (j == common.size())
                least = c;
        }
        return least;
    }

    private static void supertypes(ClassSymbol c, ArrayList all) {
        // The contains check keeps a supertype that is reached through several paths from being
        // listed twice.
        if (c == null || all.contains(c))
            return;
        all.add(c);
        supertypes(c.getSuperClassSymbol(), all);
        for (ImplementationList l = c.getImplementationList(); l != null; l = l.next)
            supertypes(l.interfaceSymbol, all);
    }

    /** e is an int constant that type (byte, char or short) can hold. */
    private static boolean fits(Expression e, TypeSymbol type) {
        if (e.kind != EK_CONSTANT || e.getType() != TypeSymbol.intSymbol) {
            return false;
        }
        int v = ((IntConstantExpression) e).ival;
        // The value fits when the narrowing cast leaves it unchanged. For example, 200 fits char
        // and short but not byte, since (byte) 200 is -56.
        return type.typeKind == 3 ? v == (byte) v : type.typeKind == 4 ? v == (char) v : type.typeKind == 5 && v == (short) v;
    }

    Expression constantFolding() {
        condition = condition.constantFolding();
        trueExpr = trueExpr.constantFolding();
        falseExpr = falseExpr.constantFolding();
        return foldExpression();
    }

    Expression foldExpression() {
        // Folds only when the condition and both operands are constants; the chosen operand then
        // replaces the whole expression.
        if (condition.isConstantBooleanExpression() && BinaryExpression.isConstant(trueExpr) && BinaryExpression.isConstant(falseExpr)) {
            return condition.getConstantBooleanExpressionValue() ? trueExpr : falseExpr;
        }
        return this;
    }

    boolean isLogicalExpression() {
        return trueDefSet != null;
    }

    BitSet getLogicalExpressionTrueDefSet() {
        return trueDefSet;
    }

    BitSet getLogicalExpressionFalseDefSet() {
        return falseDefSet;
    }

    void generateByteCode(ByteCodeGenerator g) {
        generate(g, null, false);
    }

    void generateByteCodeBranch(ByteCodeGenerator g, Label target, boolean branchOnFalse) {
        generate(g, target, branchOnFalse);
    }

    /** The value, or with a target the branch of each operand. */
    private void generate(ByteCodeGenerator g, Label target, boolean branchOnFalse) {
        // A constant condition emits only the chosen operand, with no test and no jump.
        if (condition.isConstantBooleanExpression()) {
            generate(g, condition.getConstantBooleanExpressionValue() ? trueExpr : falseExpr, target, branchOnFalse);
            return;
        }
        Label falseLabel = new Label(), endLabel = new Label();
        // Jumps to falseLabel when the condition is false; otherwise control falls into the true
        // operand.
        condition.generateByteCodeBranch(g, falseLabel, true);
        generate(g, trueExpr, target, branchOnFalse);
        g.generateBranch_goto(endLabel);
        if (target == null) {
            // The true operand's value is taken off the counted stack height, since the false path
            // reaches falseLabel without it. Both paths then meet at endLabel with one value.
            g.decOpStackHeight((getType().typeClass & 0x28) != 0 ? 2 : 1);
        }
        g.setLabel(falseLabel);
        generate(g, falseExpr, target, branchOnFalse);
        g.setLabel(endLabel);
    }

    private static void generate(ByteCodeGenerator g, Expression e, Label target, boolean branchOnFalse) {
        if (target == null) {
            e.generateByteCode(g);
        } else {
            e.generateByteCodeBranch(g, target, branchOnFalse);
        }
    }
}

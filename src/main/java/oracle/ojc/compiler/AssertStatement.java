/*
 * Checks and emits an assert statement. Resolution checks the condition and, if there is one, the
 * detail expression using the definite-assignment set that branchDefSet gives for the condition's
 * false outcome, then puts back the set from before the statement. Generation reads the class's
 * assertions-disabled field and skips everything when it is nonzero. It then branches past the
 * throw when the condition holds, and otherwise constructs and throws an AssertionError, passing
 * the detail to the constructor matching its type.
 */
package oracle.ojc.compiler;

import java.util.BitSet;

final class AssertStatement extends Statement {
    Expression condition, detail;

    AssertStatement(StatementList parent, int pos, Expression condition, Expression detail) {
        super(parent, pos, (byte) 20);
        this.condition = condition;
        this.detail = detail;
    }

    void resolveAndCheck(Parser parser) {
        // the assert may not run: it assigns nothing definitely
        BitSet before = (BitSet) parser.defSet.clone();
        Expression c = condition = resolveCondition(parser, condition);
        if (detail != null) {
            // The detail is evaluated only when the condition fails, so it is checked with the
            // assignments known on that outcome.
            parser.defSet = branchDefSet(parser, c, false);
            Expression d = detail = detail.resolveAndCheck(parser);
            // A detail with no value, such as a call to a void method, cannot be passed to any
            // AssertionError constructor.
            if (d.getType().typeKind == 1) {
                parser.error(Message.errorIncompatibleTypes, d.pos, false, "void", parser.javaLangObjectSymbol.errorName());
            }
        }
        parser.defSet = before;
    }

    void generateByteCode(ByteCodeGenerator g) {
        // With omitAssertions set, no code is emitted at all, not even the field test.
        if (g.parser.options.omitAssertions) {
            return;
        }
        ConstantPool cp = g.constantPool;
        FieldSymbol f = g.getAssertionsDisabledField();
        Label end = new Label();
        g.generate_8_16(ByteCodeConstants.getstatic,
                        cp.enterConstantPoolFieldRef(g.methodSymbol.definingClass.getInternalName(), f.identifier.name, f.getSignature()));
        g.incOpStackHeight(1);
        // ifne consumes the field value; a nonzero value jumps to end and skips the check
        // entirely.
        g.generateBranch_ifne(end);
        g.decOpStackHeight(1);
        // A true condition jumps to end (branchOnFalse is false); a false one falls through to the
        // throw.
        condition.generateByteCodeBranch(g, end, false);
        g.generate_8_16((byte) 0xbb, cp.enterConstantPoolClass("java/lang/AssertionError")); // new
        g.generate_8(ByteCodeConstants.dup);
        g.incOpStackHeight(2);
        String descriptor = "()V";
        if (detail != null) {
            TypeSymbol type = detail.getType();
            detail.generateByteCode(g);
            // AssertionError(Object) and one constructor for each primitive type but byte and short
            descriptor = type.isReferenceType() ? "(Ljava/lang/Object;)V"
                : "(" + TypeSymbol.typeKindToSignature[type.typeKind == 3 || type.typeKind == 5 ? 6 : type.typeKind][0] + ")V";
            // The detail's slots are taken off here because the constructor consumes them; the two
            // slots for new and dup are taken off at athrow.
            g.decOpStackHeight((type.typeClass & 0x28) != 0 ? 2 : 1);
        }
        g.generate_8_16((byte) 0xb7, cp.enterConstantPoolMethodRef("java/lang/AssertionError".toCharArray(),
                        Identifier.initializerIdentifier.name, descriptor.toCharArray())); // invokespecial
        g.generate_8((byte) 0xbf); // athrow
        // athrow consumes the AssertionError reference left by new and dup, so the stack height
        // ends as it began.
        g.decOpStackHeight(2);
        g.setLabel(end);
    }
}

/*
 * Binds a branch target in the statement list and emits no instructions. It uses labelProvider's
 * label when one is given, or else its own Label made in the constructor.
 */
package oracle.ojc.compiler;

class LabelStatement extends Statement {

    Label label;
    LabelSymbol labelProvider;

    LabelStatement(StatementList block, int pos, byte kind, LabelSymbol labelProvider) {
        super(block, pos, kind);
        this.labelProvider = labelProvider;
        if (labelProvider == null) {
            label = new Label();
        }
    }

    void resolveAndCheck(Parser parser) {
    }

    void generateByteCode(ByteCodeGenerator asm) {
        if (labelProvider != null) {
            asm.setLabel(labelProvider.label);
        } else {
            asm.setLabel(label);
        }
    }

    /**
     * Reports false because a label adds no executable code.
     */
    boolean isCodeStatement() {
        return false;
    }
}

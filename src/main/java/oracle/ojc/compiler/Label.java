package oracle.ojc.compiler;

/**
 * A jump target. Its position holds only for the generator pass that bound it; references made
 * before it is bound wait in refs (pairs: base pc, operand position << 1 | 1 for 4-byte
 * operands) and are patched by ByteCodeGenerator.setLabel.
 */
class Label {
    ByteCodeGenerator owner;
    int pass;
    int pc = -1;
    int[] refs;
    int refCount;
}

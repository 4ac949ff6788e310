/*
 * JVM opcode bytes that the bytecode generator emits by name.
 */
package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class ByteCodeConstants {
    /**
     * Casting opcodes above 127 to byte stores them as negative values.
     */
    static final byte getstatic=(byte)178, putstatic=(byte)179, invokestatic=(byte)184, ldc=18, ldc_w=19, dup=89, pop=87;
}

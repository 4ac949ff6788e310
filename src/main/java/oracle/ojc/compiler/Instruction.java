/*
 * Names the JVM dup opcode values as int constants.
 */
package oracle.ojc.compiler;

import oracle.ojc.interfaces.*;

class Instruction {
    static final int dup=89, dup_x1=90, dup_x2=91, dup2=92, dup2_x1=93, dup2_x2=94;
}

package oracle.ojc.compiler;

/**
 * An entry of the code coach table of a source file (-g:codecoach).
 */
class CodeCoachPragma {
    byte kind;
    int line;
    Identifier name;
    short nameIndex;
    CodeCoachPragma next;

    CodeCoachPragma(int pos, byte kind, Identifier name) {
        this.line = Scanner.positionToLine(pos);
        this.kind = kind;
        this.name = name;
    }
}

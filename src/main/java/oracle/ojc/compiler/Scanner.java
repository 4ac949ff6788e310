package oracle.ojc.compiler;

/**
 * Splits a source file into tokens. A source position is one int: the line (from 1) above the
 * low 12 bits and the column (from 0, at most 4095) in them, so positions order by line, then
 * column, and 0 means no position.
 */
final class Scanner {

    static final int COLUMN_BITS = 12;

    // Token codes: end, identifier and literals, then keywords, then operators and separators.
    static final byte
        T_EOF = 0, T_IDENTIFIER = 1, T_INTLIT = 2, T_LONGLIT = 3, T_FLOATLIT = 4, T_DOUBLELIT = 5,
        T_CHARLIT = 6, T_STRINGLIT = 7;
    static final byte
        T_ABSTRACT = 10, T_ASSERT = 11, T_BOOLEAN = 12, T_BREAK = 13, T_BYTE = 14, T_CASE = 15,
        T_CATCH = 16, T_CHAR = 17, T_CLASS = 18, T_CONST = 19, T_CONTINUE = 20, T_DEFAULT = 21,
        T_DO = 22, T_DOUBLE = 23, T_ELSE = 24, T_ENUM = 25, T_EXTENDS = 26, T_FINAL = 27,
        T_FINALLY = 28, T_FLOAT = 29, T_FOR = 30, T_GOTO = 31, T_IF = 32, T_IMPLEMENTS = 33,
        T_IMPORT = 34, T_INSTANCEOF = 35, T_INT = 36, T_INTERFACE = 37, T_LONG = 38, T_NATIVE = 39,
        T_NEW = 40, T_PACKAGE = 41, T_PRIVATE = 42, T_PROTECTED = 43, T_PUBLIC = 44, T_RETURN = 45,
        T_SHORT = 46, T_STATIC = 47, T_STRICTFP = 48, T_SUPER = 49, T_SWITCH = 50, T_SYNCHRONIZED = 51,
        T_THIS = 52, T_THROW = 53, T_THROWS = 54, T_TRANSIENT = 55, T_TRY = 56, T_VOID = 57,
        T_VOLATILE = 58, T_WHILE = 59, T_TRUE = 60, T_FALSE = 61, T_NULL = 62;
    static final byte
        T_LPAREN = 70, T_RPAREN = 71, T_LBRACE = 72, T_RBRACE = 73, T_LBRACKET = 74, T_RBRACKET = 75,
        T_SEMICOLON = 76, T_COMMA = 77, T_DOT = 78, T_ELLIPSIS = 79, T_AT = 80, T_ASSIGN = 81,
        T_GT = 82, T_LT = 83, T_NOT = 84, T_TILDE = 85, T_QUESTION = 86, T_COLON = 87,
        T_EQ = 88, T_LE = 89, T_GE = 90, T_NE = 91, T_ANDAND = 92, T_OROR = 93,
        T_INC = 94, T_DEC = 95, T_PLUS = 96, T_MINUS = 97, T_STAR = 98, T_SLASH = 99,
        T_AND = 100, T_OR = 101, T_XOR = 102, T_PERCENT = 103, T_SHL = 104, T_SHR = 105,
        T_USHR = 106, T_PLUSEQ = 107, T_MINUSEQ = 108, T_STAREQ = 109, T_SLASHEQ = 110, T_ANDEQ = 111,
        T_OREQ = 112, T_XOREQ = 113, T_PERCENTEQ = 114, T_SHLEQ = 115, T_SHREQ = 116, T_USHREQ = 117;

    /** Source text of each token code, for messages ("';' expected"). */
    static String[] tokenText;

    /** The whole file as tokens; entry count - 1 is T_EOF. */
    int count;
    byte[] tokens;
    /** Start position of each token, and the position just after its last character. */
    int[] positions, endPositions;
    /**
     * Identifier for T_IDENTIFIER; Integer, Long, Float, Double, Character or String for the
     * literals.
     */
    Object[] values;
    /**
     * Set on the first token after a documentation comment holding the @deprecated tag, and on
     * the two literals that are legal only after a unary minus (2147483648 and
     * 9223372036854775808L, stored as the MIN_VALUE of their type).
     */
    boolean[] deprecated, needsMinus;

    /**
     * Reads the file with Compiler.loadFile, decodes it in options.encoding and scans every token,
     * reporting lexical errors and warnings through the parser; adds the file's lines to
     * parser.sourceLineCount.
     */
    Scanner(Parser parser, SourceFile sourceFile) {
        throw new UnsupportedOperationException("gap");
    }

    static int positionToLine(int pos) {
        return pos >>> COLUMN_BITS;
    }

    static int positionToColumn(int pos) {
        return pos & ((1 << COLUMN_BITS) - 1);
    }
}

/*
 * Turns one source file into parallel token arrays. The constructor decodes the file's bytes into
 * characters. cook then translates Unicode escapes and gives every character a packed position.
 * scan walks those characters once and hands identifiers, keywords, numbers, literals and
 * operators to add, which fills the token arrays. The character and position arrays live only
 * during the constructor, after which only the token arrays and count remain; errors are reported
 * through the parser and scanning goes on past them.
 */
package oracle.ojc.compiler;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.*;
import java.util.Arrays;
import java.util.Hashtable;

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
    /**
     * Keyword codes must follow the order of the keyword list in the static initializer, which
     * maps each word to T_ABSTRACT plus its index.
     */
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
    /**
     * Operator codes likewise must follow the operator list's order, starting at T_LPAREN.
     */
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
    /**
     * All six per-token arrays share one index and grow together in add.
     */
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
        this.parser = parser;
        // n is how many bytes of Compiler.loadBuffer hold the file, as the wrap below uses it.
        int n = Compiler.loadFile(parser, sourceFile.storage);
        String enc = parser.options.encoding;
        Charset cs = Charset.defaultCharset();
        try {
            // An unknown encoding is reported and decoding falls back to the platform default.
            if (enc != null)
                cs = Charset.forName(enc);
        } catch (IllegalArgumentException e) {
            parser.error(Message.errorUnsupportedEncoding, 0, false, enc);
        }
        // Malformed bytes stop the decoder so the loop can note where they begin; unmappable ones
        // are replaced without a report.
        CharsetDecoder dec = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer in = ByteBuffer.wrap(Compiler.loadBuffer, 0, n);
        // Sized for the worst case plus slack; the loop still grows it if needed.
        CharBuffer out = CharBuffer.allocate((int) (n * dec.maxCharsPerByte()) + 16);
        int bad = -1;
        for (boolean flush = false;;) {
            CoderResult r = flush ? dec.flush(out) : dec.decode(in, out, true);
            if (r.isOverflow()) {
                // The buffer doubles, the decoded part is copied over, and decoding resumes from
                // the same input position.
                out = CharBuffer.allocate(out.capacity() * 2).put(out.flip());
            } else if (r.isMalformed()) {
                // Only the first malformed spot is kept; its index in out is the raw index cook
                // compares against, so one warning lands there.
                if (bad < 0)
                    bad = out.position();
                out.put('\ufffd');
                // Skips the malformed bytes after writing U+FFFD in their place.
                in.position(in.position() + r.length());
            } else if (flush) {
                break;
            } else {
                // Once the input is consumed the decoder is flushed, and the loop ends when
                // flushing reports neither overflow nor malformed input.
                flush = true;
            }
        }
        cook(out.array(), out.position(), bad);
        // The first guess is one token per four characters; add doubles every array when it runs
        // out.
        int size = len / 4 + 16;
        tokens = new byte[size];
        positions = new int[size];
        endPositions = new int[size];
        values = new Object[size];
        deprecated = new boolean[size];
        needsMinus = new boolean[size];
        scan();
        // Dropping c and p frees the character data once only tokens are needed.
        c = null;
        p = null;
    }

    Parser parser;
    /** Source characters after Unicode escapes, and the position of each (p has len + 1). */
    char[] c;
    int[] p;
    int len, i;
    boolean docDeprecated;

    static final Hashtable keywords = new Hashtable(), operators = new Hashtable();

    static {
        String[] s = ("end-of-file identifier int-literal long-literal float-literal double-literal"
            + " character-literal string-literal").split(" ");
        String[] k = ("abstract assert boolean break byte case catch char class const continue"
            + " default do double else enum extends final finally float for goto if implements"
            + " import instanceof int interface long native new package private protected public"
            + " return short static strictfp super switch synchronized this throw throws transient"
            + " try void volatile while true false null").split(" ");
        String[] o = ("( ) { } [ ] ; , . ... @ = > < ! ~ ? : == <= >= != && || ++ -- + - * / & |"
            + " ^ % << >> >>> += -= *= /= &= |= ^= %= <<= >>= >>>=").split(" ");
        tokenText = new String[T_USHREQ + 1];
        for (int j = 0; j < s.length; j++)
            tokenText[j] = s[j].replace('-', ' ');
        for (int j = 0; j < k.length; j++) {
            tokenText[T_ABSTRACT + j] = k[j];
            keywords.put(k[j], Byte.valueOf((byte) (T_ABSTRACT + j)));
        }
        for (int j = 0; j < o.length; j++) {
            tokenText[T_LPAREN + j] = o[j];
            operators.put(o[j], Byte.valueOf((byte) (T_LPAREN + j)));
        }
    }

    /**
     * Translates Unicode escapes of raw[0..n) into c and p, reports the malformed input at raw
     * index bad, and counts the lines.
     */
    void cook(char[] raw, int n, int bad) {
        c = new char[n];
        p = new int[n + 1];
        int line = 1, col = 0, k = 0;
        boolean oddBackslash = false;
        for (int j = 0; j < n; ) {
            char ch = raw[j];
            // Columns count raw characters and are capped at 4095 so they fit the low 12 bits.
            int w = 1, pos = line << COLUMN_BITS | Math.min(col, 4095);
            if (j == bad)
                parser.warning(null, Message.warningMalformedInput, pos);
            if (ch == '\\' && !oddBackslash && j + 1 < n && raw[j + 1] == 'u') {
                int e = j + 1, v = 0;
                while (e < n && raw[e] == 'u')
                    e++;
                int d = e;
                while (d < e + 4 && d < n && hex(raw[d]) >= 0)
                    v = v << 4 | hex(raw[d++]);
                if (d == e + 4) {
                    ch = (char) v;
                    w = d - j;
                } else {
                    parser.error(Message.errorIllegalUnicodeEscape, pos, false);
                    j++;
                    col++;
                    continue;
                }
            } else {
                oddBackslash = ch == '\\' && !oddBackslash;
            }
            c[k] = ch;
            p[k++] = pos;
            j += w;
            col += w;
            // Only a raw character ends a line, never an escaped one; a \r followed by \n does not
            // count, so \r\n adds one line, at its \n.
            if (w == 1 && (ch == '\n' || ch == '\r' && (j == n || raw[j] != '\n'))) {
                line++;
                col = 0;
            }
        }
        // The extra entry p[len] is the end-of-input position, used as the end of the last token
        // and of T_EOF.
        p[k] = line << COLUMN_BITS | Math.min(col, 4095);
        // A final Ctrl-Z character is dropped from the text.
        if (k > 0 && c[k - 1] == 0x1a)
            k--;
        len = k;
        parser.sourceLineCount += col == 0 ? line - 1 : line;
    }

    static int hex(int ch) {
        // Returns the digit value, or -1 for anything else, including the -1 that at() returns
        // past the end.
        return ch >= '0' && ch <= '9' ? ch - '0' : ch >= 'a' && ch <= 'f' ? ch - 'a' + 10
            : ch >= 'A' && ch <= 'F' ? ch - 'A' + 10 : -1;
    }

    int at(int j) {
        // Returning -1 past the end lets callers look ahead without bounds checks.
        return j < len ? c[j] : -1;
    }

    void add(byte token, int start, Object value) {
        if (count == tokens.length) {
            int size = count * 2;
            tokens = Arrays.copyOf(tokens, size);
            positions = Arrays.copyOf(positions, size);
            endPositions = Arrays.copyOf(endPositions, size);
            values = Arrays.copyOf(values, size);
            deprecated = Arrays.copyOf(deprecated, size);
            needsMinus = Arrays.copyOf(needsMinus, size);
        }
        tokens[count] = token;
        // i must already be past the token; p has len + 1 entries, so p[i] is valid at end of
        // input.
        positions[count] = p[start];
        endPositions[count] = p[i];
        values[count] = value;
        // A pending deprecated mark goes to this token only and is then cleared.
        deprecated[count++] = docDeprecated;
        docDeprecated = false;
    }

    void scan() {
        for (;;) {
            int ch = at(i), start = i;
            if (ch == ' ' || ch == '\t' || ch == '\f' || ch == '\n' || ch == '\r') {
                i++;
            } else if (ch < 0) {
                add(T_EOF, i, null);
                return;
            } else if (ch == '/' && at(i + 1) == '/') {
                // The line terminator is left for the whitespace branch.
                while (i < len && c[i] != '\n' && c[i] != '\r')
                    i++;
            } else if (ch == '/' && at(i + 1) == '*') {
                i += 2;
                while (i < len && !(c[i] == '*' && at(i + 1) == '/'))
                    i++;
                // An unclosed comment swallows the rest of the file and is reported at its
                // opening.
                if (i == len) {
                    parser.error(Message.errorUnterminatedComment, p[start], false);
                } else {
                    if (c[start + 2] == '*' && i > start + 2)
                        docDeprecated = deprecatedTag(start + 3);
                    i += 2;
                }
            } else if (Character.isJavaIdentifierStart(Character.codePointAt(c, i, len))) {
                do {
                    i += Character.charCount(Character.codePointAt(c, i, len));
                } while (i < len && Character.isJavaIdentifierPart(Character.codePointAt(c, i, len)));
                String s = new String(c, start, i - start);
                Byte k = (Byte) keywords.get(s);
                int v = parser.options.sourceJDKVersion;
                // Below their source levels, assert and enum are scanned as identifiers with a
                // warning.
                if (k != null && (k.byteValue() == T_ASSERT && v < Options.JDK_1_4_0 || k.byteValue() == T_ENUM && v < Options.JDK_1_5_0)) {
                    parser.warning(null, Message.warningKeywordShouldNotBeUsed, p[start], s);
                    k = null;
                }
                if (k != null)
                    add(k.byteValue(), start, null);
                else
                    add(T_IDENTIFIER, start, Identifier.getIdentifier(s));
            } else if (ch >= '0' && ch <= '9' || ch == '.' && at(i + 1) >= '0' && at(i + 1) <= '9') {
                number();
            } else if (ch == '\'') {
                character();
            } else if (ch == '"') {
                string();
            } else {
                Byte k = null;
                // The longest match wins: four characters are tried before three, so ">>=" never
                // splits into ">>" and "=".
                for (int n = Math.min(4, len - i); n > 0 && k == null; n--)
                    k = (Byte) operators.get(new String(c, i, n));
                if (k == null) {
                    i++;
                    parser.error(Message.errorIllegalCharacter, p[start], false,
                                 ch < 0x20 || ch > 0x7e ? String.format("\\u%04x", ch) : String.valueOf((char) ch));
                } else {
                    i += tokenText[k.byteValue()].length();
                    add(k.byteValue(), start, null);
                }
            }
        }
    }

    /** Whether the documentation comment from c[j] holds @deprecated at a line start. */
    boolean deprecatedTag(int j) {
        // Spaces, tabs, form feeds and asterisks keep a line start open, so " * @deprecated"
        // counts.
        boolean lineStart = true;
        for (; j < i; j++) {
            char ch = c[j];
            if (ch == '\n' || ch == '\r')
                lineStart = true;
            else if (ch == '@' && lineStart && j + 11 <= i && new String(c, j + 1, 10).equals("deprecated")
                     && (j + 11 == i || !Character.isJavaIdentifierPart(c[j + 11])))
                return true;
            else if (ch != ' ' && ch != '\t' && ch != '\f' && ch != '*')
                lineStart = false;
        }
        return false;
    }

    int digits(boolean hex) {
        int j = i;
        while (hex ? hex(at(i)) >= 0 : at(i) >= '0' && at(i) <= '9')
            i++;
        // The count of digits consumed, 0 when none.
        return i - j;
    }

    void number() {
        int start = i, ch;
        // OR-ing 0x20 folds case, so both 0x and 0X mark hex.
        boolean hex = c[i] == '0' && (at(i + 1) | 0x20) == 'x', real = false, bad = false;
        if (hex)
            i += 2;
        int mantissa = i, n = digits(hex);
        if (at(i) == '.') {
            i++;
            n += digits(hex);
            real = true;
        }
        int exponent = i;
        // Hex reals take a p exponent and decimals an e; an exponent without digits is malformed.
        if ((at(i) | 0x20) == (hex ? 'p' : 'e')) {
            i++;
            if (at(i) == '+' || at(i) == '-')
                i++;
            bad = digits(false) == 0;
            real = true;
        }
        ch = at(i) | 0x20;
        if (ch == 'f' || ch == 'd') {
            i++;
            real = true;
        }
        // An l suffix only counts after an integer; after a real it is left for the next token.
        boolean isLong = !real && ch == 'l';
        if (isLong)
            i++;
        String s = new String(c, start, i - start);
        // Malformed when no digits were read, as in "0x", or when a hex real has no p exponent, as
        // in "0x1.8", where exponent still equals i.
        bad |= n == 0 || hex && real && exponent == i;
        if (real) {
            boolean isFloat = ch == 'f';
            double d = 0;
            if (hex && !bad && parser.options.sourceJDKVersion < Options.JDK_1_5_0) {
                parser.error(Message.errorSourceLevel, p[start], false, "hexadecimal floating-point literals",
                             "1." + parser.options.sourceJDKVersion / 10 % 10);
            } else if (!bad) {
                // Both parse methods accept the f and d suffixes and hex forms, so s is passed
                // whole.
                d = isFloat ? Float.parseFloat(s) : Double.parseDouble(s);
                if (Double.isInfinite(d)) {
                    parser.error(Message.errorFloatTooLarge, p[start], false, s);
                } else if (d == 0) {
                    while (mantissa < exponent && (c[mantissa] == '0' || c[mantissa] == '.'))
                        mantissa++;
                    if (mantissa < exponent)
                        parser.error(Message.errorFloatTooSmall, p[start], false, s);
                }
            }
            error(bad, start, s);
            add(isFloat ? T_FLOATLIT : T_DOUBLELIT, start, isFloat ? (Object) Float.valueOf((float) d) : Double.valueOf(d));
            return;
        }
        // A leading 0 without x means octal, so "0" itself and "017" (15) are octal.
        int radix = hex ? 16 : c[start] == '0' ? 8 : 10;
        // digits runs from after any 0x prefix up to any l suffix; an integer reads no '.' or
        // exponent, so exponent marks its end.
        String digits = new String(c, mantissa, exponent - mantissa);
        bad |= radix == 8 && (digits.indexOf('8') >= 0 || digits.indexOf('9') >= 0);
        BigInteger v = bad ? BigInteger.ZERO : new BigInteger(digits, radix);
        int bits = v.bitLength(), max = isLong ? 64 : 32;
        error(bad, start, s);
        // A decimal with max bits is allowed only as exactly 2^(max-1): 2147483648 has 32 bits and
        // one set bit, so it gets needsMinus, while 2147483649 is too large. Hex and octal may
        // fill every bit, so 0xFFFFFFFF becomes -1.
        if (bits > max || bits == max && radix == 10 && v.bitCount() > 1) {
            parser.error(Message.errorIntegerTooLarge, p[start], false, s);
            v = BigInteger.ZERO;
        } else if (bits == max && radix == 10) {
            // Indexed by count before add, so it marks the token about to be added.
            needsMinus[count] = true;
        }
        add(isLong ? T_LONGLIT : T_INTLIT, start, isLong ? (Object) Long.valueOf(v.longValue()) : Integer.valueOf(v.intValue()));
    }

    void error(boolean bad, int start, String s) {
        if (bad)
            parser.error(Message.errorMalformedNumber, p[start], false, s);
    }

    /** One character of a literal, with its escape; i is past it afterwards. */
    char literalChar() {
        char ch = c[i++];
        if (ch != '\\')
            return ch;
        // The escape letter's index in the first string picks the character at the same index in
        // the second.
        int e = at(i), v = "btnfr\"'\\".indexOf(e);
        if (v >= 0) {
            i++;
            return "\b\t\n\f\r\"'\\".charAt(v);
        }
        if (e >= '0' && e <= '7') {
            v = 0;
            // A first digit from 0 to 3 allows three octal digits and one from 4 to 7 only two,
            // keeping the value at most 255: "\101" gives 65.
            for (int n = e <= '3' ? 3 : 2; n > 0 && at(i) >= '0' && at(i) <= '7'; n--)
                v = v * 8 + c[i++] - '0';
            return (char) v;
        }
        // At end of input or a line end the backslash itself is returned, leaving the terminator
        // for lineEnd to report.
        if (e < 0 || e == '\n' || e == '\r')
            return ch;
        // Reported at the backslash; the unknown letter is consumed and returned as it is.
        parser.error(Message.errorIllegalEscape, p[i - 1], false);
        return c[i++];
    }

    boolean lineEnd() {
        int ch = at(i);
        // Reports the terminator but does not consume it.
        if (ch == '\n' || ch == '\r')
            parser.error(Message.errorLineEndInLiteral, p[i], false);
        return ch == '\n' || ch == '\r';
    }

    void character() {
        int start = i++;
        char v = 0;
        // An empty '' is reported and its closing quote consumed.
        if (at(i) == '\'') {
            parser.error(Message.errorEmptyCharacter, p[start], false);
            i++;
        } else if (at(i) >= 0 && !lineEnd()) {
            v = literalChar();
            if (at(i) == '\'') {
                i++;
            } else {
                // The scan resumes past a later quote on the same line if there is one, otherwise
                // right after the character read.
                parser.error(Message.errorUnclosedCharacter, p[start], false);
                int j = i;
                while (j < len && c[j] != '\'' && c[j] != '\n' && c[j] != '\r')
                    j++;
                if (j < len && c[j] == '\'')
                    i = j + 1;
            }
        } else if (at(i) < 0) {
            parser.error(Message.errorUnclosedCharacter, p[start], false);
        }
        // Every error path still adds a token, with value 0 when no character was read.
        add(T_CHARLIT, start, Character.valueOf(v));
    }

    void string() {
        int start = i++;
        StringBuilder b = new StringBuilder();
        // Stops at the closing quote, at end of input or at a line end, which lineEnd reports
        // itself.
        while (at(i) != '"' && at(i) >= 0 && !lineEnd())
            b.append(literalChar());
        if (at(i) == '"')
            i++;
        else if (at(i) < 0)
            parser.error(Message.errorUnclosedString, p[start], false);
        add(T_STRINGLIT, start, b.toString());
    }

    static int positionToLine(int pos) {
        return pos >>> COLUMN_BITS;
    }

    static int positionToColumn(int pos) {
        return pos & ((1 << COLUMN_BITS) - 1);
    }
}

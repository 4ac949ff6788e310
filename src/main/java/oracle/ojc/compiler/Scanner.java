package oracle.ojc.compiler;

/**
 * Splits a source file into tokens. A source position is one int: the line (from 1) above the
 * low 12 bits and the column (from 0, at most 4095) in them, so positions order by line, then
 * column, and 0 means no position.
 */
final class Scanner {

    static final int COLUMN_BITS = 12;

    static int positionToLine(int pos) {
        return pos >>> COLUMN_BITS;
    }

    static int positionToColumn(int pos) {
        return pos & ((1 << COLUMN_BITS) - 1);
    }
}

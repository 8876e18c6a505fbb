/*
 * Per-key character cycles for a twelve-key keypad, in upper and lower case, with a long-press
 * index for each key. Row i of each table is the cycle for key i.
 */
package unnamed;

public interface KeypadCharsets {
    char[][] upperChars = new char[][]{
            {' ', '0'},
            {'.', ',', '\'', '?', '!', '"', '1', '-', '(', ')', '@', '/', ':', '_'},
            {'A', 'B', 'C', '2', '\u00c4', '\u00c6', '\u00c5', '\u00c0', '\u00c1', '\u00c2', '\u00c3', '\u00c7'},
            {'D', 'E', 'F', '3', '\u00c8', '\u00c9', '\u00ca', '\u00cb', '\u00d0'},
            {'G', 'H', 'I', '4', '\u00cc', '\u00cd', '\u00ce', '\u00cf'},
            {'J', 'K', 'L', '5', '\u00a3'},
            {'M', 'N', 'O', '6', '\u00d6', '\u00d8', '\u00d2', '\u00d3', '\u00d4', '\u00d5', '\u00d1'},
            {'P', 'Q', 'R', 'S', '7', '$'},
            {'T', 'U', 'V', '8', '\u00dc', '\u00d9', '\u00da', '\u00db'},
            {'W', 'X', 'Y', 'Z', '9', '\u00dd', '\u00de'},
            {'+', '*'},
            {'#', '\b'}
    };

    char[][] lowerChars = new char[][]{
            {' ', '0'},
            {'.', ',', '\'', '?', '!', '"', '1', '-', '(', ')', '@', '/', ':', '_'},
            {'a', 'b', 'c', '2', '\u00e4', '\u00e6', '\u00e5', '\u00e0', '\u00e1', '\u00e2', '\u00e3', '\u00e7'},
            {'d', 'e', 'f', '3', '\u00e8', '\u00e9', '\u00ea', '\u00eb', '\u00f0'},
            {'g', 'h', 'i', '4', '\u00ec', '\u00ed', '\u00ee', '\u00ef'},
            {'j', 'k', 'l', '5', '\u00a3'},
            {'m', 'n', 'o', '6', '\u00f6', '\u00f8', '\u00f2', '\u00f3', '\u00f4', '\u00f5', '\u00f1'},
            {'p', 'q', 'r', 's', '7', '\u00df', '$'},
            {'t', 'u', 'v', '8', '\u00fc', '\u00f9', '\u00fa', '\u00fb'},
            {'w', 'x', 'y', 'z', '9', '\u00fd', '\u00fe'},
            {'+', '*'},
            {'#', '\b'}
    };

    /**
     * Each entry indexes the same row in both tables. For rows 0 to 9 it selects the digit, for
     * example row 7 index 4 is '7' in both cases even though the lower row adds 'ß' after it. Row
     * 10 selects '*' and row 11 selects backspace.
     */
    int[] longPressIndexes = new int[]{1, 6, 3, 3, 3, 3, 3, 4, 3, 4, 1, 1};
}

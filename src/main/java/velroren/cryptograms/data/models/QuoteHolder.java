package velroren.cryptograms.data.models;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.text.Normalizer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * quote and entered are parallel arrays of equal length. Letter cells of entered hold
 * EMPTY_CELL_VALUE or a letter; all other cells hold INVALID_CELL_VALUE.
 */
public class QuoteHolder {
    /**
     * value of a letter cell with no entry
     */
    public static final char EMPTY_CELL_VALUE = ' ';
    /**
     * value of a cell that does not hold a letter
     */
    public static final char INVALID_CELL_VALUE = '|';
    /**
     * The highest number of cells in a quote.
     */
    protected static final int MAX_LETTERS = 500;
    /**
     * all possible letters
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /*
     * The quote, upper-case and without accents
     */
    private final char[] quote;
    /*
     * The entries the user has put in the boxes
     */
    private final char[] entered;
    /**
     * The stats for each character
     */
    private final int[] frequency = new int[26];

    public QuoteHolder(String quote) {
        // Accents are stripped before upper-casing, e.g. "Café!" becomes "CAFE!". Locale.US keeps
        // the result independent of the device language. The quote must not be null.
        this.quote = removeAccents(quote).toUpperCase(Locale.US).toCharArray();
        entered = new char[this.quote.length];
        // initEntered relies on quote already being set, since isLetterAt reads it.
        initFrequency();
        initEntered();
    }

    /**
     * Calculates the next index, wrapping around the quote.
     *
     * @param cell index to be augmented.
     * @return next index
     */
    private @IntRange(from = 0L, to = MAX_LETTERS - 1L) int incWrap(int cell) {
        // E.g. with length 10, cell 9 wraps to 0. An empty quote would divide by zero.
        return (cell + 1) % quote.length;
    }

    /**
     * Clears all cells.
     */
    private void initEntered() {
        for (int i = 0; i < quote.length; i++) {
            entered[i] = isLetterAt(i) ? EMPTY_CELL_VALUE : INVALID_CELL_VALUE;
        }
    }

    /**
     * Initializes frequencies according to quote[]
     */
    private void initFrequency() {
        for (char c : quote) {
            // Letters outside A to Z pass isLetter but get -1 from indexOf, so they are not
            // counted.
            if (Character.isLetter(c)) {
                //mapping Letter->position in the alphabet
                int i = ALPHABET.indexOf(c);
                if (i >= 0 && i < frequency.length) frequency[i]++;
            }
        }
    }

    public static String removeAccents(String text) {
        // NFD splits letters from their combining marks, which are then removed; null is passed
        // through.
        return text == null
                ? null
                : Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Clears all cells or subclass default.
     */
    public void clear() {
        initEntered();
    }

    /**
     * Deletes any letter at i.
     * same as
     * setAt(i, EMPTY_CELL_VALUE);
     *
     * @param i position of letter to erase
     * @return set of changed cells
     */
    @NonNull
    public Set<Integer> deleteAt(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int i) {
        // Clears every cell sharing the quote letter at i, not only i.
        return setAt(i, EMPTY_CELL_VALUE);
    }

    /**
     * Get the stats of a certain letter in the puzzle
     *
     * @param cell the position of letter in encoded text
     * @return the number of occurrences of the letter in the text (not what the user entered)
     */
    public @IntRange(from = 0L, to = MAX_LETTERS) int frequencyAt(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int cell) {
        // Counts the quote letter, not entries, e.g. in "ABBA" cell 1 gives 2. Letter cells hold A
        // to Z.
        return isLetterAt(cell)
                ? frequency[quoteAt(cell) - 'A']
                : 0;
    }

    /**
     * Gets the character entered at i.
     *
     * @param i position of char in encoded text
     * @return the entered character or '|' if out of range
     */
    public char getAt(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int i) {
        // Out-of-range reads return INVALID_CELL_VALUE instead of throwing, so callers may probe
        // past either end.
        return i < 0 || i >= length() ? INVALID_CELL_VALUE : entered[i];
    }

    /**
     * @param cell position of char to check
     * @return true if quote at position i is not empty, nor invalid.
     */
    public boolean hasEntry(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int cell) {
        char c = getAt(cell);
        return c != EMPTY_CELL_VALUE && c != INVALID_CELL_VALUE;
    }

    /**
     * Checks whether the entries match the quote.
     *
     * @return true if all letters in document matches the solution.
     */
    public boolean isCorrect() {
        for (int i = 0; i < length(); i++) {
            // Empty letter cells count as wrong; a quote with no letters counts as correct.
            if (isLetterAt(i) && getAt(i) != quoteAt(i)) return false;
        }
        return true;
    }

    /**
     * whole document is empty.
     *
     * @return true if empty.
     */
    public boolean isEmpty() {
        // Also true for a quote with no letters.
        for (int i = 0; i < length(); i++) {
            if (hasEntry(i)) return false;
        }
        return true;
    }

    /**
     * whole document is filled.
     *
     * @return true if completely full (regardless if correct or not to quote)
     */
    public boolean isFull() {
        for (int i = 0; i < length(); i++) {
            // Non-letter cells hold INVALID_CELL_VALUE, never EMPTY_CELL_VALUE, so only letter
            // cells decide.
            if (getAt(i) == EMPTY_CELL_VALUE) return false;
        }
        return true;
    }


    /**
     * tests if the i'th position is a puzzle-solvable letter.
     *
     * @param cell position to be checked
     * @return true if valid to be searched
     */
    public boolean isLetterAt(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int cell) {
        // Range-checked, so negative or past-end positions give false; setNextActive and
        // setPreviousActive rely on this. Letters outside A to Z have no key or cipher letter, so
        // they stand as fixed cells.
        return cell >= 0 && cell < length() && ALPHABET.indexOf(quote[cell]) >= 0;
    }

    /**
     * @return the length of the document in char
     */
    @IntRange(from = 0L, to = MAX_LETTERS - 1L)
    public int length() {
        return quote.length;
    }

    /**
     * Searches for a letter cell after the given one, wrapping quote
     *
     * @param cell position to start looking from
     * @return first letter cell AFTER cell, or cell itself after wrapping around
     */
    public @IntRange(from = 0L, to = MAX_LETTERS - 1L) int nextChar(int cell) {
        do {
            // Tests the INVALID markers in entered rather than quote, so entered must be
            // initialized. E.g. for "A B", nextChar(0) is 2 and nextChar(2) is 0. Never returns if
            // no letter exists.
            cell = incWrap(cell); /* next cell */
            /* STOP as soon as we find one usable letter */
        } while (entered[cell] == INVALID_CELL_VALUE);
        return cell;
    }

    /**
     * Searches from a position and onwards, until an empty char is found, wrapping quote.
     *
     * @param cell starting position
     * @return search until empty char is found, or until no more chars to repeat
     */
    public @IntRange(from = 0L, to = MAX_LETTERS - 1L) int nextEmpty(int cell) {
        int next = cell;
        do {
            // Cell itself is reached only after a full wrap, where the loop ends anyway, so the
            // result is cell whenever no other cell is empty.
            next = incWrap(next); /* next cell */
            /* STOP as soon as we find one void letter, or have wrapped around */
        } while (entered[next] != EMPTY_CELL_VALUE && next != cell);
        return next;
    }

    /**
     * Gets the character of the quote at cell.
     *
     * @param cell position of char in encoded text
     * @return the actual character
     */
    public char quoteAt(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int cell) {
        // Not range-checked, unlike getAt; cell must lie within 0 to length()-1.
        return quote[cell];
    }

    /**
     * Sets every cell holding the same quote letter as 'cell' to a certain character 'c'.
     * ignored if not a puzzle-solvable letter, or out of range.
     *
     * @param cell position inside quote, where the first letter is at startpos number: 0, to length()-1
     * @param c character to be inserted
     * @return set of changed cells
     */
    @NonNull
    public Set<Integer> setAt(@IntRange(from = 0L, to = MAX_LETTERS - 1L) int cell, char c) {
        Set<Integer> changedCells = new HashSet<>();
        if (!isLetterAt(cell)) {
            return changedCells;
        }
        // Entries are stored upper-case so they compare equal to the quote.
        c = Character.toUpperCase(c);
        final char k = quote[cell];
        for (int i = 0; i < length(); i++) {
            // Only cells whose value actually changes are reported, so unchanged ones are not
            // redrawn. The one-use rule for letters is not enforced here; QuoteEditor.enter does
            // that.
            if (k == quote[i] && entered[i] != c) {
                entered[i] = c;
                changedCells.add(i);
            }
        }
        return changedCells;
    }
}

package velroren.cryptograms.data.models;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuoteEditor extends QuoteHolder {
    /**
     * setNextActive and setPreviousActive try at most this many cells, the start and the next two
     * in one direction; beyond that the cursor stays put.
     */
    private static final int FOUND_NEXT_CELL_MAX_RETRY = 3;
    /* all letters, must be 26 */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /*
     * The cipher bijection in A-Z. No letter is mapped to itself.
     */
    private final char[] cipher;
    /*
     * The current "selected" cell (cursor position)
     */
    private int active;
    private RenderCallback renderCallback;

    /**
     * Create a new puzzle for a quote, encrypted with the given cipher.
     *
     * @param cipher The cipher to use
     * @param quote The quote to decrypt
     */
    public QuoteEditor(char[] cipher, String quote) {
        super(quote);
        // Copied so later changes to the caller's array cannot alter the puzzle.
        this.cipher = cipher.clone();
        // Needs the quote set up by super. The quote must hold at least one letter, since nextChar
        // scans around it until one is found.
        initActive();
    }

    /**
     * Clears all cells and resets the active cell pointer to the first letter.
     */
    private void clearAll() {
        clearEntered();
        initActive();
    }

    /**
     * Clears all cells. Does not reset the active cell pointer.
     */
    private void clearEntered() {
        for (int i = 0; i < length(); i++) {
            if (isLetterAt(i)) {
                // Only letter cells whose entry actually changes are re-rendered; non-letter cells
                // are reset silently.
                boolean changed = getAt(i) != EMPTY_CELL_VALUE;
                setAt(i, EMPTY_CELL_VALUE);
                if (changed && renderCallback != null) {
                    renderCallback.viewRenderCell(i);
                }
            } else {
                setAt(i, INVALID_CELL_VALUE);
            }
        }
    }

    /**
     * generates a bijection from AZ->AZ fixed-point-free.
     *
     * @return a cipher of separate chars of length 26
     */
    public static char[] generateCipher() {
        final int len = ALPHABET.length;
        List<Character> temp = new ArrayList<>();
        char[] cipher = new char[ALPHABET.length];
        for (int i = 0; i < len; i++) {
            temp.add(ALPHABET[i]);
        }
        int i;
        // Reshuffles until no letter lands on its own position. About 37% of shuffles pass, so
        // roughly 2.7 tries on average. A rejected try leaves cipher partly written, but the
        // accepted pass overwrites all 26 entries.
        do {
            Collections.shuffle(temp);
            i = 0;
            boolean cyclic = false;
            for (Character c : temp) {
                if (c == ALPHABET[i]) {
                    cyclic = true;
                    break;
                }
                cipher[i] = c;
                i++;
            }
            if (!cyclic) {
                break;
            }
        } while (true);
        return cipher;
    }

    /**
     * Put the active cell on the first letter of the quote.
     */
    private void initActive() {
        // Starting from the last cell, nextChar wraps to 0, so cell 0 itself is found if it is a
        // letter. Since active starts at 0, setActive then does nothing.
        setActive(nextChar(length() - 1));
    }

    /**
     * Re-renders a certain char with all it's occurrences.
     *
     * @param cell the 0_499 position of the Letter in the quote to render
     */
    private void renderChar(@IntRange(from = 0, to = MAX_LETTERS - 1) int cell) {
        if (renderCallback != null) {
            // Every cell with the same quote letter shows the same entry, so all of them are
            // redrawn.
            char c = quoteAt(cell);
            for (int i = 0; i < length(); i++) {
                if (quoteAt(i) == c) {
                    renderCallback.viewRenderCell(i);
                }
            }
        }
    }

    private void renderChangeSet(Set<Integer> changedCells) {
        if (renderCallback != null) {
            for (int i : changedCells) {
                renderCallback.viewRenderCell(i);
            }
        }
    }

    private void renderDeleted(Set<Character> changedChars) {
        if (renderCallback != null) {
            for (char ch : changedChars) {
                renderCallback.viewDeletedChar(ch);
            }
        }
    }

    /**
     * trivially solver.
     */
    public void autoSolve() {
        // Stops once full. enter also clears the solution letter from any other cell that holds
        // it.
        for (int i = 0; !isFull() && (i < length()); i++) {
            if (getAt(i) == EMPTY_CELL_VALUE) {
                //actual value for that cell is the quote's as a char (instead of its number)
                enter(i, quoteAt(i));
            }
        }
    }

    /**
     * @param i position of char in the encoded text
     * @return the encrypted letter, the character itself if it is not a letter, or '|' if i is out of range
     */
    public char cipherAt(@IntRange(from = 0, to = MAX_LETTERS - 1) int i) {
        if (i < 0 || i >= length()) {
            return INVALID_CELL_VALUE;
        }
        // Assumes letter cells hold A to Z, e.g. quote letter C reads cipher[2].
        return isLetterAt(i) ? cipher[quoteAt(i) - 'A'] : quoteAt(i);
    }

    @Override
    public void clear() {
        // Runs first so old entries can be compared and only changed cells rendered; super.clear
        // then resets entered again.
        clearAll();
        super.clear();
    }

    /**
     * Deletes the entry in i and in all cells holding the same letter of the quote.
     *
     * @param i position of char in encoded text (0.._499)
     */
    public void delete(@IntRange(from = 0, to = MAX_LETTERS - 1) int i) {
        Set<Character> changedChars = new HashSet<>();
        // Read before deleteAt erases it, so the view learns which letter became free.
        if (hasEntry(i)) {
            changedChars.add(getAt(i));
        }
        Set<Integer> changedCells = deleteAt(i);
        renderChangeSet(changedCells);
        renderDeleted(changedChars);
    }

    /**
     * Writes a char to the position of char in encoded text, auto-switches overwrite letters.
     *
     * @param i position of char to write to, can be non letter, but will result in no-op
     * @param c the letter to fill in position i
     */
    public void enter(@IntRange(from = 0, to = MAX_LETTERS - 1) int i, char c) {
        // local variable storing all cells that has changed and need to be repainted
        if (i < 0 || i >= length()) return;
        Set<Integer> changedCells = new HashSet<>();
        // the animation transition to before the function happens,
        // so we add the active cell to the "changedCells" for marking active
        changedCells.add(getActive());
        // if the letter that's being changed is valid and can be mapped to a real letter, do the entry
        if (isLetterAt(i) && Character.isLetter(c)) {
            c = Character.toUpperCase(c);
            // this set is always declared just in case the user overwrite a letter
            Set<Character> changedChars = new HashSet<>();
            // look for a cell where the letter was already entered
            int ix = 0;
            // An entered letter may stand for one quote letter only, so find where c is already
            // used.
            while (ix < length() && getAt(ix) != c) {
                ix++;
            }
            if (ix < length()) {
                // the letter can only be used once, so remove it from its old place
                changedCells.addAll(deleteAt(ix));
            }
            if (getAt(i) != EMPTY_CELL_VALUE) {
                // the letter entered at i is being overwritten, so mark it as deleted
                changedChars.add(getAt(i));
                changedCells.addAll(deleteAt(i));
            }
            changedCells.addAll(setAt(i, c));
            // render the overwritten letters as deleted
            renderDeleted(changedChars);
        }
        //pass with or without change: updates to the right
        int n = nextEmpty(i);
        if (n == i) {
            n = nextChar(i);
        }
        // the animation transition to after the function happens,
        // so we add the next active cell to the "changedCells" for marking active
        int lastActive = getActive();
        setActive(n);
        // setActive has already redrawn n if it moved the cursor there, so then n is dropped here
        // to avoid drawing it twice.
        if (n != lastActive) changedCells.remove(n);
        // mark the set of changed cells now for rendering
        renderChangeSet(changedCells);
    }


    /**
     * Get the position of the active, i.e. selected cell.
     *
     * @return the position of the active cell, where the first letter is at position 0
     */
    @IntRange(from = 0, to = MAX_LETTERS - 1)
    public int getActive() {
        return active;
    }

    /**
     * Changes the active cell position.
     *
     * @param position the position of the cell to select
     */
    public void setActive(@IntRange(from = 0, to = MAX_LETTERS - 1) int position) {
        // render both the previous and the new active character
        if (isLetterAt(position) && active != position) {
            // A non-letter or unchanged position leaves active untouched and renders nothing.
            int lastActive = active;
            this.active = position;
            renderChar(lastActive);
            renderChar(this.active);
        }
    }

    /**
     * @param cell the index to start looking for
     */
    public void setNextActive(int cell) {
        // Tries cell, cell+1 and cell+2 without wrapping. Out-of-range cells are not letters, so
        // the cursor stays if none qualifies.
        int foundNextCell = -1;
        for (int i = 0; i < FOUND_NEXT_CELL_MAX_RETRY; i++) {
            int nextCell = cell + i;
            if (isLetterAt(nextCell)) {
                foundNextCell = nextCell;
                break;
            }
        }
        if (foundNextCell != -1) setActive(foundNextCell);
    }

    /**
     * @param cell the index to start looking for
     */
    public void setPreviousActive(int cell) {
        // Mirror of setNextActive: tries cell, cell-1 and cell-2.
        int foundPrevCell = -1;
        for (int i = 0; i < FOUND_NEXT_CELL_MAX_RETRY; i++) {
            int prevCell = cell - i;
            if (isLetterAt(prevCell)) {
                foundPrevCell = prevCell;
                break;
            }
        }
        if (foundPrevCell != -1) setActive(foundPrevCell);
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        // Null is allowed; every render path checks for it.
        this.renderCallback = renderCallback;
    }

    /**
     * viewRenderCell gets a cell index to redraw; viewDeletedChar gets an entered letter that was
     * removed and is free again.
     */
    public interface RenderCallback {
        void viewDeletedChar(char c);

        void viewRenderCell(int i);
    }
}
